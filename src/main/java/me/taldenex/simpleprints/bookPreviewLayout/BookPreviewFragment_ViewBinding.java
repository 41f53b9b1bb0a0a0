/*
 * Binds the fragment's page-curl view from an inflated layout and clears it again. The constructor
 * looks up the required view by id and assigns it to the fragment field; unbind nulls that field
 * and the stored target, so a second unbind throws.
 */
package me.taldenex.simpleprints.bookPreviewLayout;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.widget.turnableBookPreview.CurlView;

public class BookPreviewFragment_ViewBinding implements Unbinder {
    private BookPreviewFragment target;

    public BookPreviewFragment_ViewBinding(BookPreviewFragment target, View source) {
        this.target = target;

        // A required lookup, so a layout without this id or with a view of another type fails here
        // rather than later.
        target.bookCurlView = Utils.findRequiredViewAsType(source, R.id.book_preview_cur_view, "field 'bookCurlView'", CurlView.class);
    }

    @Override
    public void unbind() {
        BookPreviewFragment target = this.target;
        // target is nulled on the first unbind, so a repeat call takes this branch.
        if (target == null) {
            throw new IllegalStateException("Bindings already cleared.");
        }
        this.target = null;

        target.bookCurlView = null;
    }
}
