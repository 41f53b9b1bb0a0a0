/*
 * Binds the three-cell stitch layout, one picture above and two side by side below, to the base
 * stitch editor by filling its image-view and background lists in matching slot order.
 * onCreateView inflates the layout and runs setComponentView before delegating to the base class,
 * so the lists, the square frame and both dividers are already assigned when the base onCreateView
 * executes. getDestinationSizeAtPosition limits requests to those three slots, and
 * setPaddingOfPreviewFrame shrinks padding and dividers only for the small preview.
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

public class PageEditorStitch8Fragment extends PageEditorStitchFragment {
    private static final String TAG = PageEditorStitch8Fragment.class.getSimpleName();
    private View dividerView, verticalDividerView;

    public static PageEditorStitch8Fragment newInstance() {
        PageEditorStitch8Fragment fragment = new PageEditorStitch8Fragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_editor_stitch8, container, false);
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
        // Valid slots are 0 to 2. For example, index 3 returns null, while index 1 is passed on to
        // the two-argument overload with true.
        return index > 2 ? null : getDestinationSizeAtPosition(index, true);
    }

    @Override
    public Page.Style getStyle() {
        return Page.Style.ONE_ABOVE_TWO_BELOW;
    }

    private void setBackgroundLayout(View view) {
        mBackgroundLayouts = new ArrayList<>();
        // Added in the same up, down-left, down-right order as mImageViews, so position i in
        // either list refers to the same cell.
        mBackgroundLayouts.add((LinearLayout) view.findViewById(R.id.fragment_page_editor_stitch8_background_up));
        mBackgroundLayouts.add((LinearLayout) view.findViewById(R.id.fragment_page_editor_stitch8_background_down_left));
        mBackgroundLayouts.add((LinearLayout) view.findViewById(R.id.fragment_page_editor_stitch8_background_down_right));
    }

    @Override
    protected void setComponentView(View view) {
        // If any lookup or cast throws, the error is only logged, and the fields after the failing
        // step keep their previous values.
        try {
            mImageLayout = (SquareLinearLayout) view.findViewById(R.id.page_editor_stitch8_square_layout);
            setImageView(view);
            setBackgroundLayout(view);

            dividerView = view.findViewById(R.id.fragment_page_editor_stitch8_divider);
            verticalDividerView = view.findViewById(R.id.fragment_page_editor_stitch8_vertical_divider);
        } catch (Exception e) {
            Log.e(TAG, "setComponentView", e);
        }
    }

    private void setImageView(View view) {
        mImageViews = new ArrayList<>();
        mImageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor8_image_up));
        mImageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor8_image_down_left));
        mImageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor8_image_down_right));
    }

    @Override
    protected void setPaddingOfPreviewFrame() {
        if (isSmallPreview) {
            int padding = getResources().getDimensionPixelSize(R.dimen.page_editor_stitch7_small_padding);
            mImageLayout.setPadding(padding, padding, padding, padding);
            int height = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_height);
            // New LayoutParams replace the inflated ones. The horizontal divider spans the full
            // width at the small height, and the vertical one below spans the full height at the
            // small width.
            dividerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
            int width = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_width);
            verticalDividerView.setLayoutParams(new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }
}
