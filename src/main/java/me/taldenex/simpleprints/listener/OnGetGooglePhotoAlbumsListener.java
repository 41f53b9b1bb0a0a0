/*
 * Paged callback: a list of Album with the next page token, or a failure through onFailed.
 */
package me.taldenex.simpleprints.listener;

import java.util.List;

import me.taldenex.simpleprints.database.table.Album;

public interface OnGetGooglePhotoAlbumsListener {
    void onSuccess(List<Album> data, String nextPageToken);

    void onFailed(Throwable throwable);
}
