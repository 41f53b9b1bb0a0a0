/*
 * Gallery callback: receives a tapped LocalImage and answers whether another image may be added.
 */
package me.taldenex.simpleprints.listener;

import me.taldenex.simpleprints.database.table.LocalImage;

public interface GalleryImageClickListener {
    void onGalleryImageClick(LocalImage localImage);
    boolean canAddImage();
}
