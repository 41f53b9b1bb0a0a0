/*
 * Persists one placed image as a row of the component_image table through ORMLite, with each
 * column named by a constant in Fields so queries can use the same strings as the annotations.
 * Each row carries a local and a server location for the picture, a page id and position, and the
 * pivot, zoom, orientation and crop values as plain columns. getDisplayImageLink chooses between
 * the two locations for display.
 */
package me.taldenex.simpleprints.database.table;

import android.text.TextUtils;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "component_image")
public class ComponentImage implements Serializable {
    /**
     * Changing one of these strings renames the column it annotates, so rows written under the old
     * name will not be read into the field.
     */
    public static class Fields {
        public static final String ID = "id";
        public static final String CROP_RECT = "crop_rect";
        public static final String LOCAL_URL = "local_url";
        public static final String SERVER_URL = "server_url";
        public static final String ORIENTATION = "orientation";
        public static final String PAGE_ID = "page_id";
        public static final String PIVOT_X = "pivot_x";
        public static final String PIVOT_Y = "pivot_y";
        public static final String POSITION = "position";
        public static final String ZOOM_FACTOR = "zoom_factor";
        public static final String SOURCE = "source";
        public static final String ORIGINAL_SIZE = "original_size";
    }

    private static final String TAG = "ComponentImage";

    /**
     * ORMLite generates the id on insert while it is left at 0. Because allowGeneratedIdInsert is
     * set, a nonzero id set beforehand is inserted as given instead.
     */
    @DatabaseField(columnName = Fields.ID, allowGeneratedIdInsert = true, generatedId = true, canBeNull = false)
    private long mId;

    @DatabaseField(columnName = Fields.CROP_RECT)
    private String mCropRect;

    @DatabaseField(columnName = Fields.LOCAL_URL)
    private String mLocalUrl;

    @DatabaseField(columnName = Fields.SERVER_URL)
    private String mServerUrl;

    @DatabaseField(columnName = Fields.ORIENTATION)
    private int mOrientation;

    /**
     * Stored as a plain long column with no foreign-key mapping, so ORMLite neither loads nor
     * checks the row it refers to.
     */
    @DatabaseField(columnName = Fields.PAGE_ID)
    private long mPageId;

    @DatabaseField(columnName = Fields.PIVOT_X)
    private float mPivotX;

    @DatabaseField(columnName = Fields.PIVOT_Y)
    private float mPivotY;

    @DatabaseField(columnName = Fields.POSITION)
    private int mPosition;

    @DatabaseField(columnName = Fields.ZOOM_FACTOR)
    private float mZoomFactor;

    @DatabaseField(columnName = Fields.SOURCE)
    private String source;

    @DatabaseField(columnName = Fields.ORIGINAL_SIZE)
    private String originalSize;

    /**
     * ORMLite needs this no-argument constructor to build objects when reading rows.
     */
    public ComponentImage() {
    }

    /**
     * Sets only the local location and orientation. The id stays 0, so a later insert gets a
     * generated one, and every other column stays null or 0.
     */
    public ComponentImage(String localUrl, int orientation) {
        this.mLocalUrl = localUrl;
        this.mOrientation = orientation;
    }

    public long getId() {
        return mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    public String getCropRect() {
        return mCropRect;
    }

    public void setCropRect(String cropRect) {
        this.mCropRect = cropRect;
    }

    public String getLocalUrl() {
        return mLocalUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.mLocalUrl = localUrl;
    }

    public String getServerUrl() {
        return mServerUrl;
    }

    public void setServerUrl(String serverUrl) {
        this.mServerUrl = serverUrl;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public void setOrientation(int orientation) {
        this.mOrientation = orientation;
    }

    public long getPageId() {
        return mPageId;
    }

    public void setPageId(long pageId) {
        mPageId = pageId;
    }

    public float getPivotX() {
        return mPivotX;
    }

    public void setPivotX(float pivotX) {
        mPivotX = pivotX;
    }

    public float getPivotY() {
        return mPivotY;
    }

    public void setPivotY(float pivotY) {
        mPivotY = pivotY;
    }

    public int getPosition() {
        return mPosition;
    }

    public void setPosition(int position) {
        mPosition = position;
    }

    public float getZoomFactor() {
        return mZoomFactor;
    }

    public void setZoomFactor(float zoomFactor) {
        mZoomFactor = zoomFactor;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getOriginalSize() {
        return originalSize;
    }

    public void setOriginalSize(String originalSize) {
        this.originalSize = originalSize;
    }

    /**
     * Returns the local location whenever it is non-null and non-empty, and otherwise the server
     * location, which may itself be null. For example, an empty local value with a server value
     * set returns the server value.
     */
    public String getDisplayImageLink() {
        return !TextUtils.isEmpty(mLocalUrl) ? mLocalUrl : mServerUrl;
    }

    @Override
    public String toString() {
        return "ComponentImage{" +
                "mId=" + mId +
                ", mCropRect='" + mCropRect + '\'' +
                ", mLocalUrl='" + mLocalUrl + '\'' +
                ", mServerUrl='" + mServerUrl + '\'' +
                ", mOrientation=" + mOrientation +
                ", mPageId=" + mPageId +
                ", mPivotX=" + mPivotX +
                ", mPivotY=" + mPivotY +
                ", mPosition=" + mPosition +
                ", mZoomFactor=" + mZoomFactor +
                ", source='" + source + '\'' +
                ", originalSize='" + originalSize + '\'' +
                '}';
    }
}
