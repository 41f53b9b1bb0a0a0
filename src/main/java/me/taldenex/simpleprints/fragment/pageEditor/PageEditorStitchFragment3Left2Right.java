/*
 * Builds the editor view for a five-photo page: three cells stacked on the left and two on the
 * right, with the gaps between them. onCreateView inflates the layout and binds its views into
 * inherited fields, then hands over to the base class. The image, background and tap-to-add label
 * lists share one cell order: the left column top to bottom, then the right column top to bottom.
 * setPaddingOfPreviewFrame sizes the four dividers from dimension resources in the small preview.
 * Otherwise it uses a share of fragmentWidth, reduced when a caption is present.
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

public class PageEditorStitchFragment3Left2Right extends PageEditorBaseFragment {
    private static final String TAG = PageEditorStitchFragment3Left2Right.class.getSimpleName();
    /**
     * Index 0 is the vertical bar between the columns. Indexes 1 to 3 are the horizontal gaps
     * inside the columns: one on the right and two on the left. setPaddingOfPreviewFrame depends
     * on this order.
     */
    private View[] dividerView;

    public static PageEditorStitchFragment3Left2Right newInstance() {
        // Created without an arguments bundle.
        PageEditorStitchFragment3Left2Right fragment = new PageEditorStitchFragment3Left2Right();
        return fragment;
    }

    @Override
    public String getCropRect() { return ""; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_editor_stitch_3_left_2_right, container, false);
        // Views are bound before the base onCreateView runs, so the inherited fields are assigned
        // by the time it executes.
        setComponentView(view);
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }
    /**
     * With five cells, the last valid position is 4. Position 5 or above returns null, and the
     * rest go to the two-argument overload with true.
     */
    protected Rect getDestinationSizeAtPosition(int position) {
        if (position > 4)
            return null;

        return getDestinationSizeAtPosition(position, true);
    }

    @Override
    public Page.Type getType() {
        return Page.Type.THREE_LEFT_TWO_RIGHT;
    }

    @Override
    protected void setComponentView(View view) {
        // Any exception from a lookup or cast is logged under the tag bindComponentView, and the
        // rest of this block is skipped.
        try {
            collageLayout = (SquareRelativeLayout) view.findViewById(R.id.page_editor_stitch_collage_layout);
            imageLayout = (SquareLinearLayout) view.findViewById(R.id.fragment_page_editor_stitch14_square_layout);

            // Lists are filled in matching order, so index i is the same cell in imageViews,
            // backgroundLayouts and tapToAddPhotoTextViews.
            setImageView(view);
            setBackgroundLayout(view);
            setTextView(view);

            // Four dividers: one between the columns, one between the two right cells, and two
            // between the three left cells.
            dividerView = new View[4];
            dividerView[0] = view.findViewById(R.id.fragment_page_editor_stitch14_divider);
            dividerView[1] = view.findViewById(R.id.fragment_page_editor_stitch14_right_divider);
            dividerView[2] = view.findViewById(R.id.fragment_page_editor_stitch14_left_up_divider);
            dividerView[3] = view.findViewById(R.id.fragment_page_editor_stitch14_left_down_divider);

            captionTextView = (TextView) view.findViewById(R.id.fragment_page_editor14_caption_text_view);
            captionEditText = (EditText) view.findViewById(R.id.fragment_page_editor14_edit_text);
        } catch (Exception e) {
            Log.e(TAG, "bindComponentView", e);
        }
    }

    @Override
    protected void setPaddingOfPreviewFrame() {
        // Uniform padding on the square layout is applied only in the small preview.
        if (isSmallPreview) {
            int dimension = getResources().getDimensionPixelSize(R.dimen.page_editor_stitch7_small_padding);
            imageLayout.setPadding(dimension, dimension, dimension, dimension);
        }

        // The resource sizes stay in effect only for the small preview; the full-size branch
        // replaces both.
        int verticalDividerWidth = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_width);
        int horizontalDividerHeight = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_height);
        if (!isSmallPreview) {
            if (super.hasCaption()) {
                // A caption scales the gaps to 80 percent. For a fragmentWidth of 900, 900 *
                // 0.01935484 is about 17.4 and is truncated to 17 without a caption; with one,
                // about 13.9 becomes 13.
                verticalDividerWidth = (int) (fragmentWidth * 0.01935484 * 0.8);
                horizontalDividerHeight = (int) (fragmentWidth * 0.01935484 * 0.8);
            } else {
                verticalDividerWidth = (int) (fragmentWidth * 0.01935484);
                horizontalDividerHeight = (int) (fragmentWidth * 0.01935484);
            }
        }
        // Unlike the row layouts, divider 0 here is vertical: full height and verticalDividerWidth
        // wide.
        dividerView[0].setLayoutParams(new LinearLayout.LayoutParams(verticalDividerWidth, LinearLayout.LayoutParams.MATCH_PARENT));

        // The remaining dividers separate stacked cells, so each is full width and
        // horizontalDividerHeight tall.
        for (int i=1; i<dividerView.length; i++) {
            dividerView[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, horizontalDividerHeight));
        }
    }

    /**
     * Backgrounds are added left column first (up, center, down), then the right column (top,
     * bottom), giving positions 0 to 4.
     */
    private void setBackgroundLayout(View view) {
        backgroundLayouts = new ArrayList<>();
        RelativeLayout bigLeftUp = (RelativeLayout) view.findViewById(R.id.fragment_page_editor_stitch14_background_left_up);
        backgroundLayouts.add(bigLeftUp);

        RelativeLayout bigLeftCenter = (RelativeLayout) view.findViewById(R.id.fragment_page_editor_stitch14_background_left_center);
        backgroundLayouts.add(bigLeftCenter);

        RelativeLayout bigLeftDown = (RelativeLayout) view.findViewById(R.id.fragment_page_editor_stitch14_background_left_down);
        backgroundLayouts.add(bigLeftDown);

        RelativeLayout smallRightTop = (RelativeLayout) view.findViewById(R.id.fragment_page_editor_stitch14_background_right_top);
        backgroundLayouts.add(smallRightTop);

        RelativeLayout smallRightBottom = (RelativeLayout) view.findViewById(R.id.fragment_page_editor_stitch14_background_right_bottom);
        backgroundLayouts.add(smallRightBottom);

        // setYellowBorder is called only in the small preview, with the inherited position to
        // mark; imageViews is already built at this point.
        if (isSmallPreview) {
            super.setYellowBorder(applyYellowBorderToPreviewFramePosition);
        }
    }

    private void setImageView(View view) {
        // A new list on each call replaces any earlier binding.
        imageViews = new ArrayList<>();

        imageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor_stitch14_image_left_up));
        imageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor_stitch14_image_left_center));
        imageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor_stitch14_image_left_down));
        imageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor_stitch14_image_right_top));
        imageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor_stitch14_image_right_bottom));

    }

    private void setTextView(View view) {
        tapToAddPhotoTextViews = new ArrayList<TextView>();

        // Label ids follow the same five-cell order as the images and backgrounds.
        int[] textViewId = {
                R.id.fragment_page_editor_stitch14_text_left_up, R.id.fragment_page_editor_stitch14_text_left_center, R.id.fragment_page_editor_stitch14_text_left_down,
                R.id.fragment_page_editor_stitch14_text_right_top, R.id.fragment_page_editor_stitch14_text_right_bottom
        };

        for (int aTextViewId : textViewId) {
            tapToAddPhotoTextViews.add((TextView) view.findViewById(aTextViewId));
        }
    }
}
