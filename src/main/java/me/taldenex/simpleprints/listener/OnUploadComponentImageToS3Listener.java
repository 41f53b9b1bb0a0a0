/*
 * Callback pair for an upload outcome; both success and error hand back the ComponentImage
 * concerned.
 */
package me.taldenex.simpleprints.listener;

import me.taldenex.simpleprints.database.table.ComponentImage;

public interface OnUploadComponentImageToS3Listener {
    void onUploadPhotoToS3Complete(ComponentImage componentImage);
    void onUploadPhotoToS3Error(ComponentImage componentImage);
}
