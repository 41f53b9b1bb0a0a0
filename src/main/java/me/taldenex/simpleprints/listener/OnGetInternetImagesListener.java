/*
 * Delivers a list of LocalImage loaded from the internet, or a failure.
 */
package me.taldenex.simpleprints.listener;

import java.util.List;

import me.taldenex.simpleprints.database.table.LocalImage;

public interface OnGetInternetImagesListener extends GenericListener<List<LocalImage>> {
}
