/*
 * Converts Facebook Graph API responses into app objects: albums, album photos, a single photo,
 * the paging cursor and the user's profile. Photos from both the list call and the single-photo
 * call go through createImage. createImage wraps one URL into a LocalImage and its Image, both
 * marked as coming from Facebook. Each public method catches errors, logs them and returns null.
 */
package me.taldenex.simpleprints.parser;

import android.util.Log;

import com.facebook.GraphResponse;

import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.database.table.Album;
import me.taldenex.simpleprints.database.table.Image;
import me.taldenex.simpleprints.database.table.LocalImage;
import me.taldenex.simpleprints.database.table.Page;

import org.json.JSONArray;
import org.json.JSONObject;

public class FacebookParser {
	public final static String TAG = FacebookParser.class.getSimpleName();

	public List<Album> parseListOfAlbums(GraphResponse response) {
		try {
			List<Album> albums = new ArrayList<>();
			// Only albums with a cover photo and a count above zero are kept. A response without
			// "data" gives an empty list. An album that has a cover but no "count" throws, and the
			// whole result becomes null.
			if (response != null && response.getJSONObject().has("data")) {
				JSONArray array = response.getJSONObject().getJSONArray("data");
				for (int i = 0; i < array.length(); i++) {
					JSONObject album = array.getJSONObject(i);
					if (album.has("cover_photo") && album.getInt("count") > 0) {
						String albumName = album.getString("name");
						String albumId = album.getString("id");
						JSONObject photoInfo = album.getJSONObject("cover_photo");
						String albumCoverId = photoInfo.getString("id");
						albums.add(new Album(albumId, albumCoverId, albumName));
					}
				}
			}

			return albums;
		} catch (Exception e) {
			Log.e(TAG, "parseListOfAlbums", e);
			return null;
		}
	}

	public List<LocalImage> parseListOfImages(String albumId, GraphResponse response) {
		try {
			List<LocalImage> images = new ArrayList<>();
			JSONArray array = response.getJSONObject().getJSONArray("data");
			for (int i = 0; i < array.length(); i++) {
				JSONObject currentImage = array.getJSONObject(i);
				// Each photo keeps only its tallest source image.
				String largestImage = getLargestImage(currentImage);
				String imageId = currentImage.getString("id");
                LocalImage image = createImage(albumId, imageId, largestImage);
				images.add(image);
			}
			return images;
		} catch (Exception e) {
			Log.e(TAG, "parseListOfImages", e);
			return null;
		}
	}

	public LocalImage parsePhoto(String albumId, String photoId, GraphResponse response) {
        try {
			JSONObject photoInfo = response.getJSONObject();
			// The URL is read from picture.data.url of the single-photo response.
			JSONObject pictureJson = photoInfo.getJSONObject("picture");
			JSONObject dataObj = pictureJson.getJSONObject("data");
			String url = dataObj.getString("url");
            return createImage(albumId, photoId, url);
		} catch (Exception e) {
			Log.e(TAG, "parsePhoto", e);
		}
		return null;
	}

    private LocalImage createImage(String albumId, String imageId, String largestImage) {
        // One URL serves as the local path, display URL, full link and absolute path alike.
        LocalImage image = new LocalImage(largestImage);
        image.setDisplayUrl(largestImage);
        image.setSource(Page.Source.FACEBOOK);
        Image img = new Image();
        img.setImageId(imageId);
        img.setDisplayLink(largestImage);
        img.setType(Image.Type.FACEBOOK);
        img.setFullLink(largestImage);
        img.setAbsolutePath(largestImage);
        img.setAlbumId(albumId);
        image.setImage(img);
        return image;
    }

    public String parseAfterToken(GraphResponse response) {
		try {
			// Returns null both when the response has no "paging" block and when the cursor cannot
			// be read.
			if (response.getJSONObject().has("paging")) {
				return response.getJSONObject().getJSONObject("paging")
						.getJSONObject("cursors").getString("after");
			} else {
				return null;
			}
		} catch (Exception e) {
			Log.e(TAG, "parseAfterToken", e);
			return null;
		}
	}

	private String getLargestImage(JSONObject image) throws Exception {
		JSONArray array = image.getJSONArray("images");
		// Picks the source with the greatest height, and a tie keeps the first one seen. Heights
		// 480, 960, 960 pick the first 960 entry. An empty list, or one with no height above 0,
		// returns "".
		String result = "";
		int maxHeight = 0;
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = array.getJSONObject(i);
			int height = obj.getInt("height");
			if (height > maxHeight) {
				result = obj.getString("source");
				maxHeight = height;
			}
		}
		return result;
	}

    public Account parseProfile(JSONObject json) {
        try {
            Log.i(TAG, "parseProfile: " + json.toString());
			Account account = new Account();
            account.setFacebookId(json.getString("id"));
            account.setName(json.getString("name"));

            // Email is optional and set to null when absent. A missing id or name makes the whole
            // parse return null.
            if (json.has("email")) {
                account.setEmail(json.getString("email"));
            } else {
                account.setEmail(null);
            }
            return account;
        } catch (Exception e) {
            Log.e(TAG, "parseProfile", e);
            return null;
        }
    }
}
