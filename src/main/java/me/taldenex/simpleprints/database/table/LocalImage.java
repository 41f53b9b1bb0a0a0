/*
 * Holds an image reference in memory only, with no ORMLite mapping. It carries URLs, an
 * orientation, two selection flags, a Page.Source and, optionally, the stored Image it corresponds
 * to. getDisplayUrl falls back to the image URL when no display URL is set.
 */
package me.taldenex.simpleprints.database.table;

import android.text.TextUtils;

import java.io.Serializable;

public class LocalImage implements Serializable {
    private static final String TAG = "LocalImage";

    private String mBaseUrl;
    private String mDisplayUrl;
    private String mImageUrl;
    /**
     * Both flags start false and are set independently. Only the three-argument constructor sets
     * the added flag, and only setIsChosen sets the chosen one.
     */
    private boolean mIsAdded = false;
    private boolean mIsChosen = false;
    private int mOrientation = 0;
    private Page.Source mSource;
    /**
     * Java serialization of a LocalImage also writes this Image, which is itself Serializable.
     */
    private Image mImage;

    public LocalImage(String imageUrl) {
        this.mImageUrl = imageUrl;
    }

    public LocalImage(String mImageUrl, int orientation) {
        this.mImageUrl = mImageUrl;
        this.mOrientation = orientation;
    }

    public LocalImage(String mImageUrl, int orientation, boolean isAdded) {
        this.mIsAdded = isAdded;
        this.mImageUrl = mImageUrl;
        this.mOrientation = orientation;
    }

    public String getBaseUrl() {
        return mBaseUrl;
    }

    public void setBaseUrl(String mBaseUrl) {
        this.mBaseUrl = mBaseUrl;
    }

    /**
     * Returns the display URL when it is non-null and non-empty, and otherwise the image URL,
     * which is null only if a constructor or setter passed null.
     */
    public String getDisplayUrl() {
        return !TextUtils.isEmpty(mDisplayUrl) ? mDisplayUrl : mImageUrl;
    }

    public void setDisplayUrl(String mDisplayUrl) {
        this.mDisplayUrl = mDisplayUrl;
    }

    public String getImageUrl() {
        return mImageUrl;
    }

    public void setImageUrl(String mImageUrl) {
        this.mImageUrl = mImageUrl;
    }

    public boolean isAdded() {
        return mIsAdded;
    }

    public void setIsAdded(boolean mIsAdded) {
        this.mIsAdded = mIsAdded;
    }

    public boolean isChosen() {
        return mIsChosen;
    }

    public void setIsChosen(boolean mIsChosen) {
        this.mIsChosen = mIsChosen;
    }

    public int getOrientation() {
        return mOrientation;
    }

    public void setOrientation(int mOrientation) {
        this.mOrientation = mOrientation;
    }

    public Page.Source getSource() {
        return mSource;
    }

    public void setSource(Page.Source mSource) {
        this.mSource = mSource;
    }

    public Image getImage() {
        return mImage;
    }

    public void setImage(Image mImage) {
        this.mImage = mImage;
    }

    @Override
    public String toString() {
        return "LocalImage{" +
                "mBaseUrl='" + mBaseUrl + '\'' +
                ", mDisplayUrl='" + mDisplayUrl + '\'' +
                ", mImageUrl='" + mImageUrl + '\'' +
                ", mIsAdded=" + mIsAdded +
                ", mIsChosen=" + mIsChosen +
                ", mOrientation=" + mOrientation +
                ", mSource=" + mSource +
                ", mImage=" + mImage +
                '}';
    }
}
