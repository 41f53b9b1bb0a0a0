/*
 * Handles taps on the navigation drawer's list: it reads the tapped row's menu-name TextView tag,
 * closes the drawer, and matches the tag against localized menu strings to pick an action. Actions
 * open other screens through intents (the books archive, the albums screen for a newly created
 * book, and a web view for FAQ, legal and account deletion pages), show account details, or ask to
 * confirm logout. Account data comes from the AccountBusiness service looked up in
 * ServiceRegistry, and AnalyticsRepository records events and failures along the way.
 */
package me.taldenex.simpleprints.listener;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.AlbumsActivity;
import me.taldenex.simpleprints.activity.base.BaseActivity;
import me.taldenex.simpleprints.booksArchiveLayout.BooksArchiveLayoutActivity;
import me.taldenex.simpleprints.business.AccountBusiness;
import me.taldenex.simpleprints.data.repository.AnalyticsRepository;
import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.webViewLayout.WebViewActivity;

/**
 * Built per activity and drawer; initData runs in the constructor, so accountBusiness and
 * analyticsRepository are set before the first click arrives.
 */
public class HamburgerDrawerItemClickListener implements AdapterView.OnItemClickListener {

    private static final String TAG = "HamburgerDrawerItemClickListener";

    private BaseActivity baseActivity;
    private DrawerLayout hamburgerDrawerLayout;
    private AccountBusiness accountBusiness;
    private AnalyticsRepository analyticsRepository;

    public HamburgerDrawerItemClickListener(BaseActivity baseActivity, DrawerLayout hamburgerDrawerLayout) {
        this.baseActivity = baseActivity;
        this.hamburgerDrawerLayout = hamburgerDrawerLayout;
        initData();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null row view or a row without the menu-name TextView is ignored, and the drawer then
        // stays open, since closing happens only in selectItem.
        if (view != null) {
            TextView tvMenuItem = view.findViewById(R.id.hamburger_menu_item_name);
            if (tvMenuItem != null) {
                // The tag, not the visible text, picks the action, so each row's tag has to equal
                // one of the string resources compared in selectItem.
                selectItem(tvMenuItem.getTag().toString());
            }
        }
    }

    private void initData() {
        // Looked up by key and cast; an object of another type under AccountBusiness.TAG would
        // throw ClassCastException here.
        accountBusiness = (AccountBusiness) ServiceRegistry.getService(AccountBusiness.TAG);
        analyticsRepository = Injection.provideAnalyticsRepository(baseActivity);
    }

    private void selectItem(String tag) {
        // The drawer closes first for every tag, so an unmatched tag only closes the drawer and
        // does nothing else.
        hamburgerDrawerLayout.closeDrawer(Gravity.LEFT);

        if (tag.equals(baseActivity.getString(R.string.create_a_new_book))) {
            createNewBook();
        } else if (tag.equals(baseActivity.getString(R.string.all_my_photobooks))) {
            showAllMyBooks();
        } else if (tag.equals(baseActivity.getString(R.string.faq))) {
            showFrequentlyAskedQuestions();
        } else if (tag.equals(baseActivity.getString(R.string.help))) {
            showBeaconScreen();
        } else if (tag.equals(baseActivity.getString(R.string.legal_and_privacy))) {
            showLegalAndPrivacy();
        } else if (tag.equals(baseActivity.getString(R.string.account_details))) {
            showAccountDetailsDialog();
        } else if (tag.equals(baseActivity.getString(R.string.request_account_deletion))) {
            showDeleteAccountPage();
        } else if (tag.equals(baseActivity.getString(R.string.logout))) {
            logout();
        }
    }

    private void showAllMyBooks() {
        Intent intent = new Intent(baseActivity, BooksArchiveLayoutActivity.class);
        baseActivity.startActivity(intent);
    }

