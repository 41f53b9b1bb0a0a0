/*
 * Fetches albums and images from Facebook, Instagram and Google Photos, then hands the outcome
 * back through the caller's listener. Each public method looks up its network service in
 * ServiceRegistry on every call. It passes that service a wrapper listener that relays success or
 * failure to the caller's listener. The Instagram path is the only one that changes data on the
 * way through: it marks each image as added or not. The Google Photos methods hand back a page
 * token, so callers load further pages by calling again with that token. No state is kept between
 * calls.
 */
package me.taldenex.simpleprints.business;

import com.facebook.AccessToken;

import java.util.List;

import me.taldenex.simpleprints.database.table.Album;
import me.taldenex.simpleprints.database.table.LocalImage;
import me.taldenex.simpleprints.listener.OnGetFacebookPhotoListener;
import me.taldenex.simpleprints.listener.OnGetFacebookPhotosListener;
import me.taldenex.simpleprints.listener.OnGetGooglePhotoAlbumsListener;
import me.taldenex.simpleprints.listener.OnGetGooglePhotoImagesListener;
import me.taldenex.simpleprints.listener.OnGetInternetAlbumListener;
import me.taldenex.simpleprints.listener.OnGetInternetImagesListener;
import me.taldenex.simpleprints.network.FacebookNetwork;
import me.taldenex.simpleprints.network.GooglePhotoNetwork;
import me.taldenex.simpleprints.network.InstagramNetwork;
import me.taldenex.simpleprints.registry.ServiceRegistry;

public class InternetAlbumBusiness {
    public static final String TAG = InternetAlbumBusiness.class.getSimpleName();

    public InternetAlbumBusiness() {
    }

    /**
     * Only FACEBOOK is dispatched. For any other type the method returns without ever calling the
     * listener, so a caller waiting on it gets no callback. A null type throws
     * NullPointerException at the switch, as a switch on an enum does.
     */
    public void getAlbums(AccessToken accessToken, final OnGetInternetAlbumListener listener, Album.Type type) {
        switch (type) {
            case FACEBOOK:
                getAlbumsOfFacebook(accessToken, listener);
                break;
        }

    }

    private void getAlbumsOfFacebook(AccessToken accessToken, final OnGetInternetAlbumListener listener) {
        FacebookNetwork facebookNetwork = (FacebookNetwork) ServiceRegistry.getService(FacebookNetwork.TAG);
        // The wrapper passes the album list and any error through unchanged.
        facebookNetwork.getAlbumsOfFacebook(accessToken, new OnGetInternetAlbumListener() {
            @Override
            public void onSuccess(List<Album> result) {
                listener.onSuccess(result);
            }

            @Override
            public void onFailed(Throwable error) {
                listener.onFailed(error);
            }
        });
    }

    /**
     * Sets each returned image's added flag by checking its URL against addedImageUrls. For
     * example, with addedImageUrls [a, b] and results with URLs a and c, image a becomes added and
     * image c becomes not added.
     */
    public void getImagesOfInstagram(final List<String> addedImageUrls, final OnGetInternetImagesListener listener) {
        InstagramNetwork instagramNetwork = (InstagramNetwork) ServiceRegistry.getService(InstagramNetwork.TAG);
        instagramNetwork.getImagesOfInstagram(new OnGetInternetImagesListener() {
            @Override
            public void onSuccess(List<LocalImage> result) {
                // Marking is skipped when the result or addedImageUrls is null or empty. In that
                // case each image keeps the flag the network gave it, and the result, even null,
                // is still forwarded.
                if (result != null && result.size() > 0 && addedImageUrls != null && addedImageUrls.size() > 0) {
                    for (LocalImage localImage : result) {
                        // List.contains compares with equals and scans the whole list for each
                        // image, so the cost grows as results times added URLs.
                        if (addedImageUrls.contains(localImage.getImageUrl())) {
                            localImage.setIsAdded(true);
                        } else {
                            localImage.setIsAdded(false);
                        }
                    }
                }
                listener.onSuccess(result);
            }

            @Override
            public void onFailed(Throwable error) {
                listener.onFailed(error);
            }
        });
    }

    /**
     * Loads one page of albums. The nextPageToken delivered to onSuccess is what the caller passes
     * back in to get the following page.
     */
    public void getAlbumsOfGooglePhotoOnOnePage(String authToken, String nextPageToken, final OnGetGooglePhotoAlbumsListener listener) {
        GooglePhotoNetwork googlePhotoNetwork = (GooglePhotoNetwork) ServiceRegistry.getService(GooglePhotoNetwork.TAG);
        googlePhotoNetwork.getAlbumList(authToken, nextPageToken, new OnGetGooglePhotoAlbumsListener() {
            @Override
            public void onSuccess(List<Album> result, String nextPageToken) {
                listener.onSuccess(result, nextPageToken);
            }

            @Override
            public void onFailed(Throwable error) {
                listener.onFailed(error);
            }
        });
    }

    /**
     * Fetches a single photo of a Facebook album.
     */
    public void getPhotosOfFacebook(String albumId, String photoId, AccessToken accessToken, final OnGetFacebookPhotoListener listener) {
        FacebookNetwork facebookNetwork = (FacebookNetwork) ServiceRegistry.getService(FacebookNetwork.TAG);
        // The single LocalImage, or the error, is relayed unchanged.
        facebookNetwork.getPhotoOfFacebookAlbum(albumId, photoId, accessToken, new OnGetFacebookPhotoListener() {
            @Override
            public void onSuccess(LocalImage result) {
                listener.onSuccess(result);
            }

            @Override
            public void onFailed(Throwable error) {
                listener.onFailed(error);
            }
        });
    }

    /**
     * Unlike the Google Photos methods, the whole album arrives in one callback list with no page
     * token.
     */
    public void getAllPhotosOfFacebookAlbum(String albumId, AccessToken accessToken, final OnGetFacebookPhotosListener listener) {
        FacebookNetwork facebookNetwork = (FacebookNetwork) ServiceRegistry.getService(FacebookNetwork.TAG);
        facebookNetwork.getAllPhotosOfFacebookAlbum(albumId, accessToken, new OnGetFacebookPhotosListener() {
            @Override
            public void onSuccess(List<LocalImage> result) {
                listener.onSuccess(result);
            }

            @Override
            public void onFailed(Throwable error) {
                listener.onFailed(error);
            }
        });

    }

    public void getImagesOfGooglePhotoAlbum(Album album, String accessToken, String nextPageToken, final OnGetGooglePhotoImagesListener listener) {
        GooglePhotoNetwork googlePhotoNetwork = (GooglePhotoNetwork) ServiceRegistry.getService(GooglePhotoNetwork.TAG);
        // The network method takes the token before the album, the reverse of this method's own
        // parameter order.
        googlePhotoNetwork.getImageListOfAlbum(accessToken, album, nextPageToken, new OnGetGooglePhotoImagesListener() {
            @Override
            public void onSuccess(List<LocalImage> result, String nextPageToken) {
                listener.onSuccess(result, nextPageToken);
            }

            @Override
            public void onFailed(Throwable error) {
                listener.onFailed(error);
            }
        });
    }
}
