/*
 * Edits a page with two photos stacked on the left and one on the right. Image views and
 * background layouts are added in the same order (left-up, left-down, right), so positions 0 to 2
 * name the same slot in both lists. A vertical divider separates the left column from the right
 * photo, and a horizontal one splits the left column. Both dividers are resized for small preview.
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

public class PageEditorStitch7Fragment extends PageEditorStitchFragment {
    private static final String TAG = PageEditorStitch7Fragment.class.getSimpleName();

    private View dividerView;
    private View leftDividerView;

    public static PageEditorStitch7Fragment newInstance(){
        PageEditorStitch7Fragment fragment = new PageEditorStitch7Fragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_editor_stitch7, container, false);

        setComponentView(view);
        // Binding comes before super.onCreateView so the shared setup finds the fields filled.
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public String getCropRect() {
        return "";
    }

    @Override
    protected Rect getDestinationSizeAtPosition(int pos){
        // Positions above 2 get null because only three slots exist. Positions 0 to 2, and any
        // negative value, go to the two-argument overload with true.
        return pos > 2 ? null: getDestinationSizeAtPosition(pos, true);
    }

    @Override
    public Page.Style getStyle() {
        return Page.Style.TWO_LEFT_ONE_RIGHT;
    }

    private void setBackgroundLayout(View view){
        mBackgroundLayouts = new ArrayList<LinearLayout>();
        // The order matches setImageView, so each background shares its image's index.
        mBackgroundLayouts.add((LinearLayout) view.findViewById(R.id.fragment_page_editor_stitch7_background_left_up));
        mBackgroundLayouts.add((LinearLayout) view.findViewById(R.id.fragment_page_editor_stitch7_background_left_down));
        mBackgroundLayouts.add((LinearLayout) view.findViewById(R.id.fragment_page_editor_stitch7_background_right));

    }

    @Override
    protected void setComponentView(View view) {
        // A failure is only logged and the steps after it are skipped. For example, both dividers
        // stay unbound if setImageView throws.
        try{
            mImageLayout = (SquareLinearLayout) view.findViewById(R.id.page_editor_stitch7_square_layout);

            setImageView(view);
            setBackgroundLayout(view);

            dividerView = view.findViewById(R.id.fragment_page_editor_stitch7_divider);
            leftDividerView = (View)view.findViewById(R.id.fragment_page_editor_stitch7_left_divider);
        } catch (Exception e){
            Log.e(TAG, "setComponentView", e);
        }
    }

    private void setImageView(View view){
        mImageViews = new ArrayList<TouchImageView>();
        mImageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor7_image_left_up));
        mImageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor7_image_left_down));
        mImageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor7_image_right));
    }

    @Override
    protected void setPaddingOfPreviewFrame() {
        if(isSmallPreview){
            int smallSize = getResources().getDimensionPixelSize(R.dimen.page_editor_stitch7_small_padding);
            mImageLayout.setPadding(smallSize, smallSize, smallSize, smallSize);

            int dividerSize = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_width);
            // The main divider gets the thin width and full height, making a vertical bar. The new
            // LinearLayout.LayoutParams drop any weight or margins set in the layout.
            dividerView.setLayoutParams(new LinearLayout.LayoutParams(dividerSize, ViewGroup.LayoutParams.MATCH_PARENT));

            // The same local is reused for the left column's divider, which becomes a full-width
            // bar of the small divider height.
            dividerSize = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_height);
            leftDividerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerSize));
        }
    }
}
