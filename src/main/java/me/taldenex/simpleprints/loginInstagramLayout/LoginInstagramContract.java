/*
 * Defines both sides of the login screen. The view shows or hides loading, loads a URL and closes.
 * The presenter judges each URL the web view tries to open.
 */
package me.taldenex.simpleprints.loginInstagramLayout;

import me.taldenex.simpleprints.BasePresenter;
import me.taldenex.simpleprints.BaseView;

public interface LoginInstagramContract {

    interface View extends BaseView<Presenter> {

        void showLoadingDialog();

        void hideLoadingDialog();

        void openUrlToGetCode(String url);

        void finish();
    }


    interface Presenter extends BasePresenter {

        boolean proceedCallbackUrl(final String url);
    }
}
