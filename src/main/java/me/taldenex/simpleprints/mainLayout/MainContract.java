/*
 * Start screen contract. The presenter fetches remote config and releases repositories. The view
 * reports a network error or opens the editor, book list or splash.
 */
package me.taldenex.simpleprints.mainLayout;

import me.taldenex.simpleprints.BasePresenter;
import me.taldenex.simpleprints.BaseView;
import me.taldenex.simpleprints.database.table.Book;

public interface MainContract {
    interface View extends BaseView<Presenter> {

        void showInternetError();

        void launchBookEditor(Book book);

        void launchMyBooks();

        void launchSplash();
    }

    interface Presenter extends BasePresenter {

        void getFirebaseConfig();

        void destroyRepositories();
    }
}
