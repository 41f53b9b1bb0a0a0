/*
 * Shows the user's Facebook albums in an AlbumFragment. initSpecificData obtains the
 * SimpleFacebook instance. onCreate then asks internetAlbumBusiness for the albums with the
 * current access token while a loading dialog is shown. On success the fragment is placed in
 * albums_container from a task posted to mHandler; on failure an error dialog explains the
 * permissions problem.
 */
package me.taldenex.simpleprints.activity;

import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.sromku.simple.fb.SimpleFacebook;

import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.database.table.Album;
import me.taldenex.simpleprints.fragment.AlbumFragment;
import me.taldenex.simpleprints.listener.OnGetInternetAlbumListener;

public class InternetAlbumsActivity extends AlbumsActivity {
    private SimpleFacebook simpleFacebook;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK reach neither the superclass nor SimpleFacebook.
        if (resultCode == RESULT_OK) {
            super.onActivityResult(requestCode, resultCode, data);
            if (simpleFacebook != null) {
                // Passes the result on to SimpleFacebook only once initSpecificData has set it.
                simpleFacebook.onActivityResult(this, requestCode, resultCode, data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getAlbums();
    }

    @Override
    protected void drawComponentView() {
        setTitleOfActionBar(getString(R.string.facebook));
    }

    @Override
    protected void initSpecificData() {
        simpleFacebook = SimpleFacebook.getInstance(this);
    }

    private void getAlbums() {
        showLoadingDialog(this);
        // The current Facebook access token is passed as it is. Both callbacks hide the loading
        // dialog after reacting.
        internetAlbumBusiness.getAlbums(AccessToken.getCurrentAccessToken(), new OnGetInternetAlbumListener() {
            @Override
            public void onSuccess(List<Album> albums) {
                // The raw cast lets the returned list go to drawAlbumFragment, which takes an
                // ArrayList.
                drawAlbumFragment((ArrayList) albums);
                hideLoadingDialog();
            }

            @Override
            public void onFailed(Throwable error) {
                showErrorDialog(getString(R.string.facebook), getString(R.string.com_facebook_requesterror_permissions));
                hideLoadingDialog();
            }
        }, Album.Type.FACEBOOK);
    }

    private void drawAlbumFragment(final ArrayList<Album> albums) {
        // The fragment is created only once. Later successful replies are ignored while
        // albumFragment is set.
        if (albumFragment == null) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Skips the fragment transaction if the activity is already finishing by the
                    // time the posted task runs.
                    if (!isFinishing()) {
                        albumFragment = AlbumFragment.newInstance();
                        albumFragment.setListOfAlbums(albums);
                        albumFragment.setTypeOfAlbum(Album.Type.FACEBOOK);
                        getSupportFragmentManager().beginTransaction().replace(R.id.albums_container, albumFragment).commit();
                    }
                }
            });
        }
    }
}
