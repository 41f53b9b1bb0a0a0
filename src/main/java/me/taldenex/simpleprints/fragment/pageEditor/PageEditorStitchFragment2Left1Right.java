/*
 * Builds a three-cell page editor with two stacked cells on the left and one tall cell on the
 * right. onCreateView inflates the layout and setComponentView binds the inherited fields and two
 * divider views, before the base onCreateView runs. Position 0 is the upper left cell, 1 the lower
 * left and 2 the right, in the image, background and label lists alike. setPaddingOfPreviewFrame
 * sizes the column divider and the left-column divider. getDestinationSizeAtPosition returns null
 * for positions above 2.
 */
package me.taldenex.simpleprints.fragment.pageEditor;

import android.graphics.Rect;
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

public class PageEditorStitchFragment2Left1Right extends PageEditorBaseFragment {

    private static final String TAG = "PageEditorStitchFragment2Left1Right";

    /**
     * Vertical bar between the left column and the right cell; its width is set in
     * setPaddingOfPreviewFrame.
     */
    private View dividerView;
    /**
     * Horizontal bar between the two left cells; its height is set in setPaddingOfPreviewFrame.
     */
    private View leftDividerView;

    public static PageEditorStitchFragment2Left1Right newInstance() {
        PageEditorStitchFragment2Left1Right fragment = new PageEditorStitchFragment2Left1Right();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_editor_stitch_2_left_1_right, container, false);
        // The views are bound first, so the inherited fields hold this layout's views when the
        // base onCreateView runs.
        setComponentView(view);
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    protected Rect getDestinationSizeAtPosition(int position) {
        // Three cells means positions 0 to 2; position 3 gives null, and anything else goes to the
        // base overload.
        if (position > 2) return null;
        return getDestinationSizeAtPosition(position, true);
    }

    @Override
    public Page.Type getType() {
        return Page.Type.TWO_LEFT_ONE_RIGHT;
    }

    /**
     * Besides the three backgrounds, this method binds the caption views, so they are set before
     * setTextView runs.
     */
    private void setBackgroundLayout(View view) {

        backgroundLayouts = new ArrayList<>();
        backgroundLayouts.add((RelativeLayout) view.findViewById(R.id.fragment_page_editor_stitch7_background_left_up));
        backgroundLayouts.add((RelativeLayout) view.findViewById(R.id.fragment_page_editor_stitch7_background_left_down));
        backgroundLayouts.add((RelativeLayout) view.findViewById(R.id.fragment_page_editor_stitch7_background_right));
        captionTextView = (TextView) view.findViewById(R.id.fragment_page_editor7_caption_text_view);
        captionEditText = (EditText) view.findViewById(R.id.fragment_page_editor7_edit_text);

        // The yellow border is applied only in small preview mode, once all three backgrounds are
        // listed.
        if (isSmallPreview) {
            setYellowBorder(applyYellowBorderToPreviewFramePosition);
        }

    }

    @Override
    protected void setComponentView(View view) {
        // A failed lookup or cast is logged under "bindComponentView" and swallowed, so the
        // divider fields may stay unset.
        try {
            collageLayout = (SquareRelativeLayout) view.findViewById(R.id.page_editor_stitch_collage_layout);
            imageLayout = (SquareLinearLayout) view.findViewById(R.id.page_editor_stitch7_square_layout);
            setImageView(view);
            setBackgroundLayout(view);
            setTextView(view);

            dividerView = view.findViewById(R.id.fragment_page_editor_stitch7_divider);
            leftDividerView = view.findViewById(R.id.fragment_page_editor_stitch7_left_divider);
        } catch (Exception ex) {
            Log.e(TAG, "bindComponentView", ex);
        }
    }

    private void setImageView(View view) {
        imageViews = new ArrayList<>();
        imageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor7_image_left_up));
        imageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor7_image_left_down));
        imageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor7_image_right));
    }

    private void setTextView(View view) {
        tapToAddPhotoTextViews = new ArrayList<>();
        int[] ids = new int[]{
                R.id.fragment_page_editor7_text_left_up,
                R.id.fragment_page_editor7_text_left_down,
                R.id.fragment_page_editor7_text_right,
        };
        // The bound of 3 must match the number of ids listed.
        for (int i = 0; i < 3; i++) {
            tapToAddPhotoTextViews.add((TextView) view.findViewById(ids[i]));
        }
    }

    @Override
    protected void setPaddingOfPreviewFrame() {
        // The fixed padding is applied only in the small preview.
        if (isSmallPreview) {
            int padding = getResources().getDimensionPixelSize(R.dimen.page_editor_stitch7_small_padding);
            imageLayout.setPadding(padding, padding, padding, padding);
        }

        // These resource defaults are kept only for the small preview; otherwise both values come
        // from fragmentWidth.
        int widthDividerMargin = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_width);
        int heightDividerMargin = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_height);
        if (!isSmallPreview) {
            if (super.hasCaption()) {
                // A caption scales the dividers by 0.8: for fragmentWidth 1440, 1440 * 0.01935484
                // * 0.8 ≈ 22.3, cast to 22, compared with 27 without one.
                widthDividerMargin = (int) (fragmentWidth * 0.01935484 * 0.8);
                heightDividerMargin = (int) (fragmentWidth * 0.01935484 * 0.8);
            } else {
                widthDividerMargin = (int) (fragmentWidth * 0.01935484);
                heightDividerMargin = (int) (fragmentWidth * 0.01935484);
            }
        }
        // The column divider keeps full height and takes the width value; the left divider spans
        // the column's width with the height value, and neither keeps XML weight or margins.
        dividerView.setLayoutParams(new LinearLayout.LayoutParams(widthDividerMargin, ViewGroup.LayoutParams.MATCH_PARENT));
        leftDividerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightDividerMargin));
    }

    @Override
    public String getCropRect() {
        return "";
    }

}
