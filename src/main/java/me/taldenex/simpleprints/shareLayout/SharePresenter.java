/*
 * Presenter behind the book share screen: it builds the book's share link, an email body
 * containing that link and the cover thumbnail URL, and it drives the Facebook share dialog. The
 * constructor null-checks every collaborator and then attaches itself to the view. start() must
 * run before sharing, because it reloads the book from the repository by primary key and registers
 * the dialog callback. Dialog outcomes arrive later through that callback, and every branch hides
 * the view's loading dialog.
 */
package me.taldenex.simpleprints.shareLayout;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.NonNull;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.google.common.base.Preconditions;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.data.repository.AnalyticsRepository;
import me.taldenex.simpleprints.data.repository.BooksRepository;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.Page;

public class SharePresenter implements ShareContract.Presenter {
    private final static String TAG = SharePresenter.class.getSimpleName();

    private Context context;
    private ShareContract.View view;
    private ShareDialog shareDialog;
    private CallbackManager callbackManager;
    private BooksRepository booksRepository;
    private AnalyticsRepository analyticsRepository;
    private Book book;

    public SharePresenter(@NonNull Context context,
                          @NonNull ShareContract.View view,
                          @NonNull ShareDialog shareDialog,
                          @NonNull CallbackManager callbackManager,
                          @NonNull BooksRepository booksRepository,
                          @NonNull AnalyticsRepository analyticsRepository,
                          @NonNull Book book) {
        // checkNotNull returns its argument, so each line both validates and stores. A null
        // argument throws NullPointerException with the given message before setPresenter runs, so
        // the view never receives a half-built presenter.
        this.context = Preconditions.checkNotNull(context, "context cannot be null!");
        this.view = Preconditions.checkNotNull(view, "view cannot be null!");
        this.book = Preconditions.checkNotNull(book, "book cannot be null!");
        this.shareDialog = Preconditions.checkNotNull(shareDialog, "shareDialog cannot be null!");
        this.callbackManager = Preconditions.checkNotNull(callbackManager, "callbackManager cannot be null!");
        this.booksRepository = Preconditions.checkNotNull(booksRepository, "booksRepository cannot be null!");
        this.analyticsRepository = Preconditions.checkNotNull(analyticsRepository, "analyticsRepository cannot be null!");

        // set presenter for the view
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        // Replaces the book the caller passed in with the repository's copy, found by its primary
        // key. Later link, name and page lookups then use the stored record.
        book = booksRepository.getBook(book.getPk());
        // The Facebook SDK routes dialog results through callbackManager, so the host must forward
        // its activity results to that manager for these callbacks to fire.
        registerCallback();
    }

    private void registerCallback() {
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {
                view.hideLoadingDialog();
                // On success the view gets a title and a message resource string to display.
                view.shareBookComplete(
                        context.getString(R.string.share_on_facebook),
                        context.getString(R.string.your_post_was_successful));
            }

            @Override
            public void onCancel() {
                view.hideLoadingDialog();
            }

            @Override
            public void onError(FacebookException exception) {
                // Errors are sent to the analytics crash report and logged. The user only sees the
                // loading dialog close, with no error message.
                analyticsRepository.sendCrashToFirebase(exception);
                view.hideLoadingDialog();
                Log.e(TAG, "registerCallback", exception);
            }
        });
    }

    @Override
    public String getEmailBody() {
        String sharedLinkOfBook = getSharedLinkOfBook();
        // The email_body resource must hold one format placeholder, which receives the share link.
        return String.format(context.getString(R.string.email_body), sharedLinkOfBook);
    }

    @Override
    public String getSharedLinkOfBook() {
        // %1$s is a positional specifier, so the book's shared key fills the path segment after
        // /book/. For example, key "abc" yields .../book/abc/?source=share_sheet&.
        return String.format("https://bookshare.example/book/%1$s/?source=share_sheet&", book.getSharedKey());
    }

    @Override
    public void showFacebookShareDialog() {
        String description = context.getString(R.string.facebook_share_description);
        // The post quotes the description text and links to the same URL used in the email body.
        ShareLinkContent shareLinkContent = new ShareLinkContent.Builder()
                .setQuote(description)
                .setContentUrl(Uri.parse(getSharedLinkOfBook()))
                .build();

        view.showFacebookShareDialog(shareDialog, shareLinkContent);

        // The analytics metadata formats the description text and the book name into the
        // event_alert_shown_meta_data template. The event is batched after the view has been asked
        // to show the dialog.
        String metaData = String.format(context.getString(R.string.event_alert_shown_meta_data), context.getString(R.string.facebook_share_description), book.getName());
        analyticsRepository.addEventToBatch(
                R.string.event_alert_shown,
                metaData);
    }

    @Override
    public String getCoverOfBookOnOrderScreen() {
        // The cover is the thumbnail of the available page at order 1. The method returns null
        // when the book has no pages or that page is missing, so callers must handle null.
        if (book != null && book.getPageCount() > 0) {
            Page page = book.getAvailablePageByOrder(1);
            if (page != null) {
                return page.getPreviewThumbnailUrl();
            }
        }
        return null;
    }
}
