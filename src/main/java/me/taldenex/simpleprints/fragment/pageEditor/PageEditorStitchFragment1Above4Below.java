/*
 * Binds and sizes a five-photo collage page with one slot on top and four in a row below it.
 * onCreateView inflates the layout, then setComponentView fills the base class's shared fields
 * before the base onCreateView runs. It fills the image, background and tap-to-add label lists in
 * matching slot order, top first and then lower slots 1 to 4, and it keeps the dividers in one
 * array. setPaddingOfPreviewFrame sizes the array by index: entry 0 is the horizontal bar and
 * entries 1 to 3 are the vertical bars. getDestinationSizeAtPosition caps the slot number at 4.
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

/**
 * 1 Above 4 Below shapes
 */
public class PageEditorStitchFragment1Above4Below extends PageEditorBaseFragment {

    private static final String TAG = "PageEditorStitchFragment1Above4Below";
    /**
     * Holds four dividers. Index 0 is the horizontal bar under the top slot, and indexes 1 to 3
     * are the vertical bars between the lower slots. The array is created in setComponentView and
     * stays null if binding fails before that point.
     */
    private View[] dividerView;

    public static PageEditorStitchFragment1Above4Below newInstance() {
        return new PageEditorStitchFragment1Above4Below();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The layout is inflated without attaching it to container, and the views are bound before
        // the base onCreateView so that the shared fields are set when it runs.
        final View view = inflater.inflate(R.layout.page_editor_stitch_1_above_4_below, container, false);
        setComponentView(view);
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    /**
     * Get photo size at position when load photo in page editor
     *
     * @param position : position which user tap to load photo
     * @return Rect : size of photo after being loaded
     */
    @Override
    protected Rect getDestinationSizeAtPosition(int position) {
        // The five slots are 0 to 4, so 5 or higher returns null. Smaller values, including
        // negative ones, go to the inherited two-argument overload with true.
        if (position > 4)
            return null;

        return getDestinationSizeAtPosition(position, true);
    }

    /**
     * Get type of page-editor-fragment
     * one above 2 below, 1 above 3 below..
     * @return Type
     */
    @Override
    public Page.Type getType() {
        return Page.Type.ONE_ABOVE_FOUR_BELOW;
    }

    /**
     * Bind components with view
     * @param parent
     */
    @Override
    protected void setComponentView(final View parent) {

        // Any exception is logged and the rest of the block is skipped. If it happens before the
        // array is created, dividerView stays null and setPaddingOfPreviewFrame will fail when it
        // indexes the array.
        try {
			// Collage frame
            collageLayout = (SquareRelativeLayout) parent.findViewById(R.id.page_editor_stitch_collage_layout);
            // Image frame (4 Below and 1 Above)
            imageLayout = (SquareLinearLayout) parent.findViewById(R.id.fragment_page_editor_stitch18_square_layout);

            // setImageView runs first and then setBackgroundLayout, so both lists are rebuilt
            // before labels and dividers are looked up.
            setImageView(parent);

            setBackgroundLayout(parent);
            // Tap-to-add-photo labels
            setTextView(parent);
			// Dividers
            dividerView = new View[4];
            // Entry 0 must be the horizontal divider, because setPaddingOfPreviewFrame gives index
            // 0 a full-width shape and every later index a full-height shape.
            dividerView[0] = parent.findViewById(R.id.fragment_page_editor_stitch18_divider);
            dividerView[1] = parent.findViewById(R.id.fragment_page_editor_stitch18_vertical_divider_1);
            dividerView[2] = parent.findViewById(R.id.fragment_page_editor_stitch18_vertical_divider_2);
            dividerView[3] = parent.findViewById(R.id.fragment_page_editor_stitch18_vertical_divider_3);
            // Caption
            captionTextView = (TextView) parent.findViewById(R.id.fragment_page_editor18_caption_text_view);
            // Caption textfield area
            captionEditText = (EditText) parent.findViewById(R.id.fragment_page_editor18_edit_text);
        } catch (Exception e) {
            // Log label only; it does not match the method name.
            Log.e(TAG, "bindComponentView", e);
        }
    }

    /**
     * Set padding for preview frame
     */
    @Override
    protected void setPaddingOfPreviewFrame() {

        if (isSmallPreview) {
            // The fixed padding around the image frame is used only in the small preview.
            final int padding = getResources().getDimensionPixelSize(R.dimen.page_editor_stitch7_small_padding);
            imageLayout.setPadding(padding, padding, padding, padding);
        }

        // Set size for dividers
        int verticalDividerWidth = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_width);
        // getDimensionPixelOffset truncates to whole pixels. These small-preview values are
        // replaced when isSmallPreview is false.
        int horizontalDividerHeight = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_height);

