/*
 * Builds the editor view for a five-photo page: four cells side by side in a top row and one wide
 * cell beneath them. onCreateView inflates the layout and binds its views into inherited fields
 * before calling the base class. The image, background and tap-to-add label lists use one order:
 * up_1 to up_4, then down. setPaddingOfPreviewFrame sizes the four dividers. In the small preview
 * it takes them from dimension resources; otherwise it derives them from fragmentWidth and reduces
 * them when the page has a caption.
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

public class PageEditorStitchFragment4Above1Below extends PageEditorBaseFragment {
    private static final String TAG = PageEditorStitchFragment4Above1Below.class.getSimpleName();
    /**
     * Index 0 is the horizontal bar between the top row and the bottom cell. Indexes 1 to 3 are
     * the vertical gaps between the four top cells. setPaddingOfPreviewFrame depends on this
     * order.
     */
    private View[] dividerView;

    public static PageEditorStitchFragment4Above1Below newInstance() {
        // Created without an arguments bundle.
        PageEditorStitchFragment4Above1Below fragment = new PageEditorStitchFragment4Above1Below();
        return fragment;
    }

    @Override
    public String getCropRect() { return ""; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_editor_stitch_4_above_1_below, container, false);
        // Binding comes before the base onCreateView, so the inherited fields are set when the
        // base implementation runs.
        setComponentView(view);
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }
    /**
     * Positions 0 to 4 cover the five cells. Anything above 4 yields null, and the rest go to the
     * two-argument overload with true: position 4, the bottom cell, is delegated and 5 is not.
     */
    protected Rect getDestinationSizeAtPosition(int position) {
        if (position > 4)
            return null;

        return getDestinationSizeAtPosition(position, true);
    }

    @Override
    public Page.Type getType() {
        return Page.Type.FOUR_ABOVE_ONE_BELOW;
    }

    @Override
    protected void setComponentView(View view) {
        // An exception from any lookup or cast is logged, and the assignments after it in this
        // block are skipped.
        try {
            collageLayout = (SquareRelativeLayout) view.findViewById(R.id.page_editor_stitch_collage_layout);
            imageLayout = (SquareLinearLayout) view.findViewById(R.id.fragment_page_editor_stitch16_square_layout);

            // All three lists follow one cell order, so index i is the same cell in each.
            setImageView(view);
            setBackgroundLayout(view);
            setTextView(view);

            // Four dividers: one under the top row and three between its four cells.
            dividerView = new View[4];
            dividerView[0] = view.findViewById(R.id.fragment_page_editor_stitch16_divider);
            dividerView[1] = view.findViewById(R.id.fragment_page_editor_stitch16_vertical_divider_1);
            dividerView[2] = view.findViewById(R.id.fragment_page_editor_stitch16_vertical_divider_2);
            dividerView[3] = view.findViewById(R.id.fragment_page_editor_stitch16_vertical_divider_3);

            captionTextView = (TextView) view.findViewById(R.id.fragment_page_editor16_caption_text_view);
            captionEditText = (EditText) view.findViewById(R.id.fragment_page_editor16_edit_text);
        } catch (Exception e) {
            Log.e(TAG, "bindComponentView", e);
        }
    }

    @Override
    protected void setPaddingOfPreviewFrame() {
        // Only the small preview pads the square layout evenly on all sides.
        if (isSmallPreview) {
            int dimension = getResources().getDimensionPixelSize(R.dimen.page_editor_stitch7_small_padding);
            imageLayout.setPadding(dimension, dimension, dimension, dimension);
        }

        // Defaults from resources, used as-is only in the small preview.
        int verticalDividerWidth = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_width);
        int horizontalDividerHeight = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_height);
        if (!isSmallPreview) {
            if (super.hasCaption()) {
                // A caption cuts the gap to 80 percent. For a fragmentWidth of 720, 720 *
                // 0.01935484 is about 13.9 and is truncated to 13 without a caption; with one,
                // about 11.1 becomes 11.
                verticalDividerWidth = (int) (fragmentWidth * 0.01935484 * 0.8);
                horizontalDividerHeight = (int) (fragmentWidth * 0.01935484 * 0.8);
            } else {
                verticalDividerWidth = (int) (fragmentWidth * 0.01935484);
                horizontalDividerHeight = (int) (fragmentWidth * 0.01935484);
            }
        }
        // The bar between the rows runs full width at horizontalDividerHeight.
        dividerView[0].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, horizontalDividerHeight));

        // From index 1 on, each divider is a full-height vertical gap between top cells.
        for (int i=1; i<dividerView.length; i++) {
            dividerView[i].setLayoutParams(new LinearLayout.LayoutParams(verticalDividerWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Positions come from the view ids, up_1 to up_4 and then down, not from the local variable
     * names.
     */
    private void setBackgroundLayout(View view) {
        backgroundLayouts = new ArrayList<>();
        RelativeLayout leftUp = (RelativeLayout) view.findViewById(R.id.fragment_page_editor_stitch16_background_up_1);
        backgroundLayouts.add(leftUp);

        RelativeLayout rightUp = (RelativeLayout) view.findViewById(R.id.fragment_page_editor_stitch16_background_up_2);
        backgroundLayouts.add(rightUp);

        RelativeLayout leftCenter = (RelativeLayout) view.findViewById(R.id.fragment_page_editor_stitch16_background_up_3);
        backgroundLayouts.add(leftCenter);

        RelativeLayout centerPortionCenter = (RelativeLayout) view.findViewById(R.id.fragment_page_editor_stitch16_background_up_4);
        backgroundLayouts.add(centerPortionCenter);

        RelativeLayout rightCenter = (RelativeLayout) view.findViewById(R.id.fragment_page_editor_stitch16_background_down);
        backgroundLayouts.add(rightCenter);

        // setYellowBorder is called only in the small preview, with the inherited position to
        // mark, after imageViews has been filled.
        if (isSmallPreview) {
            super.setYellowBorder(applyYellowBorderToPreviewFramePosition);
        }
    }

    private void setImageView(View view) {
        // A new list on each call, so rebinding does not append duplicates.
        imageViews = new ArrayList<>();

        imageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor_stitch16_image_up_1));
        imageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor_stitch16_image_up_2));
        imageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor_stitch16_image_up_3));
        imageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor_stitch16_image_up_4));
        imageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor_stitch16_image_down));
    }

    private void setTextView(View view) {
        tapToAddPhotoTextViews = new ArrayList<TextView>();

        // Label ids in the same order as the image and background lists.
        int[] textViewId = {
                R.id.fragment_page_editor_stitch16_text_up_1, R.id.fragment_page_editor_stitch16_text_up_2,
                R.id.fragment_page_editor_stitch16_text_up_3, R.id.fragment_page_editor_stitch16_text_up_4,
                R.id.fragment_page_editor_stitch16_text_down
        };

        for (int aTextViewId : textViewId) {
            tapToAddPhotoTextViews.add((TextView) view.findViewById(aTextViewId));
        }
    }
}
