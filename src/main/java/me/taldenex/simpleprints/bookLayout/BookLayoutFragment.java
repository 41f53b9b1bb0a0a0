/*
 * Shows a book's pages as a two-column grid, or a tutorial grid when the book has no content, and
 * acts as the passive view of a BookLayoutContract presenter. User gestures go to the presenter:
 * pull-to-refresh, the add-photos and book-type buttons, the popup menus and drag events. The
 * presenter answers by calling the display, draw, reload and row or page update methods with the
 * new page list. The page grid is two stacked RecyclerViews: foreground scrolling is copied onto
 * the background list, and drag positions are resolved against the background list. setPresenter
 * must run before onResume, and displayBookContentLayout must run before the row and reload
 * methods, because they use the presenter and the layout managers.
 */
package me.taldenex.simpleprints.bookLayout;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.common.base.Preconditions;

import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.AlbumsActivity;
import me.taldenex.simpleprints.activity.CoverPhotoCaptionActivity;
import me.taldenex.simpleprints.activity.PageEditorActivity;
import me.taldenex.simpleprints.activity.base.BaseActivity;
import me.taldenex.simpleprints.bookPreviewLayout.BookPreviewActivity;
import me.taldenex.simpleprints.bookTypeLayout.BookTypeActivity;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.listener.OnDedicationDialogChangeListener;
import me.taldenex.simpleprints.shareLayout.ShareActivity;
import me.taldenex.simpleprints.util.PopupUtil;
import me.taldenex.simpleprints.widget.HamburgerListMenu;
import me.taldenex.simpleprints.widget.MyGridLayoutManager;
import me.taldenex.simpleprints.widget.OnSingleClickListener;
import me.taldenex.simpleprints.widget.dialog.DedicationDialog;

/**
 * Implements the contract's View and is also the swipe-refresh listener, so a pull gesture arrives
 * in onRefresh and goes straight to the presenter.
 */
