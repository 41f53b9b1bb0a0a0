package me.taldenex.simpleprints.widget.turnableBookPreview;

import android.graphics.Bitmap;

/**
 * One sheet of the previewed book: a front image and a back image. Back images are handed in
 * mirrored, as seen through the sheet; CurlView turns them round when it draws them.
 */
public class CurlPage {

    public static final int SIDE_FRONT = 1;
    public static final int SIDE_BACK = 2;

    private Bitmap frontTexture;
    private Bitmap backTexture;

    public void setTexture(Bitmap texture, int side) {
        if (side == SIDE_FRONT) {
            frontTexture = texture;
        } else {
            backTexture = texture;
        }
    }

    Bitmap getTexture(int side) {
        return side == SIDE_FRONT ? frontTexture : backTexture;
    }

    public void reset() {
        frontTexture = null;
        backTexture = null;
    }

    /**
     * Frees both images and clears the sheet.
     */
    public void recycle() {
        if (frontTexture != null) {
            frontTexture.recycle();
        }
        if (backTexture != null) {
            backTexture.recycle();
        }
        reset();
    }
}
