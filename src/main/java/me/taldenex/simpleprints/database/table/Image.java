/*
 * Persists one image as a row of the image table through ORMLite, recording its source as a Type,
 * several link and path strings, an album id, crop and size strings, orientation and a blurriness
 * score. The getters for crop, compression link, path and sizes pass the raw column through
 * StringUtil.getNotNullString; the other getters return the stored value as is. isBlurry and
 * isInternetImage derive flags from the score and the full link.
 */
package me.taldenex.simpleprints.database.table;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import me.taldenex.simpleprints.util.StringUtil;

@DatabaseTable(tableName = "image")
public class Image implements Serializable {
    private static final String TAG = "Image";

    public enum Type {
        CAMERA,
        FACEBOOK,
        INSTAGRAM,
        GOOGLE_PHOTO,
        COLLAGE;

        /**
         * Maps a number back to a constant by declaration order, so 3 gives GOOGLE_PHOTO. A value
         * below 0 or above 4 throws ArrayIndexOutOfBoundsException, and reordering or inserting
         * constants changes which constant each number decodes to.
         */
        static Type fromInt(int v) {
            return values()[v];
        }
    }

    /**
     * Changing any of these strings renames the column it annotates, so existing rows would no
     * longer fill that field.
     */
    public static class Fields {
        public static final String ID = "id";
        public static final String IMAGE_ID = "image_id";
        public static final String NAME = "name";
        public static final String FULL_LINK = "full_link";
        public static final String S3_LINK = "s3_link";
        public static final String DISPLAY_LINK = "display_link";
        public static final String TYPE = "type";
        public static final String ALBUM_ID = "album_id";
        public static final String CROP_RECT = "crop_rect";
        public static final String COMPRESSING_LINK = "compressing_link";
        public static final String ORIENTATION = "orientation";
        public static final String ABSOLUTE_PATH = "absolute_path";
        public static final String UPLOADED_SIZE = "uploaded_size";
        public static final String ORIGINAL_SIZE = "original_size";
        public static final String BLURRY_QUALITY = "blurry_quality";
        public static final String FIT_TO_PAGE_CROP_RECT = "fit_to_page_crop_rect";
    }

    /**
     * ORMLite generates the id on insert while it is left at 0. A nonzero id set beforehand is
     * inserted as given, because allowGeneratedIdInsert is set.
     */
    @DatabaseField(columnName = Fields.ID, generatedId = true, canBeNull = false, allowGeneratedIdInsert = true)
    private long id;

    @DatabaseField(columnName = Fields.IMAGE_ID)
    private String imageId;

    @DatabaseField(columnName = Fields.NAME)
    private String name;

    @DatabaseField(columnName = Fields.FULL_LINK)
    private String fullLink;

    @DatabaseField(columnName = Fields.S3_LINK)
    private String s3Link;

    @DatabaseField(columnName = Fields.DISPLAY_LINK)
    private String displayLink;

    /**
     * ORMLite stores an enum by its constant name by default, so renaming a constant breaks
     * reading rows stored under the old name.
     */
    @DatabaseField(columnName = Fields.TYPE)
    private Type type;

    @DatabaseField(columnName = Fields.ALBUM_ID)
    private String albumId;

    @DatabaseField(columnName = Fields.CROP_RECT)
    private String cropRect;

    @DatabaseField(columnName = Fields.COMPRESSING_LINK)
    private String compressingLink;

    @DatabaseField(columnName = Fields.ORIENTATION)
    private int orientation;

    @DatabaseField(columnName = Fields.ABSOLUTE_PATH)
    private String absolutePath;

    @DatabaseField(columnName = Fields.UPLOADED_SIZE)
    private String uploadedSize;

    @DatabaseField(columnName = Fields.ORIGINAL_SIZE)
    private String originalSize;

    /**
     * 0 is the starting score and counts as not blurry in isBlurry.
     */
    @DatabaseField(columnName = Fields.BLURRY_QUALITY)
    private int blurryQuality = 0;

    public Image() {
    }

    /**
     * The first argument goes into imageId, not the generated row id. That id stays 0, so an
     * insert generates it, while type, the S3 link and the other strings stay null.
     */
    public Image(String id, String name, String fullLink, String displayLink, String albumId, int orientation) {
        this.imageId = id;
        this.name = name;
        this.fullLink = fullLink;
        this.displayLink = displayLink;
        this.albumId = albumId;
        this.orientation = orientation;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String id) {
        this.imageId = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFullLink() {
        return fullLink;
    }

    public void setFullLink(String fullLink) {
        this.fullLink = fullLink;
    }

    public String getS3Link() {
        return s3Link;
    }

    public void setS3Link(String s3Link) {
        this.s3Link = s3Link;
    }

    public String getDisplayLink() {
        return displayLink;
    }

    public void setDisplayLink(String displayLink) {
        this.displayLink = displayLink;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String id) {
        this.albumId = id;
    }

    public String getCropRect() {
        return StringUtil.getNotNullString(cropRect);
    }

    public void setCropRect(String cropRect) {
        this.cropRect = cropRect;
    }

    public String getCompressingLink() {
        return StringUtil.getNotNullString(compressingLink);
    }

    public void setCompressingLink(String compressingLink) {
        this.compressingLink = compressingLink;
    }

    public int getOrientation() {
        return orientation;
    }

    public void setOrientation(int orientation) {
        this.orientation = orientation;
    }

    public String getAbsolutePath() {
        return StringUtil.getNotNullString(absolutePath);
    }

    public void setAbsolutePath(String absolutePath) {
        this.absolutePath = absolutePath;
    }

    public String getUploadedSize() {
        return StringUtil.getNotNullString(uploadedSize);
    }

    public void setUploadedSize(String uploadedSize) {
        this.uploadedSize = uploadedSize;
    }

    public String getOriginalSize() {
        return StringUtil.getNotNullString(originalSize);
    }

    public void setOriginalSize(String originalSize) {
        this.originalSize = originalSize;
    }

    public int getBlurryQuality() {
        return blurryQuality;
    }

    public void setBlurryQuality(int blurryQuality) {
        this.blurryQuality = blurryQuality;
    }

    /**
     * True only for scores 1 through 9: 5 is blurry, while 0, 10 and any negative score are not.
     */
    public boolean isBlurry() {
        return blurryQuality < 10 && blurryQuality > 0;
    }

    public boolean isInternetImage() {
        if (TextUtils.isEmpty(fullLink)) {
            return false;
        }
        return fullLink.startsWith("http");
    }

    /**
     * Prints the raw fields, so a nullable string shows as null here even where its getter passes
     * it through StringUtil.
     */
    @Override
    public String toString() {
        return "Image{" +
                "id=" + id +
                ", imageId='" + imageId + '\'' +
                ", name='" + name + '\'' +
                ", fullLink='" + fullLink + '\'' +
                ", s3Link='" + s3Link + '\'' +
                ", displayLink='" + displayLink + '\'' +
                ", type=" + type +
                ", albumId='" + albumId + '\'' +
                ", cropRect='" + cropRect + '\'' +
                ", compressingLink='" + compressingLink + '\'' +
                ", orientation=" + orientation +
                ", absolutePath='" + absolutePath + '\'' +
                ", uploadedSize='" + uploadedSize + '\'' +
                ", originalSize='" + originalSize + '\'' +
                ", blurryQuality=" + blurryQuality +
                '}';
    }
}
