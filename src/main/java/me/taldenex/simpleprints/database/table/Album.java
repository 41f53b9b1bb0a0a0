/*
 * In-memory album of LocalImage items with a source type, a loading flag and a token for fetching
 * further pages. It has no ORM annotations, so it is not persisted. The constructors trim the
 * given ids and names, so a null albumId fails at once with a NullPointerException. Images go in
 * at the front one at a time or at the back in batches.
 */
package me.taldenex.simpleprints.database.table;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Album implements Serializable {

    private static final String TAG = Album.class.getSimpleName();


    /**
     * id is a numeric identifier, separate from the string albumId.
     */
    private long id;
    private String albumId;
    private LocalImage coverImage;
    private String coverImageId;
    private String name;
    private ArrayList<LocalImage> imageList;
    private boolean isLoading = false;
    private Type type = Type.NORMAL;
    /**
     * Starts as null and is changed only through setNextPageToken.
     */
    private String nextPageToken = null;

    public static class Fields {
        public static final String ID = "id";
        public static final String ALBUM_ID = "album_id";
        public static final String NAME = "name";
        public static final String COVER_IMAGE = "cover_image";
        public static final String LIST_OF_IMAGES = "list_of_images";
    }

    public enum Type {
        NORMAL, FACEBOOK, INSTAGRAM, GOOGLE_PHOTO
    }

    /**
     * Only this constructor accepts a null or empty name and stores it as "". The other two
     * constructors call trim() on the name, so a null name throws there.
     */
    public Album(String albumId, String name) {
        this.albumId = albumId.trim();
        if (TextUtils.isEmpty(name)) {
            this.name = "";
        } else {
            this.name = name.trim();
        }

    }

    public Album(String albumId, String coverPhotoId, String name) {
        this.albumId = albumId.trim();
        // coverPhotoId must be non-null because it is trimmed.
        this.coverImageId = coverPhotoId.trim();
        this.name = name.trim();
    }

    public Album(String albumId, LocalImage coverImage, String name) {
        this.albumId = albumId.trim();
        this.coverImage = coverImage;
        this.name = name.trim();
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public LocalImage getCoverImage() {
        return coverImage;
    }

    public void setCoverImage(LocalImage coverImage) {
        this.coverImage = coverImage;
    }

    public String getCoverImageId() {
        return coverImageId;
    }

    public void setCoverImageId(String coverImageId) {
        this.coverImageId = coverImageId;
    }

    public boolean isLoading() {
        return this.isLoading;
    }

    public void setLoading(boolean isLoading) {
        this.isLoading = isLoading;
    }

    public String getName() {
        return this.name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void addImage(LocalImage image) {
        if (this.imageList == null) {
            this.imageList = new ArrayList<>();
        }
        // Inserts at index 0, so the image added last comes first in the list.
        this.imageList.add(0, image);
    }

    public void addImages(List<LocalImage> imageList) {
        if (this.imageList == null) {
            this.imageList = new ArrayList<>();
        }
        // Appends the batch at the end in the given order, unlike addImage, which prepends.
        this.imageList.addAll(imageList);
    }

    /**
     * With no list yet, returns a new empty list that is not stored. Items added to that list do
     * not reach the album. Otherwise the internal list itself is returned.
     */
    public ArrayList<LocalImage> getListOfImages() {
        if (this.imageList == null) {
            return new ArrayList<>();
        }
        return this.imageList;
    }

    public void setImages(List<LocalImage> images) {
        // The cast needs an ArrayList or null. Any other List implementation throws
        // ClassCastException here.
        this.imageList = (ArrayList<LocalImage>) images;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }



    @Override
    public String toString() {
        return "[" + id + ";" + name + ";" + coverImage + "]";
    }

}
