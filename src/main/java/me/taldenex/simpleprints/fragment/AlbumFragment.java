/*
 * Shows a vertical list of albums, or an alert text when there are none. The owner must call
 * setListOfAlbums and setTypeOfAlbum before the view is created, because onCreateView binds the
 * views and at once picks visibility and builds the adapter from those fields. Later setter calls
 * do not redraw anything. The album type decides which activity class the host is cast to for the
 * adapter, so the fragment must sit in the matching activity or the cast throws
 * ClassCastException.
 */
package me.taldenex.simpleprints.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.AlbumsActivity;
import me.taldenex.simpleprints.activity.FacebookAlbumsActivity;
import me.taldenex.simpleprints.activity.GooglePhotoAlbumsActivity;
import me.taldenex.simpleprints.adapter.AlbumsAdapter;
import me.taldenex.simpleprints.database.table.Album;

public class AlbumFragment extends Fragment {

    private static final String TAG = "AlbumFragment";

    @BindView(R.id.fragment_albums_recycler_view)
    protected RecyclerView albumsRecyclerView;

    @BindView(R.id.fragment_albums_not_album_alert)
    public TextView noAlbumsAlertTextView;

    private List<Album> albums;

    private AlbumsAdapter adapter;

    /**
     * Defaults to NORMAL, so without setTypeOfAlbum the host is cast to AlbumsActivity.
     */
    private Album.Type typeOfAlbum = Album.Type.NORMAL;

    public static AlbumFragment newInstance() {
        return new AlbumFragment();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_albums, container, false);
        // Binding has to happen before drawComponentViews, which touches both bound views.
        ButterKnife.bind(this, view);
        drawComponentViews();
        return view;
    }

    private void drawComponentViews() {
        // A null list and an empty list both show the alert and hide the recycler view; the layout
        // manager and adapter are set up only when at least one album exists.
        if (albums != null && albums.size() > 0) {
            noAlbumsAlertTextView.setVisibility(View.GONE);
            albumsRecyclerView.setVisibility(View.VISIBLE);
            setupRecyclerView();
            drawListOfAlbums();
        } else {
            noAlbumsAlertTextView.setVisibility(View.VISIBLE);
            albumsRecyclerView.setVisibility(View.GONE);
        }
    }

    private void setupRecyclerView() {
        LinearLayoutManager layoutManager = new LinearLayoutManager(super.getActivity(), LinearLayoutManager.VERTICAL, false);
        albumsRecyclerView.setLayoutManager(layoutManager);
        albumsRecyclerView.setHasFixedSize(false);
    }

    private void drawListOfAlbums() {
        if (typeOfAlbum == Album.Type.FACEBOOK) {
            if (albums != null && albums.size() > 0) {
                adapter = new AlbumsAdapter((FacebookAlbumsActivity) super.getActivity(), albums);
            }
        } else if (typeOfAlbum == Album.Type.GOOGLE_PHOTO) {
            // This branch has no size check of its own; it is reached only through
            // drawComponentViews, which already requires a non-empty list.
            adapter = new AlbumsAdapter((GooglePhotoAlbumsActivity) super.getActivity(), albums);
        } else if (typeOfAlbum == Album.Type.NORMAL) {
            if (albums != null && albums.size() > 0) {
                adapter = new AlbumsAdapter((AlbumsActivity) super.getActivity(), albums);
            }
        }
        // If typeOfAlbum matches none of the three branches, adapter stays as it was and may be
        // null, in which case nothing is attached.
        if (adapter != null) {
            albumsRecyclerView.setAdapter(adapter);
        }
    }

    /**
     * Only stores the reference; the screen reflects it at the next onCreateView.
     */
    public void setListOfAlbums(List<Album> albums) {
        this.albums = albums;
    }

    public void setTypeOfAlbum(final Album.Type type) {
        this.typeOfAlbum = type;
    }
}
