/*
 * Builds the page editor for a two-photo stitch layout with the photos side by side. onCreateView
 * inflates the layout and calls setComponentView before the base onCreateView. That way the
 * inherited image, background and tap-to-add lists (index 0 left, index 1 right) and the caption
 * views are ready first. setPaddingOfPreviewFrame sizes the single vertical divider, from a
 * dimension resource in the small preview or from fragmentWidth otherwise.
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

public class PageEditorStitchFragmentSideBySide extends PageEditorBaseFragment {

    private static final String TAG = "PageEditorStitchFragmentSideBySide";

    /**
     * The one vertical divider between the two slots; only its width is set, in
     * setPaddingOfPreviewFrame.
     */
    private View dividerView;

    public static PageEditorStitchFragmentSideBySide newInstance() {
        return new PageEditorStitchFragmentSideBySide();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.page_editor_stitch_side_by_side, container, false);
        setComponentView(mainView);
        super.onCreateView(inflater, container, savedInstanceState);
        return mainView;
    }

    @Override
    public Page.Type getType() {
        return Page.Type.SIDE_BY_SIDE;
    }

    @Override
    protected void setComponentView(View mainView) {
        // Failures during lookup or casting are logged and swallowed, so fields after the failing
        // step are not assigned by this call.
        try {
            collageLayout = (SquareRelativeLayout) mainView.findViewById(R.id.page_editor_stitch_collage_layout);
            imageLayout = (SquareLinearLayout) mainView.findViewById(R.id.page_editor_stitch5_square_layout);
            imageViews = new ArrayList<>();
            imageViews.add((TouchImageView) mainView.findViewById(R.id.fragment_page_editor5_image_left));
            imageViews.add((TouchImageView) mainView.findViewById(R.id.fragment_page_editor5_image_right));
            backgroundLayouts = new ArrayList<>();
            backgroundLayouts.add((RelativeLayout) mainView.findViewById(R.id.fragment_page_editor_stitch5_background_left));
            backgroundLayouts.add((RelativeLayout) mainView.findViewById(R.id.fragment_page_editor_stitch5_background_right));
            dividerView = mainView.findViewById(R.id.fragment_page_editor_stitch5_divider);
            captionTextView = (TextView) mainView.findViewById(R.id.fragment_page_editor5_caption_text_view);
            captionEditText = (EditText) mainView.findViewById(R.id.fragment_page_editor5_edit_text);
            setTextView(mainView);
            // This runs after all lists are filled; isSmallPreview is read here, so it must be set
            // before the view is created.
            if (isSmallPreview) {
                super.setYellowBorder(applyYellowBorderToPreviewFramePosition);
            }

        } catch (Exception ex) {
            Log.e(TAG, "bindComponentView", ex);
        }
    }

    private void setTextView(View mainView) {
        tapToAddPhotoTextViews = new ArrayList<>();
        // The ids follow the left-then-right order of imageViews and backgroundLayouts.
        int[] textViewIds = new int[]{R.id.fragment_page_editor5_text_left, R.id.fragment_page_editor5_text_right};
        for (int textViewId : textViewIds) {
            TextView textView = (TextView) mainView.findViewById(textViewId);
            tapToAddPhotoTextViews.add(textView);
        }
    }

    @Override
    protected void setPaddingOfPreviewFrame() {
        // Uniform inner padding from a dimension resource applies to the small preview only.
        if (isSmallPreview) {
            int padding = super.getResources().getDimensionPixelSize(R.dimen.page_editor_stitch5_small_padding);
            imageLayout.setPadding(padding, padding, padding, padding);
        }

        // This resource width is kept only for the small preview.
        int dividerWidth = super.getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_width);
        if (!isSmallPreview) {
            // Outside the small preview, the width tracks fragmentWidth and is cut by a factor of
            // 0.8 when a caption shows. For example, fragmentWidth 800 gives 800 × 0.01935484 ≈
            // 15.48, truncated to 15 px, or 12.39, truncated to 12 px, with a caption.
            dividerWidth = super.hasCaption() ? (int) (fragmentWidth * 0.01935484 * 0.8) : (int) (fragmentWidth * 0.01935484);
        }
        // The divider fills its parent's height.
        dividerView.setLayoutParams(new LinearLayout.LayoutParams(dividerWidth, LinearLayout.LayoutParams.MATCH_PARENT));
    }

    @Override
    public String getCropRect() {
        return "";
    }
}
