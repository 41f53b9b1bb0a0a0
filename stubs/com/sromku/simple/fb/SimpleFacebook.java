// Stand-in for Simple Facebook (com.sromku.simple.fb, built on Facebook SDK 3, which can't share a class
// path with the served SDK): the members the older screens call, done through the served Facebook SDK.
package com.sromku.simple.fb;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.entities.Photo;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPhotosListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SimpleFacebook {
    private static final String TAG = "SimpleFacebook";
    private static SimpleFacebook instance;
    private final CallbackManager callbackManager = CallbackManager.Factory.create();
    private Activity activity;

    public static SimpleFacebook getInstance(Activity activity) {
        if (instance == null) {
            instance = new SimpleFacebook();
        }
        instance.activity = activity;
        return instance;
    }

    public boolean isLogin() {
        AccessToken token = AccessToken.getCurrentAccessToken();
        return token != null && !token.isExpired();
    }

    public void login(final OnLoginListener listener) {
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult result) {
                if (result.getRecentlyDeniedPermissions().isEmpty()) {
                    listener.onLogin();
                } else {
                    listener.onNotAcceptingPermissions(Permission.Type.READ);
                }
            }

            @Override
            public void onCancel() {
                listener.onFail("login cancelled");
            }

            @Override
            public void onError(FacebookException error) {
                listener.onException(error);
            }
        });
        listener.onThinking();
        // The read permissions are fixed here, while Simple Facebook asks for the ones set in its
        // configuration.
        LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email", "user_photos"));
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        callbackManager.onActivityResult(requestCode, resultCode, data);
    }

    /** With a dialog the feed goes through the SDK's share dialog, else it is posted to me/feed. */
    public void publish(Feed feed, boolean withDialog, final OnPublishListener listener) {
        if (withDialog) {
            ShareDialog dialog = new ShareDialog(activity);
            dialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
                @Override
                public void onSuccess(Sharer.Result result) {
                    listener.onComplete(result.getPostId());
                }

                @Override
                public void onCancel() {
                    // A cancelled or failed share only logs and never reaches the listener, unlike
                    // Simple Facebook, which reports failures through the listener's fail and
                    // exception callbacks.
                    Log.i(TAG, "publish cancelled");
                }

                @Override
                public void onError(FacebookException error) {
                    Log.e(TAG, "publish", error);
                }
            });
            dialog.show(new ShareLinkContent.Builder().setContentUrl(Uri.parse(feed.getLink()))
                    .setQuote(feed.getMessage()).build());
            return;
        }
        GraphRequest.newPostRequest(AccessToken.getCurrentAccessToken(), "me/feed", feed.toJson(), new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                if (response.getError() != null) {
                    // A Graph error on the direct post is likewise only logged, so the listener
                    // hears nothing.
                    Log.e(TAG, "publish: " + response.getError().getErrorMessage());
                } else {
                    listener.onComplete(response.getJSONObject().optString("id"));
                }
            }
        }).executeAsync();
    }

    /** Delivers the album's photos a page at a time; the listener fetches the next page with getNext(). */
    public void getPhotos(String albumId, final OnPhotosListener listener) {
        GraphRequest request = GraphRequest.newGraphPathRequest(AccessToken.getCurrentAccessToken(), albumId + "/photos", new GraphRequest.Callback() {
            @Override
            public void onCompleted(GraphResponse response) {
                List<Photo> photos = new ArrayList<>();
                if (response.getError() != null) {
                    // On a Graph error the listener still gets onComplete, with an empty list,
                    // instead of a failure callback.
                    Log.e(TAG, "getPhotos: " + response.getError().getErrorMessage());
                } else {
                    JSONArray data = response.getJSONObject().optJSONArray("data");
                    for (int i = 0; data != null && i < data.length(); i++) {
                        photos.add(new Photo(data.optJSONObject(i)));
                    }
                }
                GraphRequest next = response.getRequestForPagedResults(GraphResponse.PagingDirection.NEXT);
                if (next != null) {
                    next.setCallback(this);
                }
                listener.setNext(next);
                listener.onComplete(photos);
            }
        });
        Bundle parameters = new Bundle();
        parameters.putString("fields", "id,picture,images");
        request.setParameters(parameters);
        request.executeAsync();
    }
}