        // In the full editor, divider thickness is fragmentWidth times 0.01935484, or 80 percent
        // of that with a caption. For example, a fragmentWidth of 1080 gives 20.90, truncated to
        // 20, or 16.72, truncated to 16.
        if (!isSmallPreview) {
            if (super.hasCaption()) {
                verticalDividerWidth = (int) (fragmentWidth * 0.01935484 * 0.8);
                horizontalDividerHeight = (int) (fragmentWidth * 0.01935484 * 0.8);
            } else {
                verticalDividerWidth = (int) (fragmentWidth * 0.01935484);
                horizontalDividerHeight = (int) (fragmentWidth * 0.01935484);
            }
        }

        // The horizontal bar gets full width and the computed height; replacing its params
        // discards any weight or margins from the XML.
        dividerView[0].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, horizontalDividerHeight));

        // The loop starts at 1 to skip the horizontal bar. It sizes each remaining entry, indexes
        // 1 to 3, as a vertical bar with the computed width and full height.
        for (int i = 1; i < dividerView.length; i++) {
            dividerView[i].setLayoutParams(new LinearLayout.LayoutParams(verticalDividerWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Set background image of the item
     * @param parent
     */
    private void setBackgroundLayout(final View parent) {

        // Backgrounds are listed in slot order, top first and then lower 1 to 4, matching
        // imageViews and tapToAddPhotoTextViews index for index.
        backgroundLayouts = new ArrayList<>();
        backgroundLayouts.add((RelativeLayout) parent.findViewById(R.id.fragment_page_editor_stitch18_background_up));
        backgroundLayouts.add((RelativeLayout) parent.findViewById(R.id.fragment_page_editor_stitch18_background_down_1));
        backgroundLayouts.add((RelativeLayout) parent.findViewById(R.id.fragment_page_editor_stitch18_background_down_2));
        backgroundLayouts.add((RelativeLayout) parent.findViewById(R.id.fragment_page_editor_stitch18_background_down_3));
        backgroundLayouts.add((RelativeLayout) parent.findViewById(R.id.fragment_page_editor_stitch18_background_down_4));

        // The border is drawn only for the small preview and only once all five backgrounds are
        // listed.
        if (isSmallPreview)
            super.setYellowBorder(applyYellowBorderToPreviewFramePosition);
    }

    /**
     * Bind Image view with components
     * @param parent
     */
    private void setImageView(final View parent) {
        // The list order defines slot positions 0 to 4 used elsewhere by position number.
        imageViews = new ArrayList<>();
        imageViews.add((TouchImageView) parent.findViewById(R.id.fragment_page_editor_stitch18_image_up));
        imageViews.add((TouchImageView) parent.findViewById(R.id.fragment_page_editor_stitch18_image_down_1));
        imageViews.add((TouchImageView) parent.findViewById(R.id.fragment_page_editor_stitch18_image_down_2));
        imageViews.add((TouchImageView) parent.findViewById(R.id.fragment_page_editor_stitch18_image_down_3));
        imageViews.add((TouchImageView) parent.findViewById(R.id.fragment_page_editor_stitch18_image_down_4));
    }

    /**
     * Bind textview which will set to invisible status once user taps the position to add photo
     * @param parent
     */
    private void setTextView(final View parent) {
        tapToAddPhotoTextViews = new ArrayList<>();
        final int[] tvIds = {
            R.id.fragment_page_editor_stitch18_text_up,
            R.id.fragment_page_editor_stitch18_text_down_1,
            R.id.fragment_page_editor_stitch18_text_down_2,
            R.id.fragment_page_editor_stitch18_text_down_3,
            R.id.fragment_page_editor_stitch18_text_down_4
        };
        // Labels are added in tvIds order, so label i belongs to image slot i.
        for (int i = 0; i < tvIds.length; i++) {
            final int id = tvIds[i];
            tapToAddPhotoTextViews.add((TextView) parent.findViewById(id));
        }
    }

    /**
     * This layout has no crop rect
     * @return empty string
     */
    @Override
    public String getCropRect() {
        return "";
    }

}
