/*
 * Builds the editor view for a page of six photo cells in two rows of three, and sizes the gaps
 * between them. onCreateView inflates the layout and binds its views into inherited fields before
 * the base class runs. The lists of image views, background cells and tap-to-add labels are filled
 * in the same cell order, so one index names one cell in all three. setPaddingOfPreviewFrame sizes
 * the five dividers. In the small preview it uses dimension resources; otherwise it uses a share
 * of fragmentWidth, shrunk when the page has a caption. getDestinationSizeAtPosition rejects
 * positions past the sixth cell.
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

public class PageEditorStitchFragment3Columns2Rows extends PageEditorBaseFragment {
    private static final String TAG = PageEditorStitchFragment3Columns2Rows.class.getSimpleName();
    /**
     * Dividers in the order bound by setComponentView. Index 0 is the horizontal bar between the
     * two rows, and indexes 1 to 4 are the vertical gaps inside the rows. setPaddingOfPreviewFrame
     * depends on this order.
     */
    private View[] dividerView;

    public static PageEditorStitchFragment3Columns2Rows newInstance() {
        // Created without an arguments bundle.
        PageEditorStitchFragment3Columns2Rows fragment = new PageEditorStitchFragment3Columns2Rows();
        return fragment;
    }

    @Override
    public String getCropRect() { return ""; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_editor_stitch_3_columns_2_rows, container, false);
        // Binding runs before the base onCreateView, so the inherited view fields are already
        // assigned when the base implementation executes.
        setComponentView(view);
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }
    /**
     * Returns null for any position above 5, the last of the six cells. Other positions go to the
     * two-argument overload with true: position 6 gives null, and position 5 is delegated.
     */
    protected Rect getDestinationSizeAtPosition(int position) {
        if (position > 5)
            return null;

        return getDestinationSizeAtPosition(position, true);
    }

    @Override
    public Page.Type getType() {
        return Page.Type.THREE_COLUMNS_TWO_ROWS;
    }

    @Override
    protected void setComponentView(View view) {
        // An exception from any lookup or cast is logged, and the assignments after it in this
        // block are skipped, so those fields keep their earlier values.
        try {
            collageLayout = (SquareRelativeLayout) view.findViewById(R.id.page_editor_stitch_collage_layout);
            imageLayout = (SquareLinearLayout) view.findViewById(R.id.fragment_page_editor_stitch20_square_layout);

            // The three lists are built in matching cell order, up_1 to up_3 and then down_1 to
            // down_3, so index i means the same cell in each.
            setImageView(view);
            setBackgroundLayout(view);
            setTextView(view);

            // Five dividers: one between the rows and two inside each row of three.
            dividerView = new View[5];
            dividerView[0] = view.findViewById(R.id.fragment_page_editor_stitch20_divider);
            dividerView[1] = view.findViewById(R.id.fragment_page_editor_stitch20_up_1_divider);
            dividerView[2] = view.findViewById(R.id.fragment_page_editor_stitch20_up_2_divider);
            dividerView[3] = view.findViewById(R.id.fragment_page_editor_stitch20_down_1_divider);
            dividerView[4] = view.findViewById(R.id.fragment_page_editor_stitch20_down_2_divider);

            captionTextView = (TextView) view.findViewById(R.id.fragment_page_editor20_caption_text_view);
            captionEditText = (EditText) view.findViewById(R.id.fragment_page_editor20_edit_text);
        } catch (Exception e) {
            Log.e(TAG, "setComponentView", e);
        }
    }

    @Override
    protected void setPaddingOfPreviewFrame() {
        // Only the small preview gets uniform padding on the square layout; the full-size view
        // keeps its layout padding.
        if (isSmallPreview) {
            int dimension = getResources().getDimensionPixelSize(R.dimen.page_editor_stitch7_small_padding);
            imageLayout.setPadding(dimension, dimension, dimension, dimension);
        }

        // These resource sizes are defaults and survive only in the small preview; the full-size
        // branch below overwrites both.
        int verticalDividerWidth = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_width);
        int horizontalDividerHeight = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_height);
        if (!isSmallPreview) {
            if (super.hasCaption()) {
                // With a caption, gaps are 80 percent of the captionless size. For a fragmentWidth
                // of 1080, 1080 * 0.01935484 is about 20.9 and is truncated to 20 without a
                // caption; with one, about 16.7 is truncated to 16.
                verticalDividerWidth = (int) (fragmentWidth * 0.01935484 * 0.8);
                horizontalDividerHeight = (int) (fragmentWidth * 0.01935484 * 0.8);
            } else {
                verticalDividerWidth = (int) (fragmentWidth * 0.01935484);
                horizontalDividerHeight = (int) (fragmentWidth * 0.01935484);
            }
        }
        // The row divider spans the full width at the computed height.
        dividerView[0].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, horizontalDividerHeight));

        // From index 1 on, each divider is a full-height vertical gap verticalDividerWidth wide.
        for (int i=1; i<dividerView.length; i++) {
            dividerView[i].setLayoutParams(new LinearLayout.LayoutParams(verticalDividerWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Cell backgrounds in position order. Positions follow the view ids, not the local variable
     * names.
     */
    private void setBackgroundLayout(View view) {
        backgroundLayouts = new ArrayList<>();
        RelativeLayout leftUp = (RelativeLayout) view.findViewById(R.id.fragment_page_editor_stitch20_background_up_1);
        backgroundLayouts.add(leftUp);

        RelativeLayout leftDown = (RelativeLayout) view.findViewById(R.id.fragment_page_editor_stitch20_background_up_2);
        backgroundLayouts.add(leftDown);

        RelativeLayout rightUp = (RelativeLayout) view.findViewById(R.id.fragment_page_editor_stitch20_background_up_3);
        backgroundLayouts.add(rightUp);

        RelativeLayout rightCenter = (RelativeLayout) view.findViewById(R.id.fragment_page_editor_stitch20_background_down_1);
        backgroundLayouts.add(rightCenter);

        RelativeLayout rightBottom = (RelativeLayout) view.findViewById(R.id.fragment_page_editor_stitch20_background_down_2);
        backgroundLayouts.add(rightBottom);

        RelativeLayout fullBottom = (RelativeLayout) view.findViewById(R.id.fragment_page_editor_stitch20_background_down_3);
        backgroundLayouts.add(fullBottom);

        // setYellowBorder is called only in the small preview, with the inherited
        // applyYellowBorderToPreviewFramePosition. By then imageViews is already filled, because
        // setComponentView calls setImageView first.
        if (isSmallPreview) {
            super.setYellowBorder(applyYellowBorderToPreviewFramePosition);
        }
    }

    private void setImageView(View view) {
        // Each call starts a new list, so rebinding replaces the entries instead of appending to
        // them.
        imageViews = new ArrayList<>();

        imageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor_stitch20_image_up_1));
        imageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor_stitch20_image_up_2));
        imageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor_stitch20_image_up_3));
        imageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor_stitch20_image_down_1));
        imageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor_stitch20_image_down_2));
        imageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor_stitch20_image_down_3));
    }

    private void setTextView(View view) {
        tapToAddPhotoTextViews = new ArrayList<TextView>();

        // Label ids in cell order, matching imageViews and backgroundLayouts index for index.
        int[] textViewId = {
                R.id.fragment_page_editor_stitch20_text_up_1, R.id.fragment_page_editor_stitch20_text_up_2, R.id.fragment_page_editor_stitch20_text_up_3,
                R.id.fragment_page_editor_stitch20_text_down_1, R.id.fragment_page_editor_stitch20_text_down_2, R.id.fragment_page_editor_stitch20_text_down_3
        };

        for (int aTextViewId : textViewId) {
            tapToAddPhotoTextViews.add((TextView) view.findViewById(aTextViewId));
        }
    }
}
