/*
 * Routing view of the start screen. Apart from an error dialog it has no UI logic of its own: each
 * resume starts the presenter, and the launch methods turn the presenter's choice into an explicit
 * Intent. Before every launch the presenter destroys the account and books repository instances.
 * The target activity is then started and the host finished on the UI thread. One instance is
 * shared through a weak reference.
 */
package me.taldenex.simpleprints.mainLayout;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;

import butterknife.ButterKnife;

import com.google.common.base.Preconditions;

import java.lang.ref.WeakReference;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.bookLayout.BookLayoutActivity;
import me.taldenex.simpleprints.bookTypeLayout.BookTypeContract;
import me.taldenex.simpleprints.booksArchiveLayout.BooksArchiveLayoutActivity;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.splashLayout.SplashActivity;

public class MainFragment extends Fragment implements MainContract.View {

    private static final String TAG = BookTypeContract.class.getSimpleName();

    private MainContract.Presenter presenter;

    /**
     * Weak, so the cached fragment can be collected; getInstance then creates a fresh one.
     */
    private static WeakReference<MainFragment> INSTANCE;

    public static MainFragment getInstance() {
        MainFragment instance = INSTANCE == null ? null : INSTANCE.get();
        if (instance == null) {
            instance = new MainFragment();
            INSTANCE = new WeakReference<>(instance);
        }
        return instance;
    }

    @Override
    public android.view.View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        final android.view.View view = inflater.inflate(R.layout.fragment_main, container, false);
        ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // setPresenter must have run before the first resume. Every resume triggers a new config
        // fetch and routing decision.
        this.presenter.start();
    }

    /**
     * BaseView methods
     ********************************************************************************/
    @Override
    public void setPresenter(final MainContract.Presenter presenter) {
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    /**
     * MainContract.View methods
     ********************************************************************************/
    @Override
    public void showInternetError() {
        // The dialog can be requested after the fragment has detached; with no activity there is
        // no context to build it in.
        if (super.getActivity() == null) {
            return;
        }

        final AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(super.getActivity(), R.style.AlertDialog));
        builder.setTitle(super.getActivity().getString(R.string.app_name));
        // The dialog cannot be cancelled, so back presses and outside taps leave it open; only the
        // dismiss button closes it.
        builder.setMessage(super.getActivity().getString(R.string.error_network_exception_general))
                .setCancelable(false)
                .setPositiveButton(super.getString(R.string.dismiss), (dialog, id) -> dialog.cancel());
        final AlertDialog dialog = builder.create();
        // new Handler() binds to the calling thread's looper, so showing is deferred to a later
        // message on that thread.
        new Handler().post(() -> dialog.show());
    }

    @Override
    public void launchBookEditor(final Book lastViewedBook) {
        final Intent intent = new Intent(super.getActivity(), BookLayoutActivity.class);
        // Only the value of getPk travels in the intent, under the key book_pk, not the Book
        // itself.
        intent.putExtra("book_pk", lastViewedBook.getPk());
        this.startNewActivity(intent);
    }

    @Override
    public void launchMyBooks() {
        final Intent intent = new Intent(super.getActivity(), BooksArchiveLayoutActivity.class);
        this.startNewActivity(intent);
    }

    @Override
    public void launchSplash() {
        final Intent intent = new Intent(super.getActivity(), SplashActivity.class);
        this.startNewActivity(intent);
    }

    private void startNewActivity(final Intent intent) {
        // destroyRepositories runs immediately on the calling thread, while starting the new
        // activity and finishing this one are posted to the UI thread.
        this.presenter.destroyRepositories();
        super.getActivity().runOnUiThread(() -> {
            startActivity(intent);
            // Finishing the host removes the start screen, so going back from the new screen does
            // not return here.
            getActivity().finish();
        });
    }
}
