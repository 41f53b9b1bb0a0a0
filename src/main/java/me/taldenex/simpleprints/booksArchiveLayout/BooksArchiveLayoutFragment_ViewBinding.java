/*
 * Fills the fragment's annotated view fields from an inflated layout and connects the hamburger
 * icon and the retry view to the fragment's click methods, which ButterKnife.bind triggers from
 * onCreateView. unbind clears all of it again, and can run only once per binding.
 */
package me.taldenex.simpleprints.booksArchiveLayout;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import me.taldenex.simpleprints.R;

public class BooksArchiveLayoutFragment_ViewBinding implements Unbinder {
  private BooksArchiveLayoutFragment target;

  /**
   * Both clickable views are kept so that unbind can remove their listeners.
   */
  private View hamburgerIconView;

  private View tapToRetryView;

  public BooksArchiveLayoutFragment_ViewBinding(final BooksArchiveLayoutFragment target,
      View source) {
    this.target = target;

    View view;
    // Each lookup fails with an exception naming the field when the id is missing from the layout
    // or the view is of another type.
    target.hamburgerDrawerLayout = Utils.findRequiredViewAsType(source, R.id.hamburger_drawer_layout, "field 'hamburgerDrawerLayout'", DrawerLayout.class);
    target.hamburgerDrawerList = Utils.findRequiredViewAsType(source, R.id.hamburger_menu_left_drawer, "field 'hamburgerDrawerList'", ListView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.moreOptions = Utils.findRequiredViewAsType(source, R.id.more_options_for_book, "field 'moreOptions'", ImageView.class);
    target.bookListLayout = Utils.findRequiredViewAsType(source, R.id.fragment_books_archive_layout_content, "field 'bookListLayout'", CoordinatorLayout.class);
    target.errorLayout = Utils.findRequiredViewAsType(source, R.id.fragment_books_archive_layout_error, "field 'errorLayout'", RelativeLayout.class);
    target.booksRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_books_archive_layout_content_books_list, "field 'booksRecyclerView'", RecyclerView.class);
    target.createNewBookButton = Utils.findRequiredViewAsType(source, R.id.fragment_books_archive_layout_content_create_new_book, "field 'createNewBookButton'", FloatingActionButton.class);
    view = Utils.findRequiredView(source, R.id.hamburger_icon, "method 'hamburgerIconOnClick'");
    hamburgerIconView = view;
    // ButterKnife's debouncing listener drops a click that comes right after another, so a double
    // tap calls the fragment only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.hamburgerIconOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.fragment_books_archive_layout_error_tap_to_retry, "method 'tapToRetryOnClick'");
    tapToRetryView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.tapToRetryOnClick();
      }
    });
  }

  @Override
  public void unbind() {
    BooksArchiveLayoutFragment target = this.target;
    // A second unbind throws here, because target was set to null by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hamburgerDrawerLayout = null;
    target.hamburgerDrawerList = null;
    target.toolbar = null;
    target.moreOptions = null;
    target.bookListLayout = null;
    target.errorLayout = null;
    target.booksRecyclerView = null;
    target.createNewBookButton = null;

    // Removing the listeners stops the views from holding the fragment through the anonymous
    // listener classes.
    hamburgerIconView.setOnClickListener(null);
    hamburgerIconView = null;
    tapToRetryView.setOnClickListener(null);
    tapToRetryView = null;
  }
}
