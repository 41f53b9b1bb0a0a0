/*
 * Delivers Facebook photos as a list of LocalImage, or a failure.
 */
package me.taldenex.simpleprints.listener;

import java.util.List;

import me.taldenex.simpleprints.database.table.LocalImage;

public interface OnGetFacebookPhotosListener extends GenericListener<List<LocalImage>> {
}
