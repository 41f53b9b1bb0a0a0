/*
 * Reads a user's Facebook albums, album photos, a single photo and the user's profile through the
 * Graph API, converting each response with FacebookParser from ServiceRegistry. The two list
 * methods page through results synchronously. They loop on executeAndWait while the callback
 * appends parsed items and stores the next "after" cursor, and the loop stops when no cursor comes
 * back. This means they block the calling thread until every page is fetched. The single-photo and
 * profile methods use executeAsync, so they return at once and their listeners are called later
 * from the SDK callback. Exceptions raised while building or running a request are logged and
 * passed to onFailed.
 */
package me.taldenex.simpleprints.network;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;

import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.database.table.Album;
import me.taldenex.simpleprints.database.table.LocalImage;
import me.taldenex.simpleprints.listener.OnGetFacebookPhotoListener;
import me.taldenex.simpleprints.listener.OnGetFacebookPhotosListener;
import me.taldenex.simpleprints.listener.OnGetFacebookProfileListener;
import me.taldenex.simpleprints.listener.OnGetInternetAlbumListener;
import me.taldenex.simpleprints.parser.FacebookParser;
import me.taldenex.simpleprints.registry.ServiceRegistry;

import org.json.JSONObject;

public class FacebookNetwork {

    public static final String TAG = "FacebookNetwork";


    public void getAlbumsOfFacebook(AccessToken accessToken, final OnGetInternetAlbumListener listener) {
        try {
            final FacebookParser facebookParser = (FacebookParser) ServiceRegistry.getService(FacebookParser.TAG);
            // One-element arrays let the anonymous callback update the cursor and stop flag, since
            // it can only capture effectively final locals and the loop must see its changes.
            final String[] afterString = {""};
            final Boolean[] noMoreData = {false};
            final List<Album> albumList = new ArrayList<>();

            String graphPath = "/" + accessToken.getUserId() + "/albums";
            do {
                Bundle bundle = new Bundle();
                bundle.putString("fields", "name,count,cover_photo,id");
                // The first request sends an empty cursor. Each later pass sends the cursor the
                // previous page returned.
                bundle.putString("after", afterString[0]);

                GraphRequest graphRequest = new GraphRequest(accessToken, graphPath, bundle,
                        HttpMethod.GET, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        // A null or empty parsed page adds nothing but does not by itself end the
                        // loop; only the missing cursor below does.
                        List<Album> parsedAlbumList = facebookParser.parseListOfAlbums(response);
                        if (parsedAlbumList != null && parsedAlbumList.size() > 0) {
                            albumList.addAll(parsedAlbumList);
                        }
                        String nextAfter = facebookParser.parseAfterToken(response);
                        // An empty or missing cursor means the last page has been read, so the
                        // flag ends the do-while.
                        if (!TextUtils.isEmpty(nextAfter)) {
                            afterString[0] = nextAfter;
                        } else {
                            noMoreData[0] = true;
                        }

                    }
                });
                // executeAndWait runs the request on this thread and calls the callback before it
                // returns, so the cursor and flag are already updated when the while condition is
                // checked.
                graphRequest.executeAndWait();
            } while (noMoreData[0] == false);

            // Called once with all albums from every page. If any page throws, the catch sends
            // onFailed instead, and albums gathered so far are not delivered.
            listener.onSuccess(albumList);

        } catch (Exception e) {
            Log.e(TAG, "getAlbumsOfFacebook", e);
            listener.onFailed(e);
        }
    }


    /**
     * Collects every photo in one album using the same cursor loop as getAlbumsOfFacebook, asking
     * for name, id, source and images with type "large". The album id is passed to the parser with
     * each page.
     */
    public void getAllPhotosOfFacebookAlbum(final String album_pk, final AccessToken accessToken, final OnGetFacebookPhotosListener listener) {

        try {
            final FacebookParser facebookParser = (FacebookParser) ServiceRegistry.getService(FacebookParser.TAG);
            final String[] afterString = {""};
            final Boolean[] noMoreData = {false};
            final List<LocalImage> livePhotoList = new ArrayList<>();

            do {
                String graphPath = "/" + album_pk + "/photos";
                Bundle bundle = new Bundle();
                bundle.putString("fields", "name,id,source,images");
                bundle.putString("type", "large");
                bundle.putString("after", afterString[0]);

                GraphRequest graphRequest = new GraphRequest(accessToken, graphPath, bundle,
                        HttpMethod.GET, new GraphRequest.Callback() {
                    @Override
                    public void onCompleted(GraphResponse response) {
                        List<LocalImage> livePhotoList1 = facebookParser.parseListOfImages(album_pk, response);
                        if (livePhotoList1 != null && livePhotoList1.size() > 0) {
                            livePhotoList.addAll(livePhotoList1);
                        }
                        String nextAfter = facebookParser.parseAfterToken(response);
                        if (!TextUtils.isEmpty(nextAfter)) {
                            afterString[0] = nextAfter;
                        } else {
                            noMoreData[0] = true;
                        }

                    }
                });
                graphRequest.executeAndWait();
            } while (noMoreData[0] == false);

            listener.onSuccess(livePhotoList);

        } catch (Exception e) {
            Log.e(TAG, "getPhotosOfFacebookAlbum", e);
            listener.onFailed(e);
        }
    }


    /**
     * Fetches one photo's "picture" field asynchronously. The catch covers only building and
     * starting the request, so an exception inside the callback, such as from parsePhoto, does not
     * reach onFailed.
     */
    public void getPhotoOfFacebookAlbum(final String photo_pk, final String album_pk, final AccessToken accessToken, final OnGetFacebookPhotoListener listener) {

        try {
            final FacebookParser facebookParser = (FacebookParser) ServiceRegistry.getService(FacebookParser.TAG);

            String graphPath = "/" + photo_pk;
            Bundle bundle = new Bundle();
            bundle.putString("fields", "picture");
            bundle.putString("type", "large");

            GraphRequest graphRequest = new GraphRequest(accessToken, graphPath, bundle,
                    HttpMethod.GET, new GraphRequest.Callback() {
                @Override
                public void onCompleted(GraphResponse response) {
                    LocalImage livePhoto = facebookParser.parsePhoto(album_pk, photo_pk, response);
                    listener.onSuccess(livePhoto);
                }
            });
            graphRequest.executeAsync();

        } catch (Exception e) {
            Log.e(TAG, "getPhotosOfFacebookAlbum", e);
            listener.onFailed(e);
        }
    }


    public void getProfileOfFacebookUser(AccessToken accessToken, final OnGetFacebookProfileListener listener) {

        try {
            final FacebookParser facebookParser = (FacebookParser) ServiceRegistry.getService(FacebookParser.TAG);

            // newMeRequest queries the user that the access token belongs to. The fields parameter
            // is set before executeAsync, so only name and email are requested. The parsed Account
            // is delivered from the callback, outside the try.
            GraphRequest graphRequest = GraphRequest.newMeRequest(
                    accessToken,
                    new GraphRequest.GraphJSONObjectCallback() {
                        @Override
                        public void onCompleted(JSONObject object, GraphResponse response) {
                            Account account = facebookParser.parseProfile(object);
                            listener.onSuccess(account);
                        }
                    });

            Bundle parameters = new Bundle();
            parameters.putString("fields", "name,email");
            graphRequest.setParameters(parameters);
            graphRequest.executeAsync();

        } catch (Exception e) {
            Log.e(TAG, "getPhotosOfFacebookAlbum", e);
            listener.onFailed(e);
        }
    }


}
