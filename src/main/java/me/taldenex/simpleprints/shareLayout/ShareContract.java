/*
 * Defines the two sides of the share screen. The presenter supplies the cover URL, the share link
 * and the email body, and starts the Facebook share. The view shows and hides loading, reports
 * completion as a titled message, and closes the screen.
 */
package me.taldenex.simpleprints.shareLayout;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;

import me.taldenex.simpleprints.BasePresenter;
import me.taldenex.simpleprints.BaseView;

public interface ShareContract {
    interface Presenter extends BasePresenter {
        void showFacebookShareDialog();

        String getCoverOfBookOnOrderScreen();

        String getSharedLinkOfBook();

        String getEmailBody();
    }

    interface View extends BaseView<Presenter> {
        void showLoadingDialog();

        void hideLoadingDialog();

        void shareBookComplete(String title, String message);

        void finish();

        void showFacebookShareDialog(final ShareDialog shareDialog, final ShareLinkContent linkContent);
    }
}
