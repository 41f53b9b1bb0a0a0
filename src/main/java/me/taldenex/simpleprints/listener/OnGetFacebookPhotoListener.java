/*
 * Delivers a single Facebook photo as a LocalImage, or a failure.
 */
package me.taldenex.simpleprints.listener;

import me.taldenex.simpleprints.database.table.LocalImage;

public interface OnGetFacebookPhotoListener extends GenericListener<LocalImage> {
}
