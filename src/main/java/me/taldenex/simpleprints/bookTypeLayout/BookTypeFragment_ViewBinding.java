/*
 * Assigns the fragment's tabLayout and bookTypesRecyclerView from the inflated layout, and nulls
 * them again on unbind.
 */
package me.taldenex.simpleprints.bookTypeLayout;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.google.android.material.tabs.TabLayout;

import me.taldenex.simpleprints.R;

public class BookTypeFragment_ViewBinding implements Unbinder {
    private BookTypeFragment target;

    @UiThread
    public BookTypeFragment_ViewBinding(BookTypeFragment target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing or the view has another type; the quoted text
        // names the field in that error.
        target.tabLayout = Utils.findRequiredViewAsType(source, R.id.fragment_book_types_tabs, "field 'tabLayout'", TabLayout.class);
        target.bookTypesRecyclerView = Utils.findRequiredViewAsType(source, R.id.fragment_book_type_recycler_view, "field 'bookTypesRecyclerView'", RecyclerView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        BookTypeFragment target = this.target;
        // A second unbind throws instead of silently doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.tabLayout = null;
        target.bookTypesRecyclerView = null;
    }
}
