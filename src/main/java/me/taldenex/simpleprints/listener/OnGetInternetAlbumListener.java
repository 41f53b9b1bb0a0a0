/*
 * Delivers a list of Album loaded from the internet, or a failure.
 */
package me.taldenex.simpleprints.listener;

import java.util.List;

import me.taldenex.simpleprints.database.table.Album;

public interface OnGetInternetAlbumListener extends GenericListener<List<Album>> {
}
