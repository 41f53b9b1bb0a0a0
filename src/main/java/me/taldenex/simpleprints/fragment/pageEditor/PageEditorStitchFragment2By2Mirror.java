/*
 * Builds a four-cell page editor from the 2-by-2 mirror layout. onCreateView inflates the layout,
 * and setComponentView fills the inherited fields (collage frame, image cells, backgrounds,
 * tap-to-add labels, caption views) plus three divider views; only after that does the base
 * onCreateView run. The three per-cell lists are filled in one order (top-left, top-right,
 * bottom-left, bottom-right), so a position index names the same cell in each.
 * setPaddingOfPreviewFrame sizes the dividers from the preview mode and the caption state, and
 * getDestinationSizeAtPosition answers null for positions above 3.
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

public class PageEditorStitchFragment2By2Mirror extends PageEditorBaseFragment {

    /**
     * The tag comes from PageEditorStitchFragment2By2, so log entries written here carry that
     * class's name.
     */
    private static final String TAG = PageEditorStitchFragment2By2.class.getSimpleName();

    /**
     * Horizontal bar between the two rows: full width, height set in setPaddingOfPreviewFrame.
     */
    private View dividerView;
    /**
     * Vertical bars inside the top and bottom rows: full height, width set in
     * setPaddingOfPreviewFrame.
     */
    private View aboveDividerView;
    private View belowDividerView;

    public static PageEditorStitchFragment2By2Mirror newInstance() {
        PageEditorStitchFragment2By2Mirror fragment = new PageEditorStitchFragment2By2Mirror();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_editor_stitch_2_by_2_mirror, container, false);
        // The views are bound before the base onCreateView is called, so the inherited fields are
        // already set when it runs.
        setComponentView(view);
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    protected Rect getDestinationSizeAtPosition(int position) {
        // Four cells means valid positions are 0 to 3, so position 4 gives null; other positions
        // go to the base two-argument overload.
        if (position > 3) return null;
        return getDestinationSizeAtPosition(position, true);
    }

    @Override
    public Page.Type getType() {
        return Page.Type.TWO_BY_TWO_MIRROR;
    }

    /**
     * Fills the background list in the same cell order as imageViews; in small preview mode the
     * yellow border is applied once the list is full.
     */
    private void setBackgroundLayout(View view) {
        backgroundLayouts = new ArrayList<>();
        backgroundLayouts.add((RelativeLayout) view.findViewById(R.id.fragment_page_editor_stitch_background_top_left));
        backgroundLayouts.add((RelativeLayout) view.findViewById(R.id.fragment_page_editor_stitch_background_top_right));
        backgroundLayouts.add((RelativeLayout) view.findViewById(R.id.fragment_page_editor_stitch_background_bottom_left));
        backgroundLayouts.add((RelativeLayout) view.findViewById(R.id.fragment_page_editor_stitch_background_bottom_right));

        if (isSmallPreview) {
            setYellowBorder(applyYellowBorderToPreviewFramePosition);
        }

    }

    @Override
    protected void setComponentView(View view) {
        // Any exception from a lookup or cast is logged and swallowed, so fields after the failing
        // step keep their earlier values.
        try {
            collageLayout = (SquareRelativeLayout) view.findViewById(R.id.page_editor_stitch_collage_layout);
            imageLayout = (SquareLinearLayout) view.findViewById(R.id.page_editor_stitch_square_layout);
            setImageView(view);
            setBackgroundLayout(view);
            setTextView(view);

            dividerView = view.findViewById(R.id.fragment_page_editor_stitch_divider);
            aboveDividerView = view.findViewById(R.id.fragment_page_editor_stitch_above_divider);
            belowDividerView = view.findViewById(R.id.fragment_page_editor_stitch_below_divider);
            // The caption views use the "editor22" ids that belong to this layout.
            captionTextView = (TextView) view.findViewById(R.id.fragment_page_editor22_caption_text_view);
            captionEditText = (EditText) view.findViewById(R.id.fragment_page_editor22_edit_text);
        } catch (Exception ex) {
            Log.e(TAG, "setComponentView", ex);
        }
    }

    private void setImageView(View view) {
        imageViews = new ArrayList<>();
        imageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor_image_top_left));
        imageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor_image_top_right));
        imageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor_image_bottom_left));
        imageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor_image_bottom_right));
    }

    private void setTextView(View view) {
        tapToAddPhotoTextViews = new ArrayList<>();
        int[] ids = new int[]{
                R.id.fragment_page_editor_text_top_left,
                R.id.fragment_page_editor_text_top_right,
                R.id.fragment_page_editor_text_bottom_left,
                R.id.fragment_page_editor_text_bottom_right
        };
        // The count of 4 must match the length of ids.
        for (int i = 0; i < 4; i++) {
            tapToAddPhotoTextViews.add((TextView) view.findViewById(ids[i]));
        }
    }

    @Override
    protected void setPaddingOfPreviewFrame() {
        // Only the small preview pads the square image layout.
        if (isSmallPreview) {
            int padding = getResources().getDimensionPixelSize(R.dimen.page_editor_stitch7_small_padding);
            imageLayout.setPadding(padding, padding, padding, padding);
        }

        // These resource sizes are kept only in small preview mode; otherwise both values are
        // replaced from fragmentWidth.
        int widthDividerMargin = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_width);
        int heightDividerMargin = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_height);
        if (!isSmallPreview) {
            if (super.hasCaption()) {
                // With a caption the divider shrinks to 80 percent: for fragmentWidth 1080, 1080 *
                // 0.01935484 * 0.8 ≈ 16.7, cast to 16, versus 20 without a caption.
                widthDividerMargin = (int) (fragmentWidth * 0.01935484 * 0.8);
                heightDividerMargin = (int) (fragmentWidth * 0.01935484 * 0.8);
            } else {
                widthDividerMargin = (int) (fragmentWidth * 0.01935484);
                heightDividerMargin = (int) (fragmentWidth * 0.01935484);
            }
        }
        // Each view gets fresh LinearLayout params with no weight or margins, replacing those from
        // the layout XML; the row divider takes the height value and the column dividers take the
        // width value.
        dividerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, heightDividerMargin));
        aboveDividerView.setLayoutParams(new LinearLayout.LayoutParams(widthDividerMargin, ViewGroup.LayoutParams.MATCH_PARENT));
        belowDividerView.setLayoutParams(new LinearLayout.LayoutParams(widthDividerMargin, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public String getCropRect() {
        return "";
    }
}
