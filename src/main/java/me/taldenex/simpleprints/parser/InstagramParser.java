/*
 * Reads Instagram API JSON. getImages and getAlbums walk the same "data" array, picking items
 * whose media type is "IMAGE" or "CAROUSEL_ALBUM" respectively, while getNextUrl and getToken each
 * pull out a single value for paging and login. An image entry becomes a LocalImage whose display
 * URL and image record all point at the item's media URL. A failure inside one item drops only
 * that item, but a missing "data" array or unreadable JSON makes the list methods return null.
 */
package me.taldenex.simpleprints.parser;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.database.table.Image;
import me.taldenex.simpleprints.database.table.LocalImage;
import me.taldenex.simpleprints.database.table.Page;

import org.json.JSONArray;
import org.json.JSONObject;

public class InstagramParser {
    public static final String TAG = InstagramParser.class.getSimpleName();

    public List<LocalImage> getImages(final String result) {
        try {
            List<LocalImage> list = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                LocalImage localImage = parseInstagramImage(jsonArray.getJSONObject(i));
                if (localImage != null) {
                    list.add(localImage);
                    localImage.setSource(Page.Source.INSTAGRAM);
                }
            }
            return list;
        } catch (Exception e) {
            Log.e(TAG, "getImages", e);
            return null;
        }
    }

    private LocalImage parseInstagramImage(final JSONObject jsonImageObject) {
        try {
            // media_url is read before the type check, so an entry of any type that lacks it is
            // logged as an error and skipped, not quietly ignored like a video.
            String mediaURL = jsonImageObject.getString("media_url");
            String mediaType = jsonImageObject.getString("media_type");
            // The match is exact and case-sensitive, so "VIDEO" and "CAROUSEL_ALBUM" entries
            // return null here.
            if (!TextUtils.isEmpty(mediaType) && mediaType.equals("IMAGE")) {
                LocalImage localImage = new LocalImage(mediaURL);
                localImage.setDisplayUrl(mediaURL);
                localImage.setSource(Page.Source.INSTAGRAM);
                Image image = new Image();
                image.setAbsolutePath(mediaURL);
                image.setFullLink(mediaURL);
                image.setDisplayLink(mediaURL);
                image.setType(Image.Type.INSTAGRAM);
                localImage.setImage(image);
                return localImage;
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, "parseInstagramImage", e);
            return null;
        }
    }

    /**
     * @param result result from instagram server.
     * @return list of ids of the items whose media type is CAROUSEL_ALBUM
     */
    public List<String> getAlbums(final String result) {
        try {
            List<String> list = new ArrayList<>();
            JSONObject jsonObject = new JSONObject(result);
            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.length(); i++) {
                String albumID = parseInstagramAlbumId(jsonArray.getJSONObject(i));
                // Entries of other types come back as null and are removed by this emptiness
                // check, as are carousel entries with an empty id.
                if (!(TextUtils.isEmpty(albumID))) {
                    list.add(albumID);
                }
            }
            return list;
        } catch (Exception e) {
            Log.e(TAG, "getAlbums", e);
            return null;
        }
    }

    private String parseInstagramAlbumId(final JSONObject jsonImageObject) {
        try {
            String mediaType = jsonImageObject.getString("media_type");
            if (!TextUtils.isEmpty(mediaType) && mediaType.equals("CAROUSEL_ALBUM")) {
                return jsonImageObject.getString("id");
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, "parseInstagramAlbumId", e);
            return null;
        }
    }

    /**
     * @param result result from api.instagram server.
     * @return next url for next images request.
     */
    public String getNextUrl(final String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // Null results when there is no "paging" object, when it has no "next" entry, or when
            // the JSON cannot be read, so the caller cannot tell these cases apart.
            if (jsonObject.has("paging")) {
                JSONObject paging = jsonObject.getJSONObject("paging");
                if (paging != null && paging.has("next")) {
                    return paging.getString("next");
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getNextUrl", e);
        }
        return null;
    }

    public String getToken(String result) {
        try {
            JSONObject jsonObject = new JSONObject(result);
            // A response without "access_token" throws here and yields null, the same as invalid
            // JSON.
            return jsonObject.getString("access_token");
        } catch (Exception e) {
            Log.e(TAG, "getToken", e);
            return null;
        }
    }
}
