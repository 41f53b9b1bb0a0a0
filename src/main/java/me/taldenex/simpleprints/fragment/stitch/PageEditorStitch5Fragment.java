/*
 * Edits a page with two photos side by side, separated by a divider view. Views are added to the
 * shared lists in the order left then right, so index 0 is the left slot and index 1 the right. In
 * small preview, the frame gets equal padding on all sides and the divider becomes a thin
 * full-height bar.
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

public class PageEditorStitch5Fragment extends PageEditorStitchFragment {
    private static final String TAG = PageEditorStitch5Fragment.class.getSimpleName();

    private View dividerView;

    public static PageEditorStitch5Fragment newInstance(){
        PageEditorStitch5Fragment fragment = new PageEditorStitch5Fragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_editor_stitch5, container, false);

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
    public Page.Style getStyle() {
        return Page.Style.SIDE_BY_SIDE;
    }

    @Override
    protected void setComponentView(View view) {
        // Any exception, such as a failed cast, is only logged. Fields bound before the failure
        // keep their new values, and the rest, including dividerView, stay as they were.
        try{
            mImageLayout = (SquareLinearLayout) view.findViewById(R.id.page_editor_stitch5_square_layout);
            mImageViews = new ArrayList<TouchImageView>();
            mImageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor5_image_left));
            mImageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor5_image_right));

            mBackgroundLayouts = new ArrayList<LinearLayout>();
            mBackgroundLayouts.add((LinearLayout) view.findViewById(R.id.fragment_page_editor_stitch5_background_left));
            mBackgroundLayouts.add((LinearLayout) view.findViewById(R.id.fragment_page_editor_stitch5_background_right));

            dividerView = view.findViewById(R.id.fragment_page_editor_stitch5_divider);
        } catch (Exception e){
            Log.e(TAG, "setComponentView", e);
        }
    }

    @Override
    protected void setPaddingOfPreviewFrame() {
        if(isSmallPreview){
            // getDimensionPixelSize rounds and keeps any non-zero size at least one pixel. The
            // divider width below uses getDimensionPixelOffset, which truncates instead.
            int padding = getResources().getDimensionPixelSize(R.dimen.page_editor_stitch5_small_padding);
            mImageLayout.setPadding(padding, padding, padding, padding);

            int dividerSize = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_width);
            // The new LinearLayout.LayoutParams replace the divider's existing ones, so any weight
            // or margins from the layout are dropped.
            dividerView.setLayoutParams(new LinearLayout.LayoutParams(dividerSize, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }
}
