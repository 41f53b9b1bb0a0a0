/*
 * Edits a page with two photos stacked one above the other, separated by a divider view. Views are
 * added to the shared lists in the order above then below, so index 0 is the upper slot and index
 * 1 the lower. In small preview, the frame gets equal padding on all sides and the divider becomes
 * a thin full-width bar.
 */
package me.taldenex.simpleprints.fragment.stitch;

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

public class PageEditorStitch4Fragment extends PageEditorStitchFragment {
    private static final String TAG = PageEditorStitch4Fragment.class.getSimpleName();

    private View dividerView;

    public static PageEditorStitch4Fragment newInstance(){
        PageEditorStitch4Fragment fragment = new PageEditorStitch4Fragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(TAG, "onCreateView");
        View view = inflater.inflate(R.layout.page_editor_stitch4, container, false);

        // Binding comes before super.onCreateView so the shared setup finds the fields filled.
        setComponentView(view);
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public String getCropRect() {
        return "";
    }

    @Override
    public Page.Style getStyle() {
        return Page.Style.ABOVE_AND_BELOW;
    }

    @Override
    protected void setComponentView(View view) {
        // Any exception, such as a failed cast, is only logged. Fields bound before the failure
        // keep their new values, and the rest, including dividerView, stay as they were.
        try{
            mImageLayout = (SquareLinearLayout) view.findViewById(R.id.page_editor_stitch_square_layout);
            mImageViews = new ArrayList<TouchImageView>();
            mImageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor4_image_above));
            mImageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor4_image_below));

            mBackgroundLayouts = new ArrayList<LinearLayout>();
            mBackgroundLayouts.add((LinearLayout) view.findViewById(R.id.fragment_page_editor_stitch4_background_above));
            mBackgroundLayouts.add((LinearLayout) view.findViewById(R.id.fragment_page_editor_stitch4_background_below));

            dividerView = view.findViewById(R.id.fragment_page_editor_stitch4_divider);
        } catch (Exception e){
            Log.e(TAG, "setComponentView", e);
        }
    }

    @Override
    protected void setPaddingOfPreviewFrame() {
        if(isSmallPreview){
            // getDimensionPixelSize rounds and keeps any non-zero size at least one pixel. The
            // divider height below uses getDimensionPixelOffset, which truncates instead.
            int smallSize = getResources().getDimensionPixelSize(R.dimen.page_editor_stitch4_small_padding);
            mImageLayout.setPadding(smallSize, smallSize, smallSize, smallSize);

            int dividerSize = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_height);
            // The new LinearLayout.LayoutParams replace the divider's existing ones, so any weight
            // or margins from the layout are dropped.
            dividerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dividerSize));
        }
    }
}
