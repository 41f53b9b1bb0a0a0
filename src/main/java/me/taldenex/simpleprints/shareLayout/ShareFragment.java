/*
 * Shows the book's cover with four share actions and leaves the content and the Facebook flow to
 * its presenter. The test-email link and the email button both open an email app with a fixed
 * subject and the presenter's body text. The Facebook button asks the presenter to show the share
 * dialog, and the more-options button offers the book link to any plain-text app. setPresenter
 * must be called before the views are created, since onCreateView reads the presenter and onResume
 * starts it.
 */
package me.taldenex.simpleprints.shareLayout;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.common.base.Preconditions;

import java.lang.ref.WeakReference;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.BaseActivity;
import me.taldenex.simpleprints.widget.OnSingleClickListener;

/**
 * This Fragment Class is Page of Shared detail screen (let sharing your book)
 */

public class ShareFragment extends Fragment implements ShareContract.View {
    public static final String TAG = ShareFragment.class.getSimpleName();

    /**
     * Held weakly so the cached fragment can be collected once nothing else refers to it, after
     * which getInstance builds a new one.
     */
    private static WeakReference<ShareFragment> INSTANCE = null;

    private ShareContract.Presenter presenter;

    @BindView(R.id.share_book_layout)
    protected RelativeLayout bookLayout;
    @BindView(R.id.share_book_image)
    protected SimpleDraweeView bookHardCoverImageView;
    @BindView(R.id.share_email_to_test)
    protected TextView shareEmailToTestTextView;

    @BindView(R.id.share_via_email)
    protected LinearLayout shareViaEmailLayout;
    @BindView(R.id.share_on_facebook)
    protected LinearLayout shareOnFacebookLayout;
    @BindView(R.id.share_more_options)
    protected LinearLayout shareMoreOptionLayout;

    public static ShareFragment getInstance() {
        ShareFragment fragment = INSTANCE == null ? null : INSTANCE.get();
        if (fragment == null || fragment.isStateSaved()) {
            fragment = new ShareFragment();
            INSTANCE = new WeakReference<>(fragment);
        }
        // Arguments are replaced with an empty Bundle on every call, including for a reused
        // instance. A fragment whose state has already been saved is not reused, since
        // setArguments would throw.
        final Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_share, container, false);
        ButterKnife.bind(this, view);

        // Both steps use the views bound just above, so they must follow the bind call.
        drawCoverPage();

        setAllListeners();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs each time the fragment returns to the foreground, so presenter.start can run many
        // times over the fragment's life.
        presenter.start();
    }

    @Override
    public void setPresenter(ShareContract.Presenter presenter) {
        // A null presenter throws a NullPointerException here instead of failing later.
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void showLoadingDialog() {
        // The host must be a BaseActivity or the cast throws, and a detached fragment gets a null
        // activity here.
        BaseActivity activity = (BaseActivity) super.getActivity();
        activity.showLoadingDialog(activity);
    }

    @Override
    public void hideLoadingDialog() {
        BaseActivity activity = (BaseActivity) super.getActivity();
        activity.hideLoadingDialog();
    }

    @Override
    public void shareBookComplete(String title, String message) {
        BaseActivity activity = (BaseActivity) super.getActivity();
        // Completion is shown through the host's error dialog, used here as a titled message box.
        activity.showErrorDialog(title, message);
    }

    @Override
    public void finish() {
        // Guards against a detached fragment, for which getActivity returns null.
        if (super.getActivity() != null) {
            super.getActivity().finish();
        }
    }

    @Override
    public void showFacebookShareDialog(ShareDialog shareDialog, ShareLinkContent linkContent) {
        shareDialog.show(linkContent);
    }

    private void drawCoverPage() {
        // Without a presenter the screen closes, but onCreateView still goes on to attach the
        // listeners.
        if (presenter == null) {
            finish();
            return;
        }
        String coverPageUrl = presenter.getCoverOfBookOnOrderScreen();
        // An empty or null URL leaves the image view as it was.
        if (!TextUtils.isEmpty(coverPageUrl)) {
            bookHardCoverImageView.setImageURI(coverPageUrl);
        }
        // Moves the book layout to the top of its parent's drawing order, so the cover draws above
        // its siblings.
        this.bookLayout.bringToFront();
    }

    private void setAllListeners() {
        shareEmailToTestOnClick();
        shareViaEmailOnClick();
        shareOnFacebookOnClick();
        shareMoreOptionsOnClick();
    }

    private void shareEmailToTestOnClick() {
        shareEmailToTestTextView.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                sendEmailByEmailClient();
            }
        });
    }

    private void shareViaEmailOnClick() {
        shareViaEmailLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                sendEmailByEmailClient();
            }
        });
    }

    private void shareOnFacebookOnClick() {
        shareOnFacebookLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // When ShareDialog reports that link content cannot be shown, the tap is ignored
                // with no feedback.
                if (ShareDialog.canShow(ShareLinkContent.class)) {
                    presenter.showFacebookShareDialog();
                }
            }
        });
    }

    private void shareMoreOptionsOnClick() {
        shareMoreOptionLayout.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                try {
                    Intent intent = new Intent(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    //Share more options only shared link of book
                    intent.putExtra(Intent.EXTRA_TEXT, presenter.getSharedLinkOfBook());
                    // The chooser lists every app that accepts plain text. If starting it throws,
                    // an error dialog says that no sending app is available.
                    startActivity(Intent.createChooser(intent, getString(R.string.more_options_share_description)));
                } catch (Exception e) {
                    Log.e(TAG, "shareMoreOptionsOnClick", e);
                    showErrorDialog(R.string.error_no_intent_sending_app);
                }
            }
        });
    }

    private void sendEmailByEmailClient() {
        //Sends the email subject and body through an email client
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a bare mailto URI limits the chooser to apps that handle email
            // addresses, and no recipient is filled in.
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_SUBJECT, super.getString(R.string.email_subject));
            intent.putExtra(Intent.EXTRA_TEXT, presenter.getEmailBody());
            startActivity(Intent.createChooser(intent, super.getString(R.string.email)));
        } catch (Exception e) {
            Log.e(TAG, "sendEmailByEmailClient", e);
            showErrorDialog(R.string.error_no_email_client);
        }
    }

    private void showErrorDialog(int messageId) {
        // Same BaseActivity cast as the dialog methods above.
        BaseActivity activity = (BaseActivity) super.getActivity();
        activity.showErrorDialog(messageId);
    }
}
