/*
 * Attaches and releases the list view of PaperTypeFragment. The constructor finds the required
 * RecyclerView by id in the inflated layout and stores it on the fragment, and unbind sets that
 * field back to null.
 */
package me.taldenex.simpleprints.checkoutLayout.checkout;

import android.view.View;

import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class PaperTypeFragment_ViewBinding implements Unbinder {
    private PaperTypeFragment target;

    @UiThread
    public PaperTypeFragment_ViewBinding(PaperTypeFragment target, View source) {
        this.target = target;

        target.paperTypeListRecyclerView = Utils.findRequiredViewAsType(source, R.id.checkout_paper_type_list, "field 'paperTypeListRecyclerView'", RecyclerView.class);
    }

    @Override
    public void unbind() {
        PaperTypeFragment target = this.target;
        // The first unbind clears target, so a second call throws and each binder is released only
        // once.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.paperTypeListRecyclerView = null;
    }
}
