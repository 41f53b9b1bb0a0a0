/*
 * Binds the four-cell two-by-two stitch layout to the base stitch editor, filling its image-view
 * and background lists in top-left, top-right, bottom-left, bottom-right order. onCreateView
 * inflates the layout and calls setComponentView before the base onCreateView, so the lists, the
 * square frame and all three divider views are set before the base method runs.
 * getDestinationSizeAtPosition accepts the four slots, and setPaddingOfPreviewFrame resizes
 * padding and dividers only when isSmallPreview is set.
 */
package me.taldenex.simpleprints.fragment.stitch;

import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.widget.SquareLinearLayout;
import me.taldenex.simpleprints.widget.TouchImageView;

public class PageEditorStitch9Fragment extends PageEditorStitchFragment {
    private static final String TAG = PageEditorStitch9Fragment.class.getSimpleName();
    /**
     * The params set for the small preview make dividerView a full-width horizontal bar, while
     * aboveDividerView and belowDividerView are full-height vertical bars.
     */
    private View dividerView, aboveDividerView, belowDividerView;

    public static PageEditorStitch9Fragment newInstance() {
        PageEditorStitch9Fragment fragment = new PageEditorStitch9Fragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_editor_stitch9, container, false);
        setComponentView(view);
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public String getCropRect() {
        return "";
    }

    @Override
    protected Rect getDestinationSizeAtPosition(int index) {
        // Slots 0 to 3 are resolved through the two-argument overload, and index 4 or higher
        // yields null.
        return index > 3 ? null : getDestinationSizeAtPosition(index, true);
    }

    @Override
    public Page.Style getStyle() {
        return Page.Style.TWO_BY_TWO;
    }

    private void setBackgroundLayout(View view) {
        mBackgroundLayouts = new ArrayList<>();
        // Indices line up with mImageViews: 0 is top-left, 1 top-right, 2 bottom-left and 3
        // bottom-right.
        mBackgroundLayouts.add((LinearLayout) view.findViewById(R.id.fragment_page_editor_stitch9_background_top_left));
        mBackgroundLayouts.add((LinearLayout) view.findViewById(R.id.fragment_page_editor_stitch9_background_top_right));
        mBackgroundLayouts.add((LinearLayout) view.findViewById(R.id.fragment_page_editor_stitch9_background_bottom_left));
        mBackgroundLayouts.add((LinearLayout) view.findViewById(R.id.fragment_page_editor_stitch9_background_bottom_right));
    }

    @Override
    protected void setComponentView(View view) {
        // An exception during any lookup or cast is logged and swallowed, so onCreateView still
        // returns the inflated view, with the later fields left unassigned.
        try {
            mImageLayout = (SquareLinearLayout) view.findViewById(R.id.page_editor_stitch9_square_layout);
            setImageView(view);
            setBackgroundLayout(view);

            dividerView = view.findViewById(R.id.fragment_page_editor_stitch9_divider);
            aboveDividerView = view.findViewById(R.id.fragment_page_editor_stitch9_above_divider);
            belowDividerView = view.findViewById(R.id.fragment_page_editor_stitch9_below_divider);
        } catch (Exception e) {
            Log.e(TAG, "setComponentView", e);
        }
    }

    private void setImageView(View view) {
        mImageViews = new ArrayList<>();
        mImageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor9_image_top_left));
        mImageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor9_image_top_right));
        mImageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor9_image_bottom_left));
        mImageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor9_image_bottom_right));
    }

    @Override
    protected void setPaddingOfPreviewFrame() {
        if (isSmallPreview) {
            int padding = getResources().getDimensionPixelSize(R.dimen.page_editor_stitch7_small_padding);
            mImageLayout.setPadding(padding, padding, padding, padding);
            int height = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_height);
            // Each divider gets fresh LinearLayout params, which also reset any weight or margins
            // from the inflated layout. The two vertical bars share the same width, so both rows
            // keep matching gaps.
            dividerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            int width = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_width);
            aboveDividerView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
            belowDividerView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }
}
