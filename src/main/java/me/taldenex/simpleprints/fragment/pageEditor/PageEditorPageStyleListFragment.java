/*
 * Shows a row of 21 page layout styles, enables and highlights the current one, and sends a
 * ChangePageTypeData on the app bus when another is tapped. The index of a tapped view in
 * stitchLayouts is converted straight to a Page.Type, and setupPageStyleList maps a type back to
 * an index through PageEditorBusiness, so the order of the bound views is tied to both
 * conversions. A single shared instance is handed out while it is still referenced, and the
 * fragment is registered on the bus only between onResume and onPause.
 */
package me.taldenex.simpleprints.fragment.pageEditor;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.BindViews;
import butterknife.ButterKnife;

import java.lang.ref.WeakReference;
import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.bus.SimplePrintsBus;
import me.taldenex.simpleprints.bus.data.ChangePageTypeData;
import me.taldenex.simpleprints.business.PageEditorBusiness;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.util.ResourceUtil;
import me.taldenex.simpleprints.widget.OnSingleClickListener;

public class PageEditorPageStyleListFragment extends Fragment {
    private static final String TAG = PageEditorPageStyleListFragment.class.getSimpleName();
    /**
     * Weak, so the cached instance can be garbage-collected once nothing else holds it.
     */
    private static WeakReference<PageEditorPageStyleListFragment> fragment;
    @BindView(R.id.page_editor_horizontal_stitch_list_layout)
    protected RelativeLayout stitchListLayout;
    /**
     * List order matters: each view's index is the value passed to Page.Type.getTypeFromOrdinal.
     */
    @BindViews({R.id.page_editor_horizontal_stitch_full_page,
            R.id.page_editor_horizontal_stitch_fit_to_page,
            R.id.page_editor_horizontal_stitch_above_and_below,
            R.id.page_editor_horizontal_stitch_side_by_side,

            R.id.page_editor_horizontal_stitch_1_left_2_right,
            R.id.page_editor_horizontal_stitch_2_left_1_right,
            R.id.page_editor_horizontal_stitch_1_above_2_below,
            R.id.page_editor_horizontal_stitch_2_by_2,
            R.id.page_editor_horizontal_stitch_2_by_2_mirror,

            R.id.page_editor_horizontal_stitch_1_above_3_below,
            R.id.page_editor_horizontal_stitch_2_above_3_below,
            R.id.page_editor_horizontal_stitch_2_left_3_right,
            R.id.page_editor_horizontal_stitch_3_above_2_below,
            R.id.page_editor_horizontal_stitch_3_left_2_right,

            R.id.page_editor_horizontal_stitch_4_left_1_right,
            R.id.page_editor_horizontal_stitch_4_above_1_below,
            R.id.page_editor_horizontal_stitch_1_left_4_right,
            R.id.page_editor_horizontal_stitch_1_above_4_below,

            R.id.page_editor_horizontal_stitch_2_columns_3_rows,
            R.id.page_editor_horizontal_stitch_3_columns_2_rows,
            R.id.page_editor_horizontal_stitch_3_by_3
    })
    protected List<LinearLayout> stitchLayouts;

    /**
     * Returns the cached instance if it is still alive; otherwise it creates a new fragment and
     * caches that instead.
     */
    public static PageEditorPageStyleListFragment getInstance() {
        PageEditorPageStyleListFragment instance = fragment == null ? null : fragment.get();
        if (instance == null) {
            instance = new PageEditorPageStyleListFragment();
            fragment = new WeakReference<>(instance);
        }
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_editor_horizontal_stitch_list, container, false);

        ButterKnife.bind(this, view);

        setAllListeners();

        return view;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Registered only while resumed, so bus events are not delivered to a paused fragment.
        SimplePrintsBus.getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        SimplePrintsBus.getBus().unregister(this);
    }

    private void setAllListeners() {
        for (final LinearLayout stitchLayout : stitchLayouts) {
            stitchLayout.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The index is looked up on each click, so the listener follows the view's
                    // position in stitchLayouts.
                    int position = stitchLayouts.indexOf(stitchLayout);
                    setupStitchLayouts(position);

                    changeStyleOfPage(position);
                }
            });
        }
    }

    /**
     * Highlights the chosen style, re-enables all styles, then disables the chosen one so tapping
     * it again does not post a change.
     */
    public void setupStitchLayouts(int positionOfChosenStitch) {
        changeBackgroundColorOfStitch(positionOfChosenStitch);

        for (LinearLayout layout : stitchLayouts) {
            layout.setEnabled(true);
        }

        LinearLayout linearLayout = stitchLayouts.get(positionOfChosenStitch);
        linearLayout.setEnabled(false);
    }

    private void changeBackgroundColorOfStitch(int positionOfChosenStitch) {
        try {
            for (int i = 0; i < stitchLayouts.size(); i++) {
                LinearLayout linearLayout = stitchLayouts.get(i);

                if (positionOfChosenStitch == i) {
                    // The chosen style is yellow and all others gray; an exception is logged and
                    // can leave the colors partly updated.
                    linearLayout.setBackgroundColor(ResourceUtil.getColor(super.getActivity(), R.color.yellow500));
                } else {
                    linearLayout.setBackgroundColor(ResourceUtil.getColor(super.getActivity(), R.color.gray500));
                }
            }
        } catch (Exception ex) {
            Log.e(TAG, "changeBackgroundColorOfStitch", ex);
        }
    }

    private void changeStyleOfPage(int styleIndex) {
        // Converts the list index into a Page.Type and lets bus subscribers apply it.
        Page.Type type = Page.Type.getTypeFromOrdinal(styleIndex);
        SimplePrintsBus.getBus().post(new ChangePageTypeData(type));
    }

    /**
     * Only tab 0 shows the style list; any other tab hides it.
     */
    public void setupStitchList(int tabPosition) {
        if (tabPosition == 0) {
            stitchListLayout.setVisibility(View.VISIBLE);
        } else {
            stitchListLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Used when the page type changes elsewhere, so the list reflects the new type without posting
     * another change.
     */
    public void setupPageStyleList(Page.Type newPageType) {
        int position = PageEditorBusiness.getValueOfType(newPageType);

        setupStitchLayouts(position);
    }
}
