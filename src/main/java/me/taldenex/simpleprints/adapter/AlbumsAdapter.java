/*
 * Lists albums in a RecyclerView in one of three modes, fixed by the constructor used: general
 * (local) albums, Facebook albums or Google Photos albums. The mode stored in type decides which
 * holder class onCreateViewHolder builds and how onBindViewHolder casts it, though every mode
 * inflates the same row layout. Each holder remembers the album it last drew and passes it on a
 * click to the activity that created the adapter. Facebook rows fetch a missing cover image, and
 * on click load the album's photos in an AsyncTask behind a loading dialog. General rows also
 * queue an analytics event with the album name as JSON metadata.
 */
package me.taldenex.simpleprints.adapter;

import android.app.Activity;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.AccessToken;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.AlbumsActivity;
import me.taldenex.simpleprints.activity.FacebookAlbumsActivity;
import me.taldenex.simpleprints.activity.GooglePhotoAlbumsActivity;
import me.taldenex.simpleprints.business.InternetAlbumBusiness;
import me.taldenex.simpleprints.data.repository.AnalyticsRepository;
import me.taldenex.simpleprints.database.table.Album;
import me.taldenex.simpleprints.database.table.LocalImage;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.listener.OnGetFacebookPhotoListener;
import me.taldenex.simpleprints.listener.OnGetFacebookPhotosListener;
import me.taldenex.simpleprints.registry.ServiceRegistry;

import org.json.JSONObject;

