/*
 * Wires a BookViewHolder to the views of one inflated book row. The constructor looks up each view
 * by id in the row and assigns it to the holder's fields, and unbind later drops those references.
 * The holder's own constructor starts this through ButterKnife.bind, so the fields are set before
 * the adapter draws any book into them.
 */
package me.taldenex.simpleprints.booksArchiveLayout;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.facebook.drawee.view.SimpleDraweeView;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.widget.SquareLinearLayout;

public class BooksArchiveLayoutAdapter$BookViewHolder_ViewBinding implements Unbinder {
  private BooksArchiveLayoutAdapter.BookViewHolder target;

  @UiThread
  public BooksArchiveLayoutAdapter$BookViewHolder_ViewBinding(
      BooksArchiveLayoutAdapter.BookViewHolder target, View source) {
    this.target = target;

    // Each required lookup throws if the id is missing from the row or the view has another type,
    // so a layout change shows up when the holder is created rather than as a null field later.
    target.rowViewContentLayout = Utils.findRequiredViewAsType(source, R.id.row_book_content, "field 'rowViewContentLayout'", RelativeLayout.class);
    target.titleTextView = Utils.findRequiredViewAsType(source, R.id.row_book_title, "field 'titleTextView'", TextView.class);
    target.createdTextView = Utils.findRequiredViewAsType(source, R.id.row_book_created, "field 'createdTextView'", TextView.class);
    target.menuImageView = Utils.findRequiredViewAsType(source, R.id.row_book_menu, "field 'menuImageView'", ImageView.class);
    // The list order follows the ids page_1 to page_4, and the adapter's page drawing indexes both
    // lists by the same slot number, so the two lists must stay in matching order.
    target.pageImageViewList = Utils.listFilteringNull(
        Utils.<SimpleDraweeView>findRequiredViewAsType(source, R.id.row_book_page_1, "field 'pageImageViewList'", SimpleDraweeView.class),
        Utils.<SimpleDraweeView>findRequiredViewAsType(source, R.id.row_book_page_2, "field 'pageImageViewList'", SimpleDraweeView.class),
        Utils.<SimpleDraweeView>findRequiredViewAsType(source, R.id.row_book_page_3, "field 'pageImageViewList'", SimpleDraweeView.class),
        Utils.<SimpleDraweeView>findRequiredViewAsType(source, R.id.row_book_page_4, "field 'pageImageViewList'", SimpleDraweeView.class)
    );
    target.pagePreviewLayoutList = Utils.listFilteringNull(
        Utils.<SquareLinearLayout>findRequiredViewAsType(source, R.id.row_book_page_layout_1, "field 'pagePreviewLayoutList'", SquareLinearLayout.class),
        Utils.<SquareLinearLayout>findRequiredViewAsType(source, R.id.row_book_page_layout_2, "field 'pagePreviewLayoutList'", SquareLinearLayout.class),
        Utils.<SquareLinearLayout>findRequiredViewAsType(source, R.id.row_book_page_layout_3, "field 'pagePreviewLayoutList'", SquareLinearLayout.class),
        Utils.<SquareLinearLayout>findRequiredViewAsType(source, R.id.row_book_page_layout_4, "field 'pagePreviewLayoutList'", SquareLinearLayout.class)
    );
  }

  @Override
  @CallSuper
  public void unbind() {
    BooksArchiveLayoutAdapter.BookViewHolder target = this.target;
    // Calling unbind a second time throws, because the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rowViewContentLayout = null;
    target.titleTextView = null;
    target.createdTextView = null;
    target.menuImageView = null;
    target.pageImageViewList = null;
    target.pagePreviewLayoutList = null;
  }
}
