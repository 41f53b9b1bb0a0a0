package me.taldenex.simpleprints.task;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import java.util.List;

import me.taldenex.simpleprints.bookLayout.BookLayoutActivity;
import me.taldenex.simpleprints.booksArchiveLayout.BooksArchiveLayoutActivity;
import me.taldenex.simpleprints.business.AccountBusiness;
import me.taldenex.simpleprints.data.repository.AnalyticsRepository;
import me.taldenex.simpleprints.data.repository.BooksRepository;
import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.listener.OnPaginatedRequestListener;
import me.taldenex.simpleprints.network.volley.SimplePrintsVolley;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.splashLayout.SplashActivity;

/**
 * Runs once the account is stored after any sign-in. Repositories built before it are dropped so
 * they pick up the account; the analytics session and features are started for it. A new member
 * (no posts, no orders) goes straight into the book the server made for them, anyone else to the
 * books archive.
 */
public class LoginCompleteTask extends AsyncTask<Void, Void, Account> {
    private static final String TAG = LoginCompleteTask.class.getSimpleName();

    private final SplashActivity activity;
    private final String method;

    /**
     * @param method the localized name of the sign-in route, sent with the sign-up event
     */
    public LoginCompleteTask(SplashActivity activity, String method) {
        this.activity = activity;
        this.method = method;
    }

    @Override
    protected Account doInBackground(Void... params) {
        Injection.destroyInstances();
        return ((AccountBusiness) ServiceRegistry.getService(AccountBusiness.TAG)).getAccount();
    }

    @Override
    protected void onPostExecute(Account account) {
        Context context = activity.getApplicationContext();
        AnalyticsRepository analyticsRepository = Injection.provideAnalyticsRepository(context);
        analyticsRepository.createAnalyticsSession();
        Injection.provideFeaturesRepository(context, SimplePrintsVolley.getInstance(context)).refreshFeatures();

        if (account.getPostCount() <= 0 && account.getOrderCount() <= 0) {
            analyticsRepository.sendFirebaseSignUpEvent(account.getPk(), method);
            openDefaultBook(Injection.provideBooksRepository(context));
        } else {
            analyticsRepository.sendFirebaseLogInEvent(account.getPk());
            openScreen(new Intent(activity, BooksArchiveLayoutActivity.class));
        }
    }

    /**
     * The member's newest book is their default book. It is stored on the device, where the book
     * screen reads it; without one the archive opens.
     */
    private void openDefaultBook(final BooksRepository booksRepository) {
        booksRepository.getFirstPageOfBookList(new OnPaginatedRequestListener() {
            @Override
            public void onSuccess(List<Book> books, int totalAvailablePages) {
                if (books == null || books.isEmpty()) {
                    openScreen(new Intent(activity, BooksArchiveLayoutActivity.class));
                    return;
                }
                Book book = booksRepository.sortListOfBooks(books).get(0);
                booksRepository.createLocalBook(book);
                // The account the book screen reads is given it, so a new member sees the tutorial.
                Injection.provideAccountRepository(activity.getApplicationContext()).getAccount().setDefaultBook(book);
                Intent intent = new Intent(activity, BookLayoutActivity.class);
                intent.putExtra("book_pk", book.getPk());
                openScreen(intent);
            }

            @Override
            public void onFailed(Throwable throwable) {
                Log.e(TAG, "getFirstPageOfBookList", throwable);
                openScreen(new Intent(activity, BooksArchiveLayoutActivity.class));
            }
        });
    }

    private void openScreen(Intent intent) {
        activity.hideLoadingDialog();
        activity.startActivity(intent);
        activity.finish();
    }
}
