/*
 * Turns Google Photos library JSON into app objects: parse reads the album list, parseImageList
 * reads a page of media items, and parseNextPageToken pulls the paging token out of a response so
 * the caller can ask for the next page. Each album or item is parsed on its own, so a malformed
 * entry is logged and dropped while the rest still load. A null list means the response as a whole
 * could not be read, which callers can tell apart from an empty list.
 */
package me.taldenex.simpleprints.parser;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.database.table.Album;
import me.taldenex.simpleprints.database.table.Image;
import me.taldenex.simpleprints.database.table.LocalImage;

import org.json.JSONArray;
import org.json.JSONObject;

public class GooglePhotoParser implements Parser<List<Album>> {

    public static final String TAG = GooglePhotoParser.class.getSimpleName();

    @Override
    public List<Album> parse(final String string) {
        try {
            List<Album> albumList = new ArrayList<>();
            JSONObject jsonResult = new JSONObject(string);
            // A response without an "albums" key gives an empty list, not null. Null comes only
            // from unreadable JSON or from an array element that is not an object.
            if (jsonResult.has("albums")) {
                JSONArray albumJSONArray = jsonResult.getJSONArray("albums");
                for (int i = 0; i < albumJSONArray.length(); i++) {
                    Album album = parseAlbum(albumJSONArray.getJSONObject(i));
                    if (album != null) {
                        albumList.add(album);
                    }
                }
            }
            return albumList;
        } catch (Exception e) {
            Log.e(TAG, "parse", e);
            return null;
        }
    }

    private Album parseAlbum(final JSONObject albumJSONObject) {
        // A required key that is missing or of the wrong type makes getString or getInt throw, so
        // the album is logged and skipped by returning null.
        try {
            String id = albumJSONObject.getString("id");
            String title = albumJSONObject.getString("title");
            // These fields are required even though their values are not used
            albumJSONObject.getString("productUrl");
            albumJSONObject.getInt("mediaItemsCount");
            String coverPhotoBaseUrl = albumJSONObject.getString("coverPhotoBaseUrl");
            albumJSONObject.getString("coverPhotoMediaItemId");
            // For a cover base URL "abc" the result is "abc=w300-h300". That one string is passed
            // to the LocalImage constructor and also set as its base and display URL.
            String tempAlbumImageURL = coverPhotoBaseUrl + "=w300-h300"; // resizing width 300 and height 300;
            LocalImage localImage = new LocalImage(tempAlbumImageURL);
            localImage.setBaseUrl(tempAlbumImageURL);
            localImage.setDisplayUrl(tempAlbumImageURL);
            return new Album(id, localImage, title);
        } catch (Exception e) {
            Log.e(TAG, "parseAlbum", e);
            return null;
        }
    }

    public List<LocalImage> parseImageList(final String result) {
        try {
            List<LocalImage> list = new ArrayList<>();
            JSONObject jsonResult = new JSONObject(result);
            // Unlike parse, a missing "mediaItems" key throws here, so the whole call returns null
            // rather than an empty list.
            JSONArray mediaJSONArray = jsonResult.getJSONArray("mediaItems");
            for (int i = 0; i < mediaJSONArray.length(); i++) {
                LocalImage image = parseImage(mediaJSONArray.getJSONObject(i));
                if (image != null) {
                    list.add(image);
                }
            }
            return list;
        } catch (Exception e) {
            Log.e(TAG, "parseImageList", e);
            return null;
        }
    }

    private LocalImage parseImage(final JSONObject mediaJSONObject) {
        try {
            String mimeType = mediaJSONObject.getString("mimeType");
            // Only items whose MIME type contains "image", such as "image/jpeg", are kept. A video
            // returns null without logging, while an image missing a required key is logged before
            // it is dropped.
            if (!TextUtils.isEmpty(mimeType) && mimeType.contains("image")) {
                // These fields are required even though their values are not used
                mediaJSONObject.getString("id");
                mediaJSONObject.getString("productUrl");
                String baseUrl = mediaJSONObject.getString("baseUrl");

                JSONObject mediaMetadataObject = mediaJSONObject.getJSONObject("mediaMetadata");
                int width = mediaMetadataObject.getInt("width");
                int height = mediaMetadataObject.getInt("height");

                // The item is requested at its recorded size: width 4032 and height 3024 give
                // baseUrl followed by "=w4032-h3024". The string is then used as the path, full
                // link and display link of the Image.
                String imageURL = baseUrl + "=" + "w" + width + "-h" + height;

                LocalImage localImage = new LocalImage(imageURL);
                Image image = new Image();
                image.setAbsolutePath(imageURL);
                image.setFullLink(imageURL);
                image.setDisplayLink(imageURL);
                image.setType(Image.Type.GOOGLE_PHOTO);
                localImage.setImage(image);
                return localImage;
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, "parseImage", e);
            return null;
        }
    }

    public String parseNextPageToken(final String string) {
        try {
            JSONObject jsonResult = new JSONObject(string);
            // Null is returned both when the key is absent and when the JSON cannot be read.
            if (jsonResult.has("nextPageToken")) {
                return jsonResult.getString("nextPageToken");
            }
        } catch (Exception e) {
            Log.e(TAG, "parseNextPageToken", e);
        }
        return null;
    }
}
