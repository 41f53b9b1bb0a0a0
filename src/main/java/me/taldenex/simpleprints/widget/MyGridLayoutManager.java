package me.taldenex.simpleprints.widget;

import android.content.Context;
import android.util.Log;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * GridLayoutManager that survives RecyclerView's "inconsistency detected" error, which is thrown
 * when the adapter changes while a layout pass runs.
 */
public class MyGridLayoutManager extends GridLayoutManager {

    private static final String TAG = MyGridLayoutManager.class.getSimpleName();

    public MyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            Log.e(TAG, "onLayoutChildren", e);
        }
    }
}
