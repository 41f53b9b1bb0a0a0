/*
 * Share screen for a book passed in the "book" extra, which is reloaded by pk through BookBusiness
 * before its cover is displayed. The user can share by email, through either of two controls that
 * launch the same chooser, or by posting a feed entry to Facebook. Both paths embed a link to the
 * book on the server, tagged with a source parameter naming the channel. Facebook sharing logs in
 * first when needed, shows a loading dialog while publishing, and ends with a success dialog. The
 * SimpleFacebook instance is fetched in onResume, and activity results are forwarded to it.
 */
package me.taldenex.simpleprints.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.sromku.simple.fb.Permission;
import com.sromku.simple.fb.SimpleFacebook;
import com.sromku.simple.fb.entities.Feed;
import com.sromku.simple.fb.listeners.OnLoginListener;
import com.sromku.simple.fb.listeners.OnPublishListener;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.LeftButtonNavBarActivity;
import me.taldenex.simpleprints.business.BookBusiness;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.util.ServerUtil;

/**
 * Share Activity.
 */
public class ShareActivity extends LeftButtonNavBarActivity {
    private Book mBook;

    //// UI component
    private ImageView mBookHardCoverImageView;
    private RelativeLayout mBookLayout;
    private Button mShareEmailButton, mShareFacebookButton;
    private TextView mSendToTestTextView;
    private SimpleFacebook mSimpleFacebook;

    private static final String TAG = ShareActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        initData();
        bindComponentViews();
        drawComponentView();
        setAllListeners();
    }

    private void bindComponentViews() {
        mRootView = (ViewGroup) findViewById(R.id.share_layout);
        mBookHardCoverImageView = (ImageView) findViewById(R.id.share_book_image);
        mBookLayout = (RelativeLayout) findViewById(R.id.share_book_layout);
        mShareEmailButton = (Button) findViewById(R.id.share_via_email);
        mShareFacebookButton = (Button) findViewById(R.id.share_on_facebook);
        mSendToTestTextView = (TextView) findViewById(R.id.share_email_to_test);
    }

    private void drawComponentView() {
        setLeftButtonTitle(getString(R.string.back));
        setTitleOfActionBar(getString(R.string.share));

        // An empty cover URL leaves the image view as it is.
        String previewUrl = BookBusiness.getCoverOfBookOnOrderScreen(mBook);
        if (!TextUtils.isEmpty(previewUrl)) {
            ImageLoader.getInstance().displayImage(previewUrl, mBookHardCoverImageView);
        }
        // Keeps the book layout drawn above its sibling views.
        mBookLayout.bringToFront();
    }

    private String getEmailBody() {
        String emailBody = getString(R.string.email_body);
        // The email_body resource takes the email-tagged link as its one format argument.
        return String.format(emailBody, getSharedLinkOfBook(true));
    }

    /**
     * Get shared link of book.
     * @param isEmail whether the link is shared by email, otherwise on Facebook
     * @return link with the book and source parameters.
     */
    private String getSharedLinkOfBook(boolean isEmail) {
        // The server base is joined to a template with positional slots for the book pk and the
        // source. For pk 42 the email variant becomes <server>/book/42/?source= followed by the
        // text of R.string.email.
        String sharedLink = ServerUtil.getInstance().getServerLink() + "/book/%1$s/?source=%2$s";
        if (isEmail) {
            sharedLink = String.format(sharedLink, mBook.getPk(), getString(R.string.email));
        } else {
            sharedLink = String.format(sharedLink, mBook.getPk(), getString(R.string.facebook));
        }
        return sharedLink;
    }

    private void initData() {
        mBook = (Book) getIntent().getSerializableExtra("book");
        // Only the pk of the extra is used, and the book shown is the copy loaded here.
        mBook = BookBusiness.getBookByPk(this, mBook.getPk());
    }

    private void loginToShareFeedToFacebook() {
        // Only a successful login continues to the post. Other outcomes are ignored and leave no
        // dialog open.
        mSimpleFacebook.login(new OnLoginListener() {
            @Override
            public void onLogin() {
                shareFeedToFacebook();
            }

            @Override
            public void onNotAcceptingPermissions(Permission.Type type) {

            }

            @Override
            public void onThinking() {

            }

            @Override
            public void onException(Throwable throwable) {

            }

            @Override
            public void onFail(String s) {

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
        // Lets SimpleFacebook complete a login that returns through an activity result.
        mSimpleFacebook.onActivityResult(this, requestCode, responseCode, intent);
        super.onActivityResult(requestCode, responseCode, intent);
    }


    @Override
    public void onResume() {
        super.onResume();

        // create facebook instance
        mSimpleFacebook = SimpleFacebook.getInstance(this);

    }

    private void onSharingBookComplete() {
        hideLoadingDialog();
        // Hides the dialog shown in onThinking, then reuses the error dialog with a title and
        // message to report success.
        showErrorDialog(getString(R.string.share_on_facebook), getString(R.string.your_post_was_successful));
    }

    private void setAllListeners() {
        /**
         * share email
         */
        setShareEmailListener();

        /**
         * send to test
         */

        setSendToTestListener();

        /**
         * share facebook
         */
        setShareFacebookListener();
    }

    private void sendEmailByEmailClient() {
        try {
            // No recipient is set, so the user picks one in the email app. The subject and a body
            // carrying the share link are prefilled.
            Intent i = new Intent(android.content.Intent.ACTION_SEND);
            i.setType("message/rfc822");
            i.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.email_subject));
            i.putExtra(Intent.EXTRA_TEXT, getEmailBody());
            startActivity(Intent.createChooser(i, getString(R.string.share_via_email)));
        } catch (Exception e) {
            Log.e(TAG, "sendEmailByEmailClient", e);
            showErrorDialog(R.string.error_no_email_client);
        }
    }

    private void setSendToTestListener() {
        // The test text view triggers the same email as the share button.
        mSendToTestTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmailByEmailClient();
            }
        });
    }

    private void setShareEmailListener() {
        mShareEmailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendEmailByEmailClient();
            }
        });
    }

    private void setShareFacebookListener() {
        mShareFacebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareBookToFacebook();
            }
        });
    }

    private void shareBookToFacebook() {
        if (mSimpleFacebook.isLogin()) {
            //If login, share feeds to facebook
            shareFeedToFacebook();
        } else {
            // If not, login and share feeds to facebook
            loginToShareFeedToFacebook();
        }
    }

    private void shareFeedToFacebook() {
        String link = getSharedLinkOfBook(false);
        Log.i(TAG, link);

        // The post carries the app name, the book name, a fixed description and the
        // Facebook-tagged link.
        Feed feed = new Feed.Builder()
                .setMessage(getString(R.string.app_name))
                .setName(mBook.getName())
                .setDescription(getString(R.string.facebook_share_description))
                .setLink(link)
                .build();

        // onThinking shows the loading dialog, and both completion and failure hide it. Only
        // completion adds the success dialog.
        mSimpleFacebook.publish(feed, true, new OnPublishListener() {
            @Override
            public void onComplete(String response) {
                onSharingBookComplete();
            }

            @Override
            public void onThinking() {
                showLoadingDialog(ShareActivity.this);
            }

            @Override
            public void onFail(String reason) {
                hideLoadingDialog();
            }
        });
    }
}
