/*
 * Binds the book layout fragment's views from its inflated layout, and releases them. The
 * constructor looks up each required view by id and assigns it to the fragment's field. For the
 * hamburger icon and the more-options icon, it also attaches click listeners that call fragment
 * methods. unbind nulls every field, then detaches those two listeners, and may run only once.
 */
package me.taldenex.simpleprints.bookLayout;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import me.taldenex.simpleprints.R;

public class BookLayoutFragment_ViewBinding implements Unbinder {
  private BookLayoutFragment target;

  /**
   * Kept only so unbind can remove the listener from this view after the fragment's fields are
   * cleared.
   */
  private View hamburgerIconView;

  private View moreOptionsView;

  @UiThread
  public BookLayoutFragment_ViewBinding(final BookLayoutFragment target, View source) {
    this.target = target;

    target.hamburgerDrawerLayout = Utils.findRequiredViewAsType(source, R.id.hamburger_drawer_layout, "field 'hamburgerDrawerLayout'", DrawerLayout.class);
    target.hamburgerDrawerList = Utils.findRequiredViewAsType(source, R.id.hamburger_menu_left_drawer, "field 'hamburgerDrawerList'", ListView.class);
    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    View view;
    // Finds the view untyped first, so the same instance can be cast into the field and also given
    // the click listener.
    view = Utils.findRequiredView(source, R.id.hamburger_icon, "field 'hamburgerIcon' and method 'hamburgerIconOnClick'");
    target.hamburgerIcon = Utils.castView(view, R.id.hamburger_icon, "field 'hamburgerIcon'", ImageView.class);
    hamburgerIconView = view;
    // The debouncing listener ignores a click that arrives before the previous one has been
    // handled and re-enabled, so a double tap opens the drawer once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        // Calls through the captured constructor parameter rather than the field, so clearing
        // this.target does not stop this call; only removing the listener in unbind does.
        target.hamburgerIconOnClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.more_options_for_book, "field 'moreOptions' and method 'setupMoreOptionsMenu'");
    target.moreOptions = Utils.castView(view, R.id.more_options_for_book, "field 'moreOptions'", ImageView.class);
    moreOptionsView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.setupMoreOptionsMenu();
      }
    });
    // The remaining views are looked up only, with no listeners; each lookup fails with an
    // exception naming its field if the layout lacks the id.
    target.swipeRefreshLayout = Utils.findRequiredViewAsType(source, R.id.fragment_book_layout_swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.bookContentLayout = Utils.findRequiredViewAsType(source, R.id.fragment_book_layout_book_content, "field 'bookContentLayout'", CoordinatorLayout.class);
    target.tutorialLayout = Utils.findRequiredViewAsType(source, R.id.fragment_book_layout_tutorial, "field 'tutorialLayout'", RelativeLayout.class);
    target.tutorialRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_book_layout_recycler_view_tutorial, "field 'tutorialRecyclerView'", RecyclerView.class);
    target.backgroundRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_book_layout_recycler_view_background, "field 'backgroundRecyclerView'", RecyclerView.class);
    target.foregroundRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_book_layout_recycler_view_pages, "field 'foregroundRecyclerView'", RecyclerView.class);
    target.selectBookTypeButton = Utils.findRequiredViewAsType(source, R.id.fragment_book_layout_select_book_type, "field 'selectBookTypeButton'", FloatingActionButton.class);
    target.addPhotosButton = Utils.findRequiredViewAsType(source, R.id.fragment_book_layout_add_photos, "field 'addPhotosButton'", LinearLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    BookLayoutFragment target = this.target;
    // A second unbind finds target already null and throws, so this block runs exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.hamburgerDrawerLayout = null;
    target.hamburgerDrawerList = null;
    target.toolbar = null;
    target.hamburgerIcon = null;
    target.moreOptions = null;
    target.swipeRefreshLayout = null;
    target.bookContentLayout = null;
    target.tutorialLayout = null;
    target.tutorialRecyclerView = null;
    target.backgroundRecyclerView = null;
    target.foregroundRecyclerView = null;
    target.selectBookTypeButton = null;
    target.addPhotosButton = null;

    // Removing the listeners drops their captured reference to the fragment, so a later click no
    // longer calls into an unbound fragment.
    hamburgerIconView.setOnClickListener(null);
    hamburgerIconView = null;
    moreOptionsView.setOnClickListener(null);
    moreOptionsView = null;
  }
}
