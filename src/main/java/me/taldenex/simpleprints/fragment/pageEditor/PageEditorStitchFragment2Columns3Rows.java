/*
 * Builds a six-cell page editor laid out as two columns of three rows. onCreateView inflates the
 * layout and binds the inherited fields plus five divider views, then calls the base onCreateView.
 * The per-cell lists go column by column (left 1 to 3, then right 1 to 3), so positions 0–2 are
 * the left column and 3–5 the right. setPaddingOfPreviewFrame sizes the vertical divider between
 * the columns and the four horizontal dividers inside them. getDestinationSizeAtPosition answers
 * null for positions above 5.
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

public class PageEditorStitchFragment2Columns3Rows extends PageEditorBaseFragment {

    private static final String TAG = "PageEditorStitchFragment2Columns3Rows";

    /**
     * Index 0 is the bar between the columns; indexes 1–2 sit in the left column and 3–4 in the
     * right, between its three cells.
     */
    private View[] dividerView;

    public static PageEditorStitchFragment2Columns3Rows newInstance() {
        PageEditorStitchFragment2Columns3Rows fragment = new PageEditorStitchFragment2Columns3Rows();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_editor_stitch_2_columns_3_rows, container, false);
        // The component views are bound before the base onCreateView, so the inherited lists and
        // caption fields are set when it runs.
        setComponentView(view);
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    protected Rect getDestinationSizeAtPosition(int position) {
        // Six cells means positions 0 to 5; position 6 gives null, and any other position goes to
        // the base overload.
        if (position > 5) return null;
        return getDestinationSizeAtPosition(position, true);
    }

    @Override
    public Page.Type getType() {
        return Page.Type.TWO_COLUMNS_THREE_ROWS;
    }

    @Override
    protected void setComponentView(View view) {
        // An exception from any lookup or cast is logged and swallowed, so later fields, such as
        // the dividers or caption views, may stay unset.
        try {
            collageLayout = (SquareRelativeLayout) view.findViewById(R.id.page_editor_stitch_collage_layout);
            imageLayout = (SquareLinearLayout) view.findViewById(R.id.fragment_page_editor_stitch19_square_layout);
            setImageView(view);
            setBackgroundLayout(view);
            setTextView(view);

            // The array has five slots, in the order setPaddingOfPreviewFrame relies on: index 0
            // vertical, the rest horizontal.
            dividerView = new View[5];
            dividerView[0] = view.findViewById(R.id.fragment_page_editor_stitch19_divider);
            dividerView[1] = view.findViewById(R.id.fragment_page_editor_stitch19_left_1_divider);
            dividerView[2] = view.findViewById(R.id.fragment_page_editor_stitch19_left_2_divider);
            dividerView[3] = view.findViewById(R.id.fragment_page_editor_stitch19_right_1_divider);
            dividerView[4] = view.findViewById(R.id.fragment_page_editor_stitch19_right_2_divider);
            captionTextView = (TextView) view.findViewById(R.id.fragment_page_editor19_caption_text_view);
            captionEditText = (EditText) view.findViewById(R.id.fragment_page_editor19_edit_text);
        } catch (Exception ex) {
            Log.e(TAG, "setComponentView", ex);
        }
    }

    @Override
    protected void setPaddingOfPreviewFrame() {
        // Only the small preview gets the fixed inner padding, taken from the dimension shared
        // with the other stitch layouts.
        if (isSmallPreview) {
            int padding = getResources().getDimensionPixelSize(R.dimen.page_editor_stitch7_small_padding);
            imageLayout.setPadding(padding, padding, padding, padding);
        }

        // The resource sizes apply only to the small preview; a full-size editor derives both
        // values from fragmentWidth.
        int widthDividerMargin = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_width);
        int heightDividerMargin = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_height);
        if (!isSmallPreview) {
            if (super.hasCaption()) {
                // With a caption the dividers are scaled to 80 percent: a fragmentWidth of 720
                // gives 720 * 0.01935484 * 0.8 ≈ 11.1, cast to 11, against 13 without a caption.
                widthDividerMargin = (int) (fragmentWidth * 0.01935484 * 0.8);
                heightDividerMargin = (int) (fragmentWidth * 0.01935484 * 0.8);
            } else {
                widthDividerMargin = (int) (fragmentWidth * 0.01935484);
                heightDividerMargin = (int) (fragmentWidth * 0.01935484);
            }
        }
        // The column divider keeps its full height and takes the width value; these fresh params
        // carry no weight or margins.
        dividerView[0].setLayoutParams(new LinearLayout.LayoutParams(widthDividerMargin, ViewGroup.LayoutParams.MATCH_PARENT));
        // Starting at 1 skips the vertical divider, so only the four in-column bars take the
        // height value.
        for (int i = 1; i < dividerView.length; i++) {
            dividerView[i].setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightDividerMargin));
        }
    }

    /**
     * Background cells follow the same column-by-column order as imageViews. The yellow border is
     * applied to applyYellowBorderToPreviewFramePosition only in the small preview, after all six
     * are in the list.
     */
    private void setBackgroundLayout(View view) {
        backgroundLayouts = new ArrayList<>();
        backgroundLayouts.add((RelativeLayout) view.findViewById(R.id.fragment_page_editor_stitch19_background_left_1));
        backgroundLayouts.add((RelativeLayout) view.findViewById(R.id.fragment_page_editor_stitch19_background_left_2));
        backgroundLayouts.add((RelativeLayout) view.findViewById(R.id.fragment_page_editor_stitch19_background_left_3));
        backgroundLayouts.add((RelativeLayout) view.findViewById(R.id.fragment_page_editor_stitch19_background_right_1));
        backgroundLayouts.add((RelativeLayout) view.findViewById(R.id.fragment_page_editor_stitch19_background_right_2));
        backgroundLayouts.add((RelativeLayout) view.findViewById(R.id.fragment_page_editor_stitch19_background_right_3));

        if (isSmallPreview) {
            super.setYellowBorder(applyYellowBorderToPreviewFramePosition);
        }

    }

    private void setImageView(View view) {
        imageViews = new ArrayList<>();
        imageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor_stitch19_image_left_1));
        imageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor_stitch19_image_left_2));
        imageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor_stitch19_image_left_3));
        imageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor_stitch19_image_right_1));
        imageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor_stitch19_image_right_2));
        imageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor_stitch19_image_right_3));
    }

    private void setTextView(View view) {
        tapToAddPhotoTextViews = new ArrayList<>();
        int[] ids = new int[]{
                R.id.fragment_page_editor_stitch19_text_left_1,
                R.id.fragment_page_editor_stitch19_text_left_2,
                R.id.fragment_page_editor_stitch19_text_left_3,
                R.id.fragment_page_editor_stitch19_text_right_1,
                R.id.fragment_page_editor_stitch19_text_right_2,
                R.id.fragment_page_editor_stitch19_text_right_3,
        };
        // The loop bound of 6 must equal the number of ids above.
        for (int i = 0; i < 6; i++) {
            tapToAddPhotoTextViews.add((TextView) view.findViewById(ids[i]));
        }
    }

    @Override
    public String getCropRect() {
        return "";
    }
}