public class AlbumsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public static final String TAG = AlbumsAdapter.class.getSimpleName();

    /**
     * These are modes for the whole adapter, not per-item view types; onCreateViewHolder switches
     * on type and ignores its viewType argument.
     */
    private static final int GENERAL_ALBUM = 0;
    private static final int FACEBOOK_ALBUM = 1;
    private static final int GOOGLE_PHOTO_ALBUM = 2;

    /**
     * Held as passed, not copied. A null list is allowed and yields zero rows.
     */
    private List<Album> albums;
    /**
     * Exactly one of these three activity fields is non-null, and it matches type; each holder
     * uses only the activity for its own mode.
     */
    private AlbumsActivity albumActivity;
    private FacebookAlbumsActivity facebookAlbumActivity;
    private GooglePhotoAlbumsActivity googlePhotoAlbumsActivity;
    private int type;
    /**
     * Set only by the Facebook constructor and null otherwise; only FacebookAlbumViewHolder uses
     * it.
     */
    private InternetAlbumBusiness internetAlbumBusiness;
    private AnalyticsRepository analyticsRepository;


    public AlbumsAdapter(AlbumsActivity albumsActivity, List<Album> albums) {
        this.albums = albums;
        albumActivity = albumsActivity;
        facebookAlbumActivity = null;
        googlePhotoAlbumsActivity = null;
        type = GENERAL_ALBUM;
        analyticsRepository = Injection.provideAnalyticsRepository(albumsActivity);
    }

    public AlbumsAdapter(FacebookAlbumsActivity facebookAlbums, List<Album> albums) {
        this.albums = albums;
        albumActivity = null;
        facebookAlbumActivity = facebookAlbums;
        googlePhotoAlbumsActivity = null;
        type = FACEBOOK_ALBUM;
        // Fetched from the service registry by tag. The cast assumes that tag is registered with
        // an InternetAlbumBusiness.
        internetAlbumBusiness = (InternetAlbumBusiness) ServiceRegistry.getService(InternetAlbumBusiness.TAG);
        analyticsRepository = Injection.provideAnalyticsRepository(facebookAlbums);
    }

    public AlbumsAdapter(GooglePhotoAlbumsActivity googlePhotoAlbums, List<Album> albumList) {
        this.albums = albumList;
        albumActivity = null;
        facebookAlbumActivity = null;
        googlePhotoAlbumsActivity = googlePhotoAlbums;
        type = GOOGLE_PHOTO_ALBUM;
        analyticsRepository = Injection.provideAnalyticsRepository(googlePhotoAlbums);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // All three modes inflate row_album, so the three holders differ only in how they bind and
        // handle clicks.
        switch (type){
            case GENERAL_ALBUM:
                View generalAlbumView = inflater.inflate(R.layout.row_album, parent, false);
                return new GeneralAlbumViewHolder(generalAlbumView);
            case FACEBOOK_ALBUM:
                View facebookAlbumView = inflater.inflate(R.layout.row_album, parent, false);
                return new FacebookAlbumViewHolder(facebookAlbumView);
            case GOOGLE_PHOTO_ALBUM:
                View googlePhotoAlbumView = inflater.inflate(R.layout.row_album, parent, false);
                return new GooglePhotoAlbumViewHolder(googlePhotoAlbumView);
            default:
                break;
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast matches the holder because onCreateViewHolder built it from the same type
        // value.
        if(type == GENERAL_ALBUM) {
            Album album = albums.get(position);
            GeneralAlbumViewHolder albumViewHolder = (GeneralAlbumViewHolder) holder;
            albumViewHolder.drawViewHolder(album);
        } else if(type == FACEBOOK_ALBUM) {
            Album album = albums.get(position);
            FacebookAlbumViewHolder albumViewHolder = (FacebookAlbumViewHolder) holder;
            albumViewHolder.drawViewHolder(album);
        } else if(type == GOOGLE_PHOTO_ALBUM) {
            Album album = albums.get(position);
            GooglePhotoAlbumViewHolder albumViewHolder = (GooglePhotoAlbumViewHolder) holder;
            albumViewHolder.drawViewHolder(album);
        }
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty rather than dereferenced.
        if(albums == null) {
            return 0;
        } else {
            return albums.size();
        }

    }

    /**
     * Row holder for general albums. It draws the name and a type-specific thumbnail, and on click
     * logs analytics and opens the album in AlbumsActivity.
     */
    public class GeneralAlbumViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.row_album_name)
        protected TextView name;

        @BindView(R.id.row_album_thumbnail)
        protected SimpleDraweeView thumbnail;

        /**
         * Replaced on every bind, so a recycled holder opens the album it currently shows.
         */
        private Album album;

        public GeneralAlbumViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.row_album)
        protected void rowAlbumOnClick() {
            // The analytics event is queued before the album is opened.
            sendAnalytics(album, albumActivity);
            albumActivity.openAlbum(album);
        }

        private void drawViewHolder(Album album) {
            this.album = album;
            String albumName = album.getName();
            name.setText(albumName);
            drawCoverImage();
        }

        private void drawCoverImage() {
            // Normal albums show their cover image, or a placeholder if there is none; Facebook,
            // Instagram and Google Photos albums show a fixed service icon. Any other type leaves
            // the thumbnail as it was.
            if(album.getType() == Album.Type.NORMAL) {
                LocalImage coverImage = album.getCoverImage();
                if(coverImage != null) {
                    String coverImagePath = coverImage.getImageUrl();
                    Uri imageUri = Uri.parse(coverImagePath);
                    thumbnail.setImageURI(imageUri);
                } else {
                    thumbnail.setImageResource(R.drawable.ic_placeholder);
                }
            } else if(album.getType() == Album.Type.FACEBOOK) {
                thumbnail.setImageResource(R.drawable.ic_facebook);
            } else if(album.getType() == Album.Type.INSTAGRAM) {
                thumbnail.setImageResource(R.drawable.ic_instagram);
            } else if(album.getType() == Album.Type.GOOGLE_PHOTO) {
                thumbnail.setImageResource(R.drawable.ic_picasa);
            }
        }

    }

    /**
     * Row holder for Facebook albums. It shows a placeholder until a cover URL is known, fetching
     * the cover if needed, and on click loads the album's photos before opening it.
     */
    public class FacebookAlbumViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.row_album_name)
        protected TextView name;

        @BindView(R.id.row_album_thumbnail)
        protected SimpleDraweeView thumbnail;

        private Album album;

        public FacebookAlbumViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.row_album)
        protected void rowAlbumOnClick() {

            // A fresh task is made for each click because an AsyncTask instance can execute only
            // once.
            GetImagesAndOpenAlbumTask getImagesAndOpenAlbumTask = new GetImagesAndOpenAlbumTask();
            getImagesAndOpenAlbumTask.execute();
        }

        /**
         * Shows the loading dialog on the UI thread, requests the album's photos on a background
         * thread, then hides the dialog and opens the album back on the UI thread.
         */
        private class GetImagesAndOpenAlbumTask extends AsyncTask<Void, Void, Void> {

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                facebookAlbumActivity.showLoadingDialog(facebookAlbumActivity);
            }

            @Override
            protected Void doInBackground(Void... voids) {
                // Uses the current Facebook access token; results reach the album only through the
                // listener below.
                internetAlbumBusiness.getAllPhotosOfFacebookAlbum(album.getAlbumId(), AccessToken.getCurrentAccessToken(), new OnGetFacebookPhotosListener() {
                    @Override
                    public void onSuccess(List<LocalImage> images) {
                        // Replaces the album's image list with the fetched photos.
                        album.setImages(images);
                    }

                    @Override
                    public void onFailed(Throwable e) {
                        // On failure the error is only logged, and onPostExecute still opens the
                        // album with whatever images it already had.
                        Log.e(TAG, "GetImagesAndOpenAlbumTask", e);
                    }
                });
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);


                facebookAlbumActivity.hideLoadingDialog();
                facebookAlbumActivity.openAlbum(album);
            }
        }

        private void drawViewHolder(Album album) {
            this.album = album;
            String albumName = album.getName();
            name.setText(albumName);
            checkCoverImage();
        }

        private void checkCoverImage() {
            // Resetting to the placeholder first keeps a recycled row from showing the previous
            // album's cover while the new one loads.
            thumbnail.setImageResource(R.drawable.ic_placeholder);

            if(album.getCoverImage() == null || TextUtils.isEmpty(album.getCoverImage().getImageUrl())) {
                // Cover image not loaded yet, fetch it from Facebook first
                internetAlbumBusiness.getPhotosOfFacebook(album.getAlbumId(), album.getCoverImageId(), AccessToken.getCurrentAccessToken(), new OnGetFacebookPhotoListener() {
                    @Override
                    public void onSuccess(LocalImage image) {
                        // Storing the fetched cover on the album lets a later bind of the same
                        // album skip the request and draw at once.
                        album.setCoverImage(image);
                        drawCoverImage();
                    }

                    @Override
                    public void onFailed(Throwable t) {
                        Log.e(TAG, "GetImagesAndOpenAlbumTask", t);
                    }
                });

            } else {
                drawCoverImage();
            }
        }

        /**
         * Shows the placeholder when there is no cover or its URL is empty; otherwise it loads the
         * URL into the thumbnail.
         */
        private void drawCoverImage() {
            if(album.getCoverImage() != null) {
                String coverImagePath = album.getCoverImage().getImageUrl();

                if(!TextUtils.isEmpty(coverImagePath)) {
                    Uri imageUri = Uri.parse(coverImagePath);
                    thumbnail.setImageURI(imageUri);
                } else {
                    thumbnail.setImageResource(R.drawable.ic_placeholder);
                }
            } else {
                thumbnail.setImageResource(R.drawable.ic_placeholder);
            }
        }
    }

    /**
     * Row holder for Google Photos albums. It draws the cover from its base URL and hands clicks
     * to GooglePhotoAlbumsActivity.
     */
    public class GooglePhotoAlbumViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.row_album_name)
        protected TextView nameTextView;

        @BindView(R.id.row_album_thumbnail)
        protected SimpleDraweeView thumbnailImageView;

        private Album album;

        public GooglePhotoAlbumViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        @OnClick(R.id.row_album)
        protected void rowAlbumOnClick() {
            // album stays null until the first bind, so an early click does nothing.
            if(album != null) {
                googlePhotoAlbumsActivity.openGooglePhotoAlbum(album);
            }
        }

        private void drawViewHolder(Album album) {
            this.album = album;
            String albumName = album.getName();
            nameTextView.setText(albumName);
            drawCoverImage();
        }

        private void drawCoverImage() {
            LocalImage coverImage = album.getCoverImage();
            // Uses the cover's base URL rather than its image URL, which the other holders read.
            String coverImagePath = coverImage.getBaseUrl();

            if(!TextUtils.isEmpty(coverImagePath)) {
                Uri imageUri = Uri.parse(coverImagePath);
                thumbnailImageView.setImageURI(imageUri);
            } else {
                // An empty or null base URL falls back to the Google Photos icon.
                thumbnailImageView.setImageResource(R.drawable.ic_picasa);
            }
        }
    }

    /**
     * Queues one event under the media selection screen string, with the album name as metadata;
     * the activity argument is not read.
     */
    private void sendAnalytics(Album album, Activity activity) {
        String metaData = getMetaDataForAnalytics("media label", album.getName());
        analyticsRepository.addEventToBatch(R.string.media_selection_screen, metaData);
    }

    /**
     * Builds a one-key JSON object; for example, key "media label" with value "Summer" gives
     * {"media label":"Summer"}. If put throws, the empty string is returned.
     */
    private String getMetaDataForAnalytics(String key, String value) {
        String metaData = "";
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(key, value);
            metaData = jsonObject.toString();
        } catch (Exception ex) {
            // Falls back to empty metadata
        }
        return metaData;
    }
}
