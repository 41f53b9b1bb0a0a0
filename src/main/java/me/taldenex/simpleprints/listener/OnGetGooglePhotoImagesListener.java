/*
 * Paged callback: a list of LocalImage plus the next page token, or a Throwable on failure.
 */
package me.taldenex.simpleprints.listener;

import java.util.List;

import me.taldenex.simpleprints.database.table.LocalImage;

public interface OnGetGooglePhotoImagesListener {
    void onSuccess(List<LocalImage> data, String nextPageToken);

    void onFailed(Throwable throwable);
}
