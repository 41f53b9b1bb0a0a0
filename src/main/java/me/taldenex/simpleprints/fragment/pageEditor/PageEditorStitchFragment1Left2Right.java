/*
 * Binds and sizes a three-photo collage page with one tall slot on the left and two stacked slots
 * on the right. onCreateView inflates the layout, fills the image, background and tap-to-add label
 * lists in the order left, right top, right bottom, and then calls the base onCreateView.
 * setPaddingOfPreviewFrame sizes a full-height divider between the left slot and the right column,
 * and a full-width divider between the two right slots. getDestinationSizeAtPosition rejects slot
 * numbers above 2 before delegating.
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
 * 1 Left 2 Right shapes
 */
public class PageEditorStitchFragment1Left2Right extends PageEditorBaseFragment {

    private static final String TAG = "PageEditorStitchFragment1Left2Right";

    /**
     * Vertical bar between the left slot and the right column; only its width is computed.
     */
    private View dividerView;
    /**
     * Horizontal bar between the upper and lower right slots; only its height is computed.
     */
    private View rightDividerView;

    public static PageEditorStitchFragment1Left2Right newInstance() {
        return new PageEditorStitchFragment1Left2Right();
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Views are bound before the base onCreateView so that the shared lists and caption fields
        // exist when it runs, and the inflated view is returned instead of the base method's
        // result.
        final View view = inflater.inflate(R.layout.page_editor_stitch_1_left_2_right, container, false);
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
        // Positions 0 to 2 cover the three slots, and anything from 3 up returns null. Lower
        // values pass to the two-argument overload with true.
        if (position > 2)
            return null;

        return getDestinationSizeAtPosition(position, true);
    }

    /**
     * Get type of page-editor-fragment
     * 1 Left 2 Right, 1 Left 3 right
     * @return Type
     */
    @Override
    public Page.Type getType() {
        return Page.Type.ONE_LEFT_TWO_RIGHT;
    }

    /**
     * Set background image of the item
     * @param parent
     */
    private void setBackgroundLayout(final View parent) {

        // Index order matches imageViews: 0 is the left slot, 1 the right top and 2 the right
        // bottom.
        backgroundLayouts = new ArrayList<>();
        backgroundLayouts.add((RelativeLayout) parent.findViewById(R.id.fragment_page_editor_stitch6_background_left));
        backgroundLayouts.add((RelativeLayout) parent.findViewById(R.id.fragment_page_editor_stitch6_background_right_up));
        backgroundLayouts.add((RelativeLayout) parent.findViewById(R.id.fragment_page_editor_stitch6_background_right_down));

        // setYellowBorder is called only in the small preview and only after all three backgrounds
        // are listed.
        if (isSmallPreview)
            setYellowBorder(applyYellowBorderToPreviewFramePosition);
    }

    /**
     * Bind components with view
     * @param parent
     */
    @Override
    protected void setComponentView(final View parent) {
        // A thrown exception is logged and the remaining assignments are skipped, so the dividers
        // and caption views may stay unset.
        try {
            collageLayout = (SquareRelativeLayout) parent.findViewById(R.id.page_editor_stitch_collage_layout);
            imageLayout = (SquareLinearLayout) parent.findViewById(R.id.page_editor_stitch6_square_layout);

            setImageView(parent);

            setBackgroundLayout(parent);

            setTextView(parent);

            dividerView = parent.findViewById(R.id.fragment_page_editor_stitch6_divider);

            rightDividerView = parent.findViewById(R.id.fragment_page_editor_stitch6_right_divider);

            captionTextView = (TextView) parent.findViewById(R.id.fragment_page_editor6_caption_text_view);

            captionEditText = (EditText) parent.findViewById(R.id.fragment_page_editor6_edit_text);
        } catch (Exception e) {
            Log.e(TAG, "bindComponentView", e);
        }
    }

    /**
     * Bind Image view with components
     * @param parent
     */
    private void setImageView(final View parent) {
        imageViews = new ArrayList<>();
        imageViews.add((TouchImageView) parent.findViewById(R.id.fragment_page_editor6_image_left));
        imageViews.add((TouchImageView) parent.findViewById(R.id.fragment_page_editor6_image_right_up));
        imageViews.add((TouchImageView) parent.findViewById(R.id.fragment_page_editor6_image_right_down));
    }

    /**
     * Bind textview which will set to invisible status once user taps the position to add photo
     * @param parent
     */
    private void setTextView(final View parent) {
        tapToAddPhotoTextViews = new ArrayList<>();
        final int[] tvIds = {
            R.id.fragment_page_editor6_text_left,
            R.id.fragment_page_editor6_text_right_up,
            R.id.fragment_page_editor6_text_right_down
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
        if (isSmallPreview) {
            // This layout reads its own stitch6 small padding, rounded by getDimensionPixelSize,
            // rather than the stitch7 value used by the other layouts.
            final int padding = super.getResources().getDimensionPixelSize(R.dimen.page_editor_stitch6_small_padding);
            imageLayout.setPadding(padding, padding, padding, padding);
        }

        // Set size for dividers
        int verticalDividerWidth = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_width);
        int horizontalDividerHeight = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_height);

        // In the full editor, thickness scales with fragmentWidth and drops to 80 percent with a
        // caption. For example, a fragmentWidth of 500 gives 9.68, truncated to 9, or 7.74,
        // truncated to 7.
        if (!isSmallPreview) {
            if (super.hasCaption()) {
                verticalDividerWidth = (int) (fragmentWidth * 0.01935484 * 0.8);
                horizontalDividerHeight = (int) (fragmentWidth * 0.01935484 * 0.8);
            } else {
                verticalDividerWidth = (int) (fragmentWidth * 0.01935484);
                horizontalDividerHeight = (int) (fragmentWidth * 0.01935484);
            }
        }

        // The orientation is reversed from the above/below layouts: dividerView gets the computed
        // width and full height, and rightDividerView gets full width and the computed height. The
        // new params drop any XML weight or margins.
        dividerView.setLayoutParams(new LinearLayout.LayoutParams(verticalDividerWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        rightDividerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, horizontalDividerHeight));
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
