/*
 * Callback pair for an upload outcome; both success and error hand back the Image concerned.
 */
package me.taldenex.simpleprints.listener;

import me.taldenex.simpleprints.database.table.Image;

public interface OnUploadImageToS3Listener {
    void onUploadPhotoToS3Complete(Image image);
    void onUploadPhotoToS3Error(Image image);
}
