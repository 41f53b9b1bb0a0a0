/*
 * Binds and sizes a three-photo collage page with one slot across the top and two side by side
 * beneath it. onCreateView inflates the layout and fills the inherited lists of image views,
 * background layouts and tap-to-add labels, all in the same slot order: top, lower left, lower
 * right. It then hands control to the base class. Later, setPaddingOfPreviewFrame sizes the two
 * dividers, either from fixed small-preview dimensions or in proportion to the fragment width.
 * getDestinationSizeAtPosition rejects slot numbers past the last slot before delegating to the
 * base class.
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
 * 1 above 2 below View
 */
public class PageEditorStitchFragment1Above2Below extends PageEditorBaseFragment {

    private static final String TAG = "PageEditorStitchFragment1Above2Below";
    /**
     * Full-width bar between the top slot and the lower row. setPaddingOfPreviewFrame sets its
     * height, and it is null until setComponentView has found it.
     */
    private View dividerView;
    /**
     * Full-height bar between the two lower slots; setPaddingOfPreviewFrame sets its width.
     */
    private View verticalDividerView;

    public static PageEditorStitchFragment1Above2Below newInstance() {
        return new PageEditorStitchFragment1Above2Below();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // The layout is inflated without attaching it to container. Binding runs first so that
        // inherited fields such as imageViews and backgroundLayouts are already filled when the
        // base onCreateView runs. The base method's return value is ignored, and this inflated
        // view is returned instead.
        final View view = inflater.inflate(R.layout.page_editor_stitch_1_above_2_below, container, false);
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

        // The three slots use positions 0 to 2, so 3 or higher yields null. Any lower value,
        // including a negative one, goes on to the inherited two-argument overload with true.
        if (position > 2)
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
        return Page.Type.ONE_ABOVE_TWO_BELOW;
    }

    /**
     * Set background image of the item
     * @param parent
     */
    private void setBackgroundLayout(final View parent) {

        // A new list is built on every call and indexed like imageViews: 0 is the top slot, 1 the
        // lower left and 2 the lower right.
        backgroundLayouts = new ArrayList<>();
        backgroundLayouts.add((RelativeLayout) parent.findViewById(R.id.fragment_page_editor_stitch8_background_up));
        backgroundLayouts.add((RelativeLayout) parent.findViewById(R.id.fragment_page_editor_stitch8_background_down_left));
        backgroundLayouts.add((RelativeLayout) parent.findViewById(R.id.fragment_page_editor_stitch8_background_down_right));

        // The yellow border is applied only in the small preview, and only after all three
        // backgrounds are in the list.
        if (isSmallPreview)
            setYellowBorder(applyYellowBorderToPreviewFramePosition);
    }

    /**
     * Bind components with view
     * @param parent
     */
    @Override
    protected void setComponentView(final View parent) {
        // Any exception while binding is logged, and every assignment after the failing one is
        // skipped. Those fields keep their previous values, and this includes the background and
        // label lists built by the helper calls.
        try {
            collageLayout = (SquareRelativeLayout) parent.findViewById(R.id.page_editor_stitch_collage_layout);
            imageLayout = (SquareLinearLayout) parent.findViewById(R.id.page_editor_stitch8_square_layout);
            setImageView(parent);
            setBackgroundLayout(parent);
            setTextView(parent);
            dividerView = parent.findViewById(R.id.fragment_page_editor_stitch8_divider);
            verticalDividerView = parent.findViewById(R.id.fragment_page_editor_stitch8_vertical_divider);
            captionTextView = (TextView) parent.findViewById(R.id.fragment_page_editor8_caption_text_view);
            captionEditText = (EditText) parent.findViewById(R.id.fragment_page_editor8_edit_text);
        } catch (Exception e) {
            Log.e(TAG, "setComponentView", e);
        }
    }

    /**
     * Bind Image view with components
     * @param parent
     */
    private void setImageView(final View parent) {

        imageViews = new ArrayList<>();
        imageViews.add((TouchImageView) parent.findViewById(R.id.fragment_page_editor8_image_up));
        imageViews.add((TouchImageView) parent.findViewById(R.id.fragment_page_editor8_image_down_left));
        imageViews.add((TouchImageView) parent.findViewById(R.id.fragment_page_editor8_image_down_right));
    }

    /**
     * Bind textview which will set to invisible status once user taps the position to add photo
     * @param parent
     */
    private void setTextView(final View parent) {

        tapToAddPhotoTextViews = new ArrayList<>();

        final int[] tvIds = {
            R.id.fragment_page_editor8_text_up,
            R.id.fragment_page_editor8_text_down_left,
            R.id.fragment_page_editor8_text_down_right
        };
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

        // The small preview gets a fixed padding around the image frame, while the full editor
        // keeps the padding from the layout.
        if (isSmallPreview) {
            final int padding = super.getResources().getDimensionPixelSize(R.dimen.page_editor_stitch7_small_padding);
            imageLayout.setPadding(padding, padding, padding, padding);
        }

        // getDimensionPixelOffset truncates the dimension to whole pixels. These small-preview
        // sizes survive only when isSmallPreview is true.
        int verticalDividerWidth = super.getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_width);
        int horizontalDividerHeight = super.getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_height);

        // In the full editor, both dividers scale with fragmentWidth and shrink to 80 percent when
        // a caption is shown. For example, a fragmentWidth of 1000 gives 19.35, truncated to 19
        // pixels, without a caption, and 15.48, truncated to 15, with one.
        if (!isSmallPreview) {
            if (super.hasCaption()) {
                verticalDividerWidth = (int) (fragmentWidth * 0.01935484 * 0.8);
                horizontalDividerHeight = (int) (fragmentWidth * 0.01935484 * 0.8);
            } else {
                verticalDividerWidth = (int) (fragmentWidth * 0.01935484);
                horizontalDividerHeight = (int) (fragmentWidth * 0.01935484);
            }
        }

        // New LinearLayout params replace those from the XML, so any weight or margins set there
        // no longer apply to either divider.
        dividerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, horizontalDividerHeight));
        verticalDividerView.setLayoutParams(new LinearLayout.LayoutParams(verticalDividerWidth, LinearLayout.LayoutParams.MATCH_PARENT));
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