public class BookLayoutFragment extends Fragment implements BookLayoutContract.View, SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = "BookLayoutFragment";
    /**
     * The view fields below are filled by ButterKnife.bind in onCreateView and stay null until
     * then. That is why the draw methods guard against null lists.
     */
    @BindView(R.id.fragment_book_layout_book_content)
    protected CoordinatorLayout bookContentLayout;
    @BindView(R.id.fragment_book_layout_swipe_refresh_layout)
    protected SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.fragment_book_layout_recycler_view_background)
    protected RecyclerView backgroundRecyclerView;
    @BindView(R.id.fragment_book_layout_recycler_view_pages)
    protected RecyclerView foregroundRecyclerView;
    @BindView(R.id.fragment_book_layout_add_photos)
    protected LinearLayout addPhotosButton;
    @BindView(R.id.fragment_book_layout_tutorial)
    protected RelativeLayout tutorialLayout;
    @BindView(R.id.fragment_book_layout_recycler_view_tutorial)
    protected RecyclerView tutorialRecyclerView;
    @BindView(R.id.fragment_book_layout_select_book_type)
    protected FloatingActionButton selectBookTypeButton;
    @BindView(R.id.hamburger_drawer_layout)
    protected DrawerLayout hamburgerDrawerLayout;
    @BindView(R.id.hamburger_menu_left_drawer)
    protected ListView hamburgerDrawerList;
    @BindView(R.id.hamburger_icon)
    protected ImageView hamburgerIcon;
    @BindView(R.id.more_options_for_book)
    protected ImageView moreOptions;
    @BindView(R.id.toolbar)
    protected Toolbar toolbar;

    /**
     * Both book-list managers are created lazily by initBackgroundLayout and initForegroundLayout
     * and kept across redraws. clearView nulls them so the next display builds fresh ones.
     */
    private GridLayoutManager foregroundLayoutManager;
    private GridLayoutManager backgroundLayoutManager;
    private MyGridLayoutManager tutorialLayoutManager;

    /**
     * Adapters are built on the first draw call and reloaded in place afterwards. Setting them to
     * null through clearView makes the next draw call build new ones.
     */
    private BookEditorRecyclerViewAdapter foregroundAdapter;
    private BookEditorBackgroundRecyclerViewAdapter backgroundAdapter;
    private BookEditorTutorialRecyclerViewAdapter tutorialAdapter;

    /**
     * Injected through setPresenter and dereferenced without a check in onResume and most
     * callbacks.
     */
    private BookLayoutContract.Presenter presenter;
    private HamburgerListMenu hamburgerListMenu;

    public static BookLayoutFragment newInstance() {
        return new BookLayoutFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with attachToRoot false because the fragment manager attaches the returned view
        // to the container.
        View view = inflater.inflate(R.layout.fragment_book_layout, container, false);
        // Binding must come before the setup calls below, since each of them touches a bound view.
        ButterKnife.bind(this, view);
        setUpHamburgerMenu();
        setupSwipeRefreshLayout();
        addPhotosButtonOnClicked();
        selectBookTypeButtonOnClicked();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every return to the screen, so the drawer menu is refreshed and presenter.start
        // decides again whether to show the tutorial or the book content.
        hamburgerListMenu.updateHamburgerListMenu();
        presenter.start();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Guarded because the fragment can be destroyed before a presenter was ever injected.
        if (presenter != null) {
            presenter.stopTimer();
        }
    }

    @Override
    public void setPresenter(BookLayoutContract.Presenter presenter) {
        // checkNotNull throws on a null argument, so this path never leaves the field null.
        this.presenter = Preconditions.checkNotNull(presenter);
    }

    @Override
    public void displayTutorialLayout() {
        // Swaps the screen into tutorial mode: the book content is hidden, refresh is turned off,
        // and the toolbar icons stop taking clicks and show their gray images.
        // displayBookContentLayout undoes each of these steps.
        bookContentLayout.setVisibility(View.GONE);
        tutorialLayout.setVisibility(View.VISIBLE);
        swipeRefreshLayout.setEnabled(false);
        hamburgerIcon.setClickable(false);
        moreOptions.setClickable(false);
        hamburgerIcon.setImageResource(R.drawable.ic_menu_gray);
        moreOptions.setImageResource(R.drawable.ic_more_vert_gray);
        // The tutorial manager must exist before drawTutorialLayoutRecyclerView attaches it to the
        // list.
        initTutorialLayout();
        drawTutorialLayoutRecyclerView();
    }

    @Override
    public void displayBookContentLayout(int numberOfPages) {
        bookContentLayout.setVisibility(View.VISIBLE);
        tutorialLayout.setVisibility(View.GONE);
        swipeRefreshLayout.setEnabled(true);
        hamburgerIcon.setClickable(true);
        moreOptions.setClickable(true);
        hamburgerIcon.setImageResource(R.drawable.ic_menu_black_24dp);
        moreOptions.setImageResource(R.drawable.ic_more_vert_black_24dp);
        // Creates or reuses both grid managers and sizes their span lookups to numberOfPages, so
        // the first and last positions fill a whole row.
        initBookContentLayout(numberOfPages);
    }

    /**<---------------- OVERRIDE METHODS FOR INTERFACE -----------------------> **/
    @Override
    public void onRefresh() {
        presenter.refresh();
    }

    @Override
    public void goToImagesPickerScreenToAddPhotos(Book book, int startPosition) {
        // The book is identified by its primary key, and selected_position tells the picker where
        // new photos start.
        Intent intent = new Intent(getActivity(), AlbumsActivity.class);
        intent.putExtra("book_pk", book.getPk());
        intent.putExtra("is_show_done_button", true);
        intent.putExtra("selected_position", startPosition);
        FragmentActivity activity = getActivity();
        if (activity != null) {
            // Started from the host activity rather than the fragment, so the result is delivered
            // to the activity's onActivityResult.
            activity.startActivityForResult(intent, 10000);
        }
    }

    @Override
    public void goToPageEditorScreen(Book book, long selectedPageId) {
        Intent intent = new Intent(getActivity(), PageEditorActivity.class);
        intent.putExtra("book_pk", book.getPk());
        intent.putExtra("SELECTED_PAGE_ID", selectedPageId);
        // Same as the photo picker: the activity receives the result for this request code.
        getActivity().startActivityForResult(intent, 10010);
    }

    @Override
    public void setRefreshing(boolean isRefreshing) {
        swipeRefreshLayout.setRefreshing(isRefreshing);
    }

    @Override
    public boolean isHiddenBookContentLayout() {
        // Returns true for both GONE and INVISIBLE, not only for the GONE state set by
        // displayTutorialLayout.
        return bookContentLayout.getVisibility() != View.VISIBLE;
    }

    @Override
    public void drawBackgroundLayoutRecyclerView(List<Page> pages, int addedPages) {
        // Skipped when the view has not been bound yet.
        if (backgroundRecyclerView != null) {
            // On the first draw the pool is cleared so holders bound for earlier content are not
            // reused, and a new adapter is attached. Later draws only reload the existing adapter
            // with the page list and added-page count.
            if (backgroundAdapter == null) {
                backgroundRecyclerView.getRecycledViewPool().clear();
                backgroundAdapter = new BookEditorBackgroundRecyclerViewAdapter(pages);
                backgroundAdapter.setPresenter(presenter);
                backgroundRecyclerView.setAdapter(backgroundAdapter);
            } else {
                backgroundAdapter.reloadBook(pages, addedPages);
            }
            // The manager is reapplied on every draw, so it takes whatever instance
            // initBackgroundLayout last produced.
            backgroundRecyclerView.setLayoutManager(backgroundLayoutManager);
        }
    }

    @Override
    public void drawForegroundLayoutRecyclerView(String dedication, List<Page> pages) {
        if (foregroundRecyclerView != null) {
            if (foregroundAdapter == null) {
                foregroundRecyclerView.getRecycledViewPool().clear();
                foregroundAdapter = new BookEditorRecyclerViewAdapter(getActivity(), dedication, pages);
                foregroundAdapter.setPresenter(presenter);
                foregroundRecyclerView.setAdapter(foregroundAdapter);
            } else {
                foregroundAdapter.reloadBook(dedication, pages);
            }
            // The presenter is set on the adapter in both branches, so a reloaded adapter also
            // talks to the current presenter.
            foregroundAdapter.setPresenter(presenter);
            foregroundRecyclerView.setLayoutManager(foregroundLayoutManager);
            foregroundRecyclerView.setHasFixedSize(true);
            // A new drag listener replaces the previous one on every draw, so drag handling always
            // goes through SimpleOnDragListener.
            foregroundRecyclerView.setOnDragListener(new SimpleOnDragListener());
        }
    }

    @Override
    public void reloadBookLayout(List<Page> pages, String dedication) {
        // Span lookups are rebuilt before the reload because the back-cover position depends on
        // the list size. With 10 pages, positions 0 and 9 span both columns.
        setupSpanSizeLookup(backgroundLayoutManager, pages.size());
        setupSpanSizeLookup(foregroundLayoutManager, pages.size());
        foregroundAdapter.reloadBook(dedication, pages);
        backgroundAdapter.reloadBook(pages, 0);
        if (getActivity() != null) {
            // Posted to the UI thread so the presenter may call this from any thread. Pools are
            // cleared before notifyDataSetChanged so no pooled holder laid out for the old size is
            // rebound.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    backgroundRecyclerView.getRecycledViewPool().clear();
                    foregroundRecyclerView.getRecycledViewPool().clear();
                    backgroundAdapter.notifyDataSetChanged();
                    foregroundAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    @Override
    public void showDialogToRemovePage(final Page page) {
        ((BaseActivity) getActivity()).showConfirmDialog(getString(R.string.remove_page),
                getString(R.string.remove_page_message), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Remove photo.
                        presenter.removePage(page);
                    }
                }, null, getString(R.string.remove), getString(R.string.cancel), true);
    }

    @Override
    public void showCoverPageMenu(Book book, ImageView pageImageView, Page page, String photoCaption) {
        // Without an anchor image no menu is shown.
        if (pageImageView != null) {
            final PopupMenu menu = new PopupMenu(getActivity(), pageImageView);
            menu.getMenuInflater().inflate(R.menu.book_editor_cover_page_actions, menu.getMenu());
            // The caption item's title is replaced by the supplied caption text.
            menu.getMenu().findItem(R.id.menu_add_photo_caption).setTitle(photoCaption);
            // PopupMenu hides item icons by default, so PopupUtil is asked to force them visible.
            PopupUtil.setForceShowIcon(menu);
            menu.setOnMenuItemClickListener(getCoverPageOnClickMenu(book, page));
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    menu.show();
                }
            });
        }
    }

    @Override
    public void showTapToRetryMenu(ImageView pageImageView, final Page page) {
        if (pageImageView != null) {
            final PopupMenu menu = new PopupMenu(getActivity(), pageImageView);
            menu.getMenuInflater().inflate(R.menu.book_editor_tap_to_retry_actions, menu.getMenu());
            PopupUtil.setForceShowIcon(menu);
            menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    // Handled items return true to consume the click. Any other id falls through
                    // to false.
                    switch (item.getItemId()) {
                        case R.id.menu_remove_photo:
                            presenter.removePage(page);
                            return true;
                        case R.id.menu_retry:
                            presenter.retryPage(page);
                            return true;
                    }
                    return false;
                }
            });
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    menu.show();
                }
            });
        }
    }

    @Override
    public void showNotificationWhenRemovingPages() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), getString(R.string.remove_pages_notification), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void showNotificationWhenRemovingDeletingPage() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(getActivity(), getString(R.string.remove_deleting_page_notification), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void removeEmptyPage(final int position, final List<Page> pages, final boolean isRemoving, final int addedPages) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The foreground adapter gets an incremental removal. The background adapter is
                // reloaded with the whole list and fully redrawn after the span lookups match the
                // new size.
                foregroundAdapter.removeEmptyPage(position, pages, isRemoving, addedPages);
                setupSpanSizeLookup(backgroundLayoutManager, pages.size());
                setupSpanSizeLookup(foregroundLayoutManager, pages.size());
                backgroundAdapter.reloadBook(pages, addedPages);
                backgroundRecyclerView.getRecycledViewPool().clear();
                backgroundAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void showDedicationDialog(Book book) {
        if (getActivity() != null) {
            // The dialog reports an edited dedication through the listener, and the presenter
            // stores the new text.
            new DedicationDialog(getActivity(), book, new OnDedicationDialogChangeListener() {
                @Override
                public void onBookChangeDedication(String newDedication) {
                    presenter.changeDedicationText(newDedication);
                }
            });
        }
    }

    @Override
    public void showLoadingDialog() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.showLoadingDialog(activity);
        }
    }

    @Override
    public void hideLoadingDialog() {
        BaseActivity activity = (BaseActivity) getActivity();
        if (activity != null) {
            activity.hideLoadingDialog();
        }
    }

    @Override
    public void changeDedication(final String dedication) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the foreground adapter shows the dedication, so the background list is left
                // untouched.
                foregroundAdapter.changeBookName(dedication);
            }
        });
    }

    @Override
    public void addNewRow(final List<Page> pages, final int addedPages) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Lookups are updated before addRow so the new last position is laid out as the
                // full-width back cover.
                setupSpanSizeLookup(backgroundLayoutManager, pages.size());
                setupSpanSizeLookup(foregroundLayoutManager, pages.size());
                foregroundAdapter.addRow(pages);
                backgroundAdapter.reloadBook(pages, addedPages);
                backgroundRecyclerView.getRecycledViewPool().clear();
                backgroundAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void removeRow(final List<Page> pages, final int addedPages) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                foregroundAdapter.removeRow(pages);
                setupSpanSizeLookup(backgroundLayoutManager, pages.size());
                setupSpanSizeLookup(foregroundLayoutManager, pages.size());
                backgroundAdapter.reloadBook(pages, addedPages);
                backgroundRecyclerView.getRecycledViewPool().clear();
                backgroundAdapter.notifyDataSetChanged();
                // Both lists scroll to the last position so they stay aligned after shrinking.
                // With 12 pages, both scroll to position 11.
                foregroundRecyclerView.scrollToPosition(pages.size() - 1);
                backgroundRecyclerView.scrollToPosition(pages.size() - 1);
            }
        });
    }

    @Override
    public void clearView() {
        Log.i(TAG, "clearView");
        // Dropping the adapters and managers forces the next draw and display calls to build new
        // ones, because each of them checks for null first.
        this.foregroundAdapter = null;
        this.backgroundAdapter = null;
        this.foregroundLayoutManager = null;
        this.backgroundLayoutManager = null;
    }

    @Override
    public void addNewEmptyPage(final int position, final List<Page> pages, final int addedPages, final boolean isRemoving) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Same order as addNewRow: span sizes first, then the foreground insert at
                // position, then a full background redraw.
                setupSpanSizeLookup(backgroundLayoutManager, pages.size());
                setupSpanSizeLookup(foregroundLayoutManager, pages.size());
                foregroundAdapter.addNewPage(position, pages, isRemoving, addedPages);
                backgroundAdapter.reloadBook(pages, addedPages);
                backgroundRecyclerView.getRecycledViewPool().clear();
                backgroundAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void movePage(final List<Page> pages, final int toPosition, final int addedPages) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // After the foreground move the background is rebuilt from the reordered list, and
                // the adapter is told to make its current image view visible again.
                foregroundAdapter.moveItem(pages, toPosition, toPosition);
                backgroundAdapter.reloadBook(pages, addedPages);
                backgroundRecyclerView.getRecycledViewPool().clear();
                backgroundAdapter.notifyDataSetChanged();
                foregroundAdapter.setCurrentImageViewToVisible();
            }
        });
    }

    @Override
    public void setCurrentDragPositionToAdapter(int targetPosition) {
        // Called directly rather than posted, so it updates the adapter on the caller's thread.
        foregroundAdapter.setCurrentPosition(targetPosition);
    }

    @Override
    public void moveImageToAnotherPage(final List<Page> pages, final int currentPosition, final int targetPosition, final int addedPages) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Equal positions mean nothing moved, and only the scroll alignment below is
                // checked.
                if (currentPosition != targetPosition) {
                    foregroundAdapter.moveItem(pages, currentPosition, targetPosition);
                    backgroundAdapter.reloadBook(pages, addedPages);
                    backgroundRecyclerView.getRecycledViewPool().clear();
                    backgroundAdapter.notifyDataSetChanged();
                }
                // The background list follows the foreground only through scrollBy deltas, so the
                // two offsets can drift apart. A difference of any size triggers re-alignment.
                int foregroundPadding = foregroundRecyclerView.computeVerticalScrollOffset();
                int backgroundPadding = backgroundRecyclerView.computeVerticalScrollOffset();
                // Re-align both lists when their scroll offsets differ.
                if (foregroundPadding - backgroundPadding  != 0) {
                    scrollToFirstVisibleItem();
                }
            }
        });
    }

    @Override
    public void smoothScrollBookLayout(final int dx, final int dy) {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Only the foreground is scrolled. The scroll listener passes the same deltas on
                // to the background list.
                foregroundRecyclerView.smoothScrollBy(dx, dy);
            }
        });
    }

    @Override
    public void scrollToFirstVisibleItem() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The position is read from the background manager and applied to both lists, so
                // they end at the same item.
                int foregroundPosition = backgroundLayoutManager.findFirstVisibleItemPosition();
                foregroundRecyclerView.scrollToPosition(foregroundPosition);
                backgroundRecyclerView.scrollToPosition(foregroundPosition);
            }
        });
    }

    @Override
    public void showMissingCoverDialog() {
        // The cast requires this fragment to be hosted by BookLayoutActivity.
        BookLayoutActivity activity = (BookLayoutActivity) getActivity();
        activity.showErrorDialog(getString(R.string.simpleprints), getString(R.string.add_cover));
    }

    @Override
    public void showCoverCustomizationDialog(final Book book) {
        BookLayoutActivity activity = (BookLayoutActivity) getActivity();
        // The positive button opens the cover caption editor. The negative button records that the
        // custom-text prompt has been seen, then opens the book type screen.
        activity.showConfirmDialog(getString(R.string.app_name), getString(R.string.cover_caption_dialog),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        goToEditCoverPhotoCaptionScreen(book);
                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        presenter.updateBookWithHasSeenCustomText(true);
                        goToSelectBookTypeScreen(book);
                    }
                }, true);
    }
    /**<---------------- END OVERRIDE METHODS FOR INTERFACE -----------------------> **/

    /**<---------------- ON CLICK LISTENER -----------------------> **/
    @OnClick(R.id.hamburger_icon)
    protected void hamburgerIconOnClick() {
        // Opens the drawer that setUpHamburgerMenu filled with HamburgerListMenu entries.
        hamburgerDrawerLayout.openDrawer(Gravity.LEFT);
    }

    @OnClick(R.id.more_options_for_book)
    protected void setupMoreOptionsMenu() {
        // Built on every click, anchored to the more-options icon, with forced icons, and shown on
        // the UI thread.
        final PopupMenu popup = new PopupMenu(getActivity(), moreOptions);
        popup.getMenuInflater().inflate(R.menu.book_more_options_menu, popup.getMenu());
        PopupUtil.setForceShowIcon(popup);
        popup.setOnMenuItemClickListener(getMoreOptionOnClickPopup());
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                popup.show();
            }
        });
    }
    /**<-------------- END ON CLICK LISTENER----------------------> **/

    @Override
    public void goToSelectBookTypeScreen(Book book) {
        Intent intent = new Intent(getActivity(), BookTypeActivity.class);
        intent.putExtra("book_pk", book.getPk());
        intent.putExtra("is_from_editor", true);
        // Started from the fragment without waiting for a result. is_from_editor tells the book
        // type screen where it was opened from.
        startActivity(intent);
    }

    @Override
    public void goToPreviewScreen(Book book) {
        Intent intent = new Intent(getActivity(), BookPreviewActivity.class);
        // The whole Book object is passed as an extra, so Book must be Parcelable or Serializable
        // for this overload to compile.
        intent.putExtra("book", book);
        startActivity(intent);
    }

    @Override
    public void goToShareScreen(Book book) {
        Intent intent = new Intent(getActivity(), ShareActivity.class);
        intent.putExtra("book", book);
        startActivity(intent);
    }

    @Override
    public void finish() {
        // Guarded because the fragment may already be detached from its activity.
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**<---------------- BIND ON CLICK FOR ADD PHOTOS, SELECT BOOK TYPE  -----------------------> **/
    private void addPhotosButtonOnClicked() {
        // Clicks go straight to the presenter, which decides where to start adding photos.
        addPhotosButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                presenter.addMorePhotos();
            }
        });
    }

    private void selectBookTypeButtonOnClicked() {
        selectBookTypeButton.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // The presenter checks the book first. It may show the missing-cover or
                // cover-caption dialog instead of opening the type screen.
                presenter.checkBookToGoToSelectBookTypeScreen();
            }
        });
    }
    /**<---------------- END BIND ON CLICK FOR ADD PHOTOS, SELECT BOOK TYPE  -----------------------> **/
    private PopupMenu.OnMenuItemClickListener getMoreOptionOnClickPopup() {
        return new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Preview and share are both routed through the presenter, which calls back
                // goToPreviewScreen or goToShareScreen with the book.
                switch (item.getItemId()) {
                    case R.id.book_preview:
                        presenter.goToPreviewScreen();
                        break;
                    case R.id.book_share:
                        presenter.goToShareScreen();
                        break;
                }
                return false;
            }
        };
    }

    private void setUpHamburgerMenu() {
        // The cast requires the host activity to extend BaseActivity.
        hamburgerListMenu = new HamburgerListMenu((BaseActivity) getActivity(), hamburgerDrawerList, hamburgerDrawerLayout);
        hamburgerListMenu.setUpHamburgerMenu();
    }


    private void setupSwipeRefreshLayout() {
        // The fragment itself handles refresh gestures, and the four colours cycle in the progress
        // spinner.
        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
                android.R.color.holo_green_light,
                android.R.color.holo_orange_light,
                android.R.color.holo_red_light);
    }

    private void initTutorialLayout() {
        // A new two-column manager is made for each tutorial display.
        tutorialLayoutManager = new MyGridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        // With a size of 21, positions 0 and 20 take both columns and positions 1 to 19 take one
        // column each.
        setupSpanSizeLookup(tutorialLayoutManager, 21);
    }

    private void drawTutorialLayoutRecyclerView() {
        tutorialRecyclerView.setVisibility(View.VISIBLE);
        // A fresh adapter is created each time, so the pool is cleared first to avoid rebinding
        // holders from the previous adapter.
        tutorialRecyclerView.getRecycledViewPool().clear();
        tutorialAdapter = new BookEditorTutorialRecyclerViewAdapter();
        tutorialAdapter.setPresenter(presenter);
        tutorialRecyclerView.setLayoutManager(tutorialLayoutManager);
        tutorialRecyclerView.setAdapter(tutorialAdapter);
    }

    private void initBookContentLayout(int numberOfPages) {
        // Both managers are sized before the pool limits are set, and the scroll listener is
        // attached last.
        initBackgroundLayout(numberOfPages);
        initForegroundLayout(numberOfPages);
        // Disable recycling for view types 3 and 4 of the pages list.
        foregroundRecyclerView.getRecycledViewPool().setMaxRecycledViews(3, 0);
        foregroundRecyclerView.getRecycledViewPool().setMaxRecycledViews(4, 0);
        setScrollListener();
    }

    private void initBackgroundLayout(int numberOfPages) {
        // The existing manager is kept and only its span lookup is replaced for the new page
        // count.
        if (backgroundLayoutManager == null) {
            backgroundLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        }
        setupSpanSizeLookup(backgroundLayoutManager, numberOfPages);
    }

    private void initForegroundLayout(int numberOfPages) {
        if (foregroundLayoutManager == null) {
            foregroundLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        }
        setupSpanSizeLookup(foregroundLayoutManager, numberOfPages);
    }

    private void setupSpanSizeLookup(GridLayoutManager layoutManager, final int numberOfPages) {
        final int FRONT_COVER_POSITION = 0;
        // The back cover is the last index. With 6 pages the spans are 2,1,1,1,1,2, giving rows
        // [0], [1,2], [3,4], [5]. With 1 page both constants are 0. With 0 pages the back index is
        // -1 and matches nothing.
        final int BACK_COVER_POSITION = numberOfPages - 1;
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Covers take the whole row, other pages share it.
                if (position == FRONT_COVER_POSITION || position == BACK_COVER_POSITION) {
                    return 2;
                }
                return 1;
            }
        });
    }

    private PopupMenu.OnMenuItemClickListener getCoverPageOnClickMenu(final Book book, final Page page) {
        return new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Caption editing and page editing open their screens directly, and removal goes
                // through the presenter.
                switch (item.getItemId()) {
                    case R.id.menu_add_photo_caption:
                        goToEditCoverPhotoCaptionScreen(book);
                        return true;
                    case R.id.menu_edit_photo:
                        goToPageEditorScreen(book, page.getId());
                        return true;
                    case R.id.menu_remove_photo:
                        presenter.removePage(page);
                        return true;
                }
                return false;
            }
        };
    }

    private void goToEditCoverPhotoCaptionScreen(Book book) {
        Intent intent = new Intent(getActivity(), CoverPhotoCaptionActivity.class);
        intent.putExtra("book_pk", book.getPk());
        // Started from the activity, so CoverPhotoCaptionActivity's result reaches the activity
        // with this request code.
        getActivity().startActivityForResult(intent, 10031);
    }

    private void setScrollListener() {
        // Existing listeners are cleared first. Without this, each repeated initBookContentLayout
        // would add another listener, and the background would move several times per scroll.
        foregroundRecyclerView.clearOnScrollListeners();
        foregroundRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // The background list is moved by the same pixel deltas, which keeps the two
                // stacked lists aligned.
                backgroundRecyclerView.scrollBy(dx, dy);
            }
        });
    }

    private void moveDragView(float y) {
        // Distances from the pointer to the list edges let the presenter decide on auto-scrolling.
        // With y=500, top=100 and bottom=1100, the distances are 400 and 600.
        int distanceFromTheTopToY = (int) y - foregroundRecyclerView.getTop();
        int distanceFromTheBottomToY = foregroundRecyclerView.getBottom() - (int) y;

        presenter.moveDragView(y, distanceFromTheTopToY, distanceFromTheBottomToY);
    }

    /**
     * Attached to the foreground list. It turns drag events into presenter calls for
     * auto-scrolling, moving pages and dropping.
     */
    public class SimpleOnDragListener implements View.OnDragListener {

        @Override
        public boolean onDrag(final View v, final DragEvent event) {
            // The adapter's current position is pushed to the presenter on every event, before the
            // action is examined.
            int currentPosition = foregroundAdapter.getCurrentPosition();
            presenter.setCurrentPositionOfDragView(currentPosition);
            switch (event.getAction()) {
                case DragEvent.ACTION_DRAG_STARTED:
                    // Do nothing
                    break;
                case DragEvent.ACTION_DRAG_ENTERED:
                    break;
                case DragEvent.ACTION_DRAG_EXITED:
                    break;
                // Each location update both reports the pointer for auto-scrolling and tries to
                // move the page under the pointer.
                case DragEvent.ACTION_DRAG_LOCATION:
                    // User moved the dragged shadow
                    moveDragView(event.getY());
                    onDragPage(event);
                    break;
                case DragEvent.ACTION_DROP:
                // A drop and the end of a drag are handled the same way, so the page is dropped at
                // the last tracked position even when the shadow is released outside a target.
                case DragEvent.ACTION_DRAG_ENDED:
                    presenter.dropPage(currentPosition);
                    break;
                default:
                    break;
            }
            // Returning true keeps this view receiving the rest of the drag events for every
            // action.
            return true;
        }

        private void onDragPage(DragEvent event) {
            // The page under the pointer is looked up in the background list, which lies under the
            // foreground. Null means the pointer is between items, and nothing moves.
            View view = backgroundRecyclerView.findChildViewUnder(event.getX(), event.getY());
            if (view == null) {
                return;
            }
            int targetPosition = backgroundRecyclerView.findContainingViewHolder(view).getAdapterPosition();
            // The presenter gets the view type of the second-to-last page in addition to the
            // target position to decide whether the move is allowed.
            int secondToLastViewType = foregroundAdapter.getItemViewType(presenter.getPageListSize() - 2);
            boolean canDragAndDrop = presenter.canDragAndDrop(targetPosition, secondToLastViewType);
            if (canDragAndDrop) {
                // When allowed, the page moves to the target, and both the presenter and the
                // adapter are updated to the new position so the next event starts from it.
                presenter.movePage(targetPosition);
                presenter.setCurrentPositionOfDragView(targetPosition);
                foregroundAdapter.setCurrentPosition(targetPosition);
            }
        }
    }
}
