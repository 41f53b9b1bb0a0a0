/*
 * Builds the page editor for a two-photo stitch layout with one photo above the other.
 * onCreateView inflates the layout and runs setComponentView before the base onCreateView. That
 * way the inherited image, background and tap-to-add lists (index 0 above, index 1 below) and the
 * caption views are set first. setPaddingOfPreviewFrame then sizes the single horizontal divider,
 * from a dimension resource in the small preview or from fragmentWidth otherwise.
 */
package me.taldenex.simpleprints.fragment.pageEditor;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.widget.SquareLinearLayout;
import me.taldenex.simpleprints.widget.SquareRelativeLayout;
import me.taldenex.simpleprints.widget.TouchImageView;

public class PageEditorStitchFragmentAboveAndBelow extends PageEditorBaseFragment {

    private static final String TAG = "PageEditorStitchFragmentAboveAndBelow";

    /**
     * The one horizontal divider between the two photo slots; only its height is set, in
     * setPaddingOfPreviewFrame.
     */
    private View dividerView;

    public static PageEditorStitchFragmentAboveAndBelow newInstance() {
        return new PageEditorStitchFragmentAboveAndBelow();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.page_editor_stitch_above_and_below, container, false);
        setComponentView(mainView);
        super.onCreateView(inflater, container, savedInstanceState);
        return mainView;
    }

    @Override
    public Page.Type getType() {
        return Page.Type.ABOVE_AND_BELOW;
    }

    @Override
    protected void setComponentView(View mainView) {
        // Any exception during lookup or casting is logged and swallowed, so fields after the
        // failing step are not assigned by this call.
        try {
            collageLayout = (SquareRelativeLayout) mainView.findViewById(R.id.page_editor_stitch_collage_layout);
            imageLayout = (SquareLinearLayout) mainView.findViewById(R.id.page_editor_stitch_square_layout);
            imageViews = new ArrayList<>();
            imageViews.add((TouchImageView) mainView.findViewById(R.id.fragment_page_editor4_image_above));
            imageViews.add((TouchImageView) mainView.findViewById(R.id.fragment_page_editor4_image_below));
            backgroundLayouts = new ArrayList<>();
            backgroundLayouts.add((RelativeLayout) mainView.findViewById(R.id.fragment_page_editor_stitch4_background_above));
            backgroundLayouts.add((RelativeLayout) mainView.findViewById(R.id.fragment_page_editor_stitch4_background_below));
            dividerView = mainView.findViewById(R.id.fragment_page_editor_stitch4_divider);
            captionTextView = (TextView) mainView.findViewById(R.id.fragment_page_editor4_caption_text_view);
            captionEditText = (EditText) mainView.findViewById(R.id.fragment_page_editor4_edit_text);
            setTextView(mainView);

            // The border call comes after every list is filled; isSmallPreview is read here, so it
            // must be set before the view is created.
            if (isSmallPreview) {
                super.setYellowBorder(applyYellowBorderToPreviewFramePosition);
            }

        } catch (Exception ex) {
            Log.e(TAG, "setComponentView", ex);
        }
    }

    private void setTextView(View mainView) {
        this.tapToAddPhotoTextViews = new ArrayList<>();
        // The ids follow the same above-then-below order as imageViews.
        int[] textViewIds = new int[]{R.id.fragment_page_editor4_text_above, R.id.fragment_page_editor4_text_below};
        for (int textViewId : textViewIds) {
            TextView textView = (TextView) mainView.findViewById(textViewId);
            tapToAddPhotoTextViews.add(textView);
        }
    }

    @Override
    protected void setPaddingOfPreviewFrame() {
        if (isSmallPreview) {
            int padding = super.getResources().getDimensionPixelSize(R.dimen.page_editor_stitch4_small_padding);
            imageLayout.setPadding(padding, padding, padding, padding);
        }

        // This resource height is kept only for the small preview.
        int dividerHeight = super.getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_height);

        if (!isSmallPreview) {
            // Outside the small preview, the height scales with fragmentWidth and drops by a
            // factor of 0.8 with a caption. For example, fragmentWidth 500 gives 500 × 0.01935484
            // ≈ 9.68, truncated to 9 px, or 7.74, truncated to 7 px, with a caption.
            dividerHeight = super.hasCaption() ? (int) (fragmentWidth * 0.01935484 * 0.8) : (int) (fragmentWidth * 0.01935484);
        }
        // The divider fills its parent's width.
        dividerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight));
    }

    @Override
    public String getCropRect() {
        return "";
    }
}
