/*
 * Binds and sizes a four-photo collage page with one slot on top and a row of three below it.
 * onCreateView inflates the layout, binds every view into fields shared with the base class and
 * then calls the base onCreateView. The image views, background layouts and tap-to-add labels are
 * stored in three parallel lists with the same slot order: top, lower left, lower center, lower
 * right. setPaddingOfPreviewFrame sizes one horizontal and two vertical dividers, and
 * getDestinationSizeAtPosition bounds the slot number before delegating.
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
 * 1 Above 3 Below shapes
 */
public class PageEditorStitchFragment1Above3Below extends PageEditorBaseFragment {

    private static final String TAG = "PageEditorStitchFragment1Above3Below";
    /**
     * Horizontal bar between the top slot and the lower row; only its height is changed here.
     */
    private View dividerView;
    /**
     * Vertical bar between the lower-left and lower-center slots. It shares one width with
     * verticalDividerViewRight.
     */
    private View verticalDividerViewLeft;
    /**
     * Vertical bar between the lower-center and lower-right slots.
     */
    private View verticalDividerViewRight;

    public static PageEditorStitchFragment1Above3Below newInstance() {
        return new PageEditorStitchFragment1Above3Below();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // setComponentView runs before the base onCreateView so that the shared lists and caption
        // views are already assigned when the base method runs. The view returned is this inflated
        // one, not the base method's result.
        final View view = inflater.inflate(R.layout.page_editor_stitch_1_above_3_below, container, false);
        // Bind view
        setComponentView(view);
        // Must place these function after setComponentView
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

        // With four slots numbered 0 to 3, position 4 or higher returns null without calling the
        // base class. Negative positions are not filtered and reach the two-argument overload.
        if (position > 3)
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
        return Page.Type.ONE_ABOVE_THREE_BELOW;
    }

    /**
     * Set background image of the item
     * @param parent
     */
    private void setBackgroundLayout(final View parent) {

        // Index i of this list is the background of slot i in imageViews and
        // tapToAddPhotoTextViews, so adding or reordering entries must be done in all three lists
        // together.
        backgroundLayouts = new ArrayList<>();
        backgroundLayouts.add((RelativeLayout) parent.findViewById(R.id.fragment_page_editor_stitch2_background_up));
        backgroundLayouts.add((RelativeLayout) parent.findViewById(R.id.fragment_page_editor_stitch2_background_down_left));
        backgroundLayouts.add((RelativeLayout) parent.findViewById(R.id.fragment_page_editor_stitch2_background_down_center));
        backgroundLayouts.add((RelativeLayout) parent.findViewById(R.id.fragment_page_editor_stitch2_background_down_right));

        // setYellowBorder is reached only in the small preview and only after the list holds all
        // four backgrounds.
        if (isSmallPreview)
            setYellowBorder(applyYellowBorderToPreviewFramePosition);
    }

    /**
     * Bind components with view
     * @param parent
     */
    @Override
    protected void setComponentView(final View parent) {

        // The whole binding sits in one try block. If a lookup or cast throws, the error is logged
        // and later fields, for example the dividers, stay unassigned. setPaddingOfPreviewFrame
        // then dereferences them.
        try {
			// Collage frame
            collageLayout = (SquareRelativeLayout) parent.findViewById(R.id.page_editor_stitch_collage_layout);
            // Image frame (3 Below and 1 Above)
            imageLayout = (SquareLinearLayout) parent.findViewById(R.id.page_editor_stitch2_square_layout);
            // Image views are bound first, then backgrounds, then labels; each helper replaces its
            // list with a new one rather than adding to an old one.
            setImageView(parent);
            setBackgroundLayout(parent);
            // Tap-to-add-photo labels
            setTextView(parent);
            // Horizontal divider
            dividerView = parent.findViewById(R.id.fragment_page_editor_stitch2_divider);
            // Left Vertical divider
            verticalDividerViewLeft = parent.findViewById(R.id.fragment_page_editor_stitch2_vertical_divider_left);
            // Right vertical divider
            verticalDividerViewRight = parent.findViewById(R.id.fragment_page_editor_stitch2_vertical_divider_right);
            // Caption
            captionTextView = (TextView) parent.findViewById(R.id.fragment_page_editor2_caption_text_view);
            // Caption textfield area
            captionEditText = (EditText) parent.findViewById(R.id.fragment_page_editor2_edit_text);
        } catch (Exception e) {
            // The log label differs from the method name but only tags the message.
            Log.e(TAG, "bindComponentView", e);
        }
    }

