/*
 * Linear layout manager that reports no scroll direction to the RecyclerView.
 */
package me.taldenex.simpleprints.widget;

import android.content.Context;

import androidx.recyclerview.widget.LinearLayoutManager;

/**
 * LinearLayoutManager the user cannot scroll; only code moves it (scrollToPositionWithOffset).
 */
public class NonScrollableLinearLayoutManager extends LinearLayoutManager {

    public NonScrollableLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    @Override
    public boolean canScrollHorizontally() {
        // With both answers false, touch drags and flings do not move the list.
        return false;
    }

    @Override
    public boolean canScrollVertically() {
        return false;
    }
}