    private void createNewBook() {
        // The book name is the book_name format string filled with the account's name.
        Account account = accountBusiness.getAccount();
        String bookName = String.format(baseActivity.getString(R.string.book_name), account.getName());
        OnCreateBookListener onCreateBookListener = new OnCreateBookListener() {
            @Override
            public void onSuccess(Book data) {
                Intent showBookIntent = new Intent(baseActivity, AlbumsActivity.class);
                // The new book is passed both as the object and by its pk, with flags marking it
                // as new and asking for the done button.
                showBookIntent.putExtra("book", data);
                showBookIntent.putExtra("book_pk", data.getPk());
                showBookIntent.putExtra("is_show_done_button", true);
                showBookIntent.putExtra("is_new_book", true);
                baseActivity.startActivity(showBookIntent);
            }

            @Override
            public void onFailed(Throwable throwable) {
                // A failed creation is reported to Firebase through the analytics repository
                // before a short toast tells the user.
                analyticsRepository.sendCrashToFirebase(throwable);
                showToastError(R.string.create_a_new_book_failed);
            }
        };
        Injection.provideBooksRepository(baseActivity.getApplicationContext())
                .createBook(bookName, onCreateBookListener);
        // Sent after createBook returns, independent of which callback fires, so the event is
        // recorded whether creation later succeeds or fails.
        analyticsRepository.sendCreateNewProjectEvent();
    }

    private void showBeaconScreen() {
    }

    private void showFrequentlyAskedQuestions() {
        String faqWebsiteLabel = baseActivity.getString(R.string.faq);
        String faqLink = baseActivity.getString(R.string.faq_link);
        showWebView(faqWebsiteLabel, faqLink);
    }

    private void showDeleteAccountPage() {
        String userId = accountBusiness.getAccount().getPk();
        String deleteAccountLinkTemplate = baseActivity.getString(R.string.account_deletion_link);
        // Plain concatenation with no separator added: for a pk of "42" the link is the template
        // text followed directly by 42.
        String deleteAccountLink = deleteAccountLinkTemplate + userId;
        String websiteLabel = baseActivity.getString(R.string.account_deletion);
        showWebView(websiteLabel, deleteAccountLink);
    }

    private void showLegalAndPrivacy() {
        String faqWebsiteLabel = baseActivity.getString(R.string.legal_and_privacy);
        String faqLink = baseActivity.getString(R.string.legal_and_privacy_link);
        showWebView(faqWebsiteLabel, faqLink);
    }

    private void logout() {
        // accountBusiness.logout runs only inside the click callback handed to showConfirmDialog,
        // not when this method runs.
        baseActivity.showConfirmDialog(
                baseActivity.getString(R.string.logout_title),
                baseActivity.getString(R.string.logout_message),
                (dialog, which) -> accountBusiness.logout(baseActivity));
    }

    private void showWebView(String actionBarTitle, String link) {
        Intent showWebViewActivityIntent = new Intent(baseActivity, WebViewActivity.class);
        // The extras keys are string literals, so the web view screen has to read exactly these
        // spellings.
        showWebViewActivityIntent.putExtra("TITLE_OF_ACTION_BAR", actionBarTitle);
        showWebViewActivityIntent.putExtra("CONTENT_LINK_OF_WEB_VIEW", link);
        baseActivity.startActivity(showWebViewActivityIntent);

        // The metadata is the event_web_view_arrived_meta_data format with the link inserted,
        // added to the analytics batch under event_web_view_arrived.
        String metaData = String.format(
                baseActivity.getString(R.string.event_web_view_arrived_meta_data), link);
        analyticsRepository.addEventToBatch(R.string.event_web_view_arrived, metaData);
    }

    private void showAccountDetailsDialog() {
        Account account = accountBusiness.getAccount();
        String title = baseActivity.getString(R.string.email);
        String content = account.getEmail();
        // TextUtils.isEmpty is true for null as well as an empty string, so an account with no
        // email shows its Facebook id under the facebook_id title instead.
        if (TextUtils.isEmpty(content)) {
            title = baseActivity.getString(R.string.facebook_id);
            content = account.getFacebookId();
        }
        // Reuses the error dialog to display the value, with an OK button.
        baseActivity.showErrorDialog(
                title, content, baseActivity.getString(R.string.ok), true);
    }

    private void showToastError(int messageId) {
        // messageId is a string resource id, resolved through baseActivity before the toast is
        // built.
        Toast.makeText(baseActivity,
                baseActivity.getString(messageId),
                Toast.LENGTH_SHORT)
                .show();
    }
}