    /**
     * Bind Image view with components
     * @param parent
     */
    private void setImageView(final View parent) {

        // Slot order here defines what a position number means for getDestinationSizeAtPosition: 0
        // top, 1 lower left, 2 lower center, 3 lower right.
        imageViews = new ArrayList<>();
        imageViews.add((TouchImageView) parent.findViewById(R.id.fragment_page_editor2_image_up));
        imageViews.add((TouchImageView) parent.findViewById(R.id.fragment_page_editor2_image_down_left));
        imageViews.add((TouchImageView) parent.findViewById(R.id.fragment_page_editor2_image_down_center));
        imageViews.add((TouchImageView) parent.findViewById(R.id.fragment_page_editor2_image_down_right));
    }

    /**
     * Bind textview which will set to invisible status once user taps the position to add photo
     * @param parent
     */
    private void setTextView(final View parent) {

        tapToAddPhotoTextViews = new ArrayList<>();

        final int[] tvIds = {
            R.id.fragment_page_editor2_text_up,
            R.id.fragment_page_editor2_text_down_left,
            R.id.fragment_page_editor2_text_down_center,
            R.id.fragment_page_editor2_text_down_right
        };
        // Builds the label list by walking the id array, so its length and order follow tvIds
        // exactly.
        for (int i = 0; i < tvIds.length; i++) {
            final int id = tvIds[i];
            tapToAddPhotoTextViews.add((TextView) parent.findViewById(id));
        }
    }

    /**
     * Set padding for preview frame
     */
    @Override
    protected void setPaddingOfPreviewFrame() {

        if (isSmallPreview) {
            // getDimensionPixelSize rounds the dimension and, per the Android resources API,
            // returns at least 1 pixel for a non-zero value. It differs from the truncating
            // getDimensionPixelOffset used for the dividers.
            final int padding = getResources().getDimensionPixelSize(R.dimen.page_editor_stitch7_small_padding);
            imageLayout.setPadding(padding, padding, padding, padding);
        }

        // Set size for dividers
        int verticalDividerWidth = super.getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_width);
        // These fixed divider sizes apply only to the small preview and are overwritten below
        // otherwise.
        int horizontalDividerHeight = super.getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_height);

        // Without a caption the dividers are fragmentWidth times 0.01935484, and with one they are
        // 80 percent of that, truncated to int. For example, a fragmentWidth of 720 gives 13.94,
        // truncated to 13, or 11.15, truncated to 11.
        if (!isSmallPreview) {
            if (super.hasCaption()) {
                verticalDividerWidth = (int) (fragmentWidth * 0.01935484 * 0.8);
                horizontalDividerHeight = (int) (fragmentWidth * 0.01935484 * 0.8);
            } else {
                verticalDividerWidth = (int) (fragmentWidth * 0.01935484);
                horizontalDividerHeight = (int) (fragmentWidth * 0.01935484);
            }
        }

        // The horizontal divider takes the full width and the computed height, while both vertical
        // dividers take the computed width and the full height. Fresh params drop any weight or
        // margins from the XML.
        dividerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, horizontalDividerHeight));
        verticalDividerViewLeft.setLayoutParams(new LinearLayout.LayoutParams(verticalDividerWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        verticalDividerViewRight.setLayoutParams(new LinearLayout.LayoutParams(verticalDividerWidth, LinearLayout.LayoutParams.MATCH_PARENT));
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
