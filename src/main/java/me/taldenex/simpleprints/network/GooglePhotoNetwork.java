/*
 * Loads Google Photos albums and the media items inside one album by queuing Volley string
 * requests that carry the caller's OAuth access token as a Bearer header. Both calls page through
 * results. The caller passes an empty or null page token for the first page, then passes back the
 * token that the success callback returns to fetch the next one. Response bodies go through the
 * shared GooglePhotoParser, and results or Volley errors are reported only through the listener
 * passed in.
 */
package me.taldenex.simpleprints.network;

import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.taldenex.simpleprints.database.table.Album;
import me.taldenex.simpleprints.database.table.LocalImage;
import me.taldenex.simpleprints.listener.OnGetGooglePhotoAlbumsListener;
import me.taldenex.simpleprints.listener.OnGetGooglePhotoImagesListener;
import me.taldenex.simpleprints.network.volley.SPStringRequest;
import me.taldenex.simpleprints.network.volley.SimplePrintsVolley;
import me.taldenex.simpleprints.parser.GooglePhotoParser;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.ServerUtil;

import org.json.JSONObject;

public class GooglePhotoNetwork {
    public static final String TAG = GooglePhotoNetwork.class.getSimpleName();

    /**
     * Both collaborators are fetched from ServiceRegistry by their TAG once, when this object is
     * built, and are shared by every request it sends.
     */
    private SimplePrintsVolley volley = (SimplePrintsVolley) ServiceRegistry.getService(SimplePrintsVolley.TAG);
    private GooglePhotoParser parser = (GooglePhotoParser) ServiceRegistry.getService(GooglePhotoParser.TAG);

    /**
     * Lists the user's albums 20 at a time with a GET request. An empty or null nextPageToken
     * requests the first page, and any other value is added as the pageToken query parameter. On
     * success the parsed albums and the token for the following page go to listener.onSuccess. On
     * a Volley error it logs the error and calls onFailed.
     */
    public void getAlbumList(final String accessToken, String nextPageToken, final OnGetGooglePhotoAlbumsListener listener) {
        String url = null;
        if (!TextUtils.isEmpty(nextPageToken)){
            url = ServerUtil.getInstance().getGooglePhotosLink() + "/v1/albums?pageSize=20&pageToken="+nextPageToken;
        }
        else {
            url = ServerUtil.getInstance().getGooglePhotosLink() + "/v1/albums?pageSize=20";
        }


        SPStringRequest request = new SPStringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The same response string is parsed twice: once for the album entries and once
                // for the paging token.
                List<Album> albumList = parser.parse(response);
                String nextPageToken = parser.parseNextPageToken(response);
                listener.onSuccess(albumList, nextPageToken);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getAlbumList", error);
                listener.onFailed(error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-type", "application/json");
                headers.put("Authorization", "Bearer "+accessToken);
                return headers;
            }
        };
        volley.addToRequestQueue(request);
    }

    /**
     * Searches the media items of one album with a POST to mediaItems:search, 30 per page, with
     * the album ID and optional page token in the JSON body instead of the URL. Success and
     * failure go back through the listener in the same way as getAlbumList.
     */
    public void getImageListOfAlbum(final String token, final Album album, final String nextPageToken, final OnGetGooglePhotoImagesListener listener){
        String url = ServerUtil.getInstance().getGooglePhotosLink() + "/v1/mediaItems:search";

        SPStringRequest request = new SPStringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                List<LocalImage> images = parser.parseImageList(response);
                String nextPageToken = parser.parseNextPageToken(response);
                listener.onSuccess(images, nextPageToken);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Log.e(TAG, "getImageListOfAlbum", error);
                listener.onFailed(error);
            }
        }){
            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Content-type", "application/json");
                headers.put("Authorization", "Bearer "+token);
                return headers;
            }

            @Override
            public byte[] getBody() {
                try {
                    JSONObject body = new JSONObject();
                    body.put("pageSize","30");
                    body.put("albumId", album.getAlbumId());
                    // A null or empty token leaves pageToken out, so the first page is requested.
                    if (!TextUtils.isEmpty(nextPageToken)){
                        body.put("pageToken", nextPageToken);
                    }
                    return body.toString().getBytes("utf-8");
                } catch (Exception e){
                    Log.e(TAG, "getBody", e);
                    return null;
                }
            }
        };
        volley.addToRequestQueue(request);
    }
}
