/*
 * Binds a collage page with two photo slots in an upper row and three in a lower row to the shared
 * page-editor base. onCreateView inflates the layout, and setComponentView fills the base's image,
 * background and tap-to-add-photo lists, each with five entries in the same slot order. It also
 * fills the caption views and four divider fields before the base onCreateView runs.
 * setPaddingOfPreviewFrame gives the single horizontal bar a fixed height and the three vertical
 * bars a fixed width. Those sizes come from dimension resources in the small preview, or are
 * scaled from fragmentWidth in the full editor.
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

public class PageEditorStitchFragment2Above3Below extends PageEditorBaseFragment {

    private static final String TAG = "PageEditorStitchFragment2Above3Below";

    /**
     * This bar gets full width and the computed height. The three vertical dividers below it get
     * the computed width and full height.
     */
    private View dividerView;
    private View verticalDividerViewUp;
    private View verticalDividerViewLeft;
    private View verticalDividerViewRight;

    public static PageEditorStitchFragment2Above3Below newInstance() {

        PageEditorStitchFragment2Above3Below fragment = new PageEditorStitchFragment2Above3Below();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.page_editor_stitch_2_above_3_below, container, false);

        // Binding happens before the base onCreateView, so whatever the base does there with the
        // slot lists or caption views already has this layout's views.
        setComponentView(rootView);

        super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }

    @Override
    protected Rect getDestinationSizeAtPosition(int position) {
        // Positions 0 to 4 map to the five slots, upper row first. Above 4 the result is null, and
        // anything else, negatives included, goes to the base two-argument overload.
        if (position > 4) {
            return null;
        } else {
            return getDestinationSizeAtPosition(position, true);
        }
    }

    @Override
    public Page.Type getType() {
        return Page.Type.TWO_ABOVE_THREE_BELOW;
    }

    @Override
    protected void setComponentView(View view) {

        // A failure inside the block is only logged. Divider fields not reached stay unset, and
        // setPaddingOfPreviewFrame later dereferences them.
        try {
            collageLayout = (SquareRelativeLayout)view.findViewById(R.id.page_editor_stitch_collage_layout);
            imageLayout = (SquareLinearLayout)view.findViewById(R.id.page_editor_stitch11_square_layout);

            // The three slot lists are built in the same order: up-left, up-right, down-left,
            // down-center, down-right. The same index therefore addresses one slot across image,
            // background and label lists.
            setImageView(view);
            setBackgroundLayout(view);
            setTextView(view);

            dividerView = view.findViewById(R.id.fragment_page_editor_stitch11_divider);
            verticalDividerViewUp = view.findViewById(R.id.fragment_page_editor_stitch11_vertical_divider_up);
            verticalDividerViewLeft = view.findViewById(R.id.fragment_page_editor_stitch11_vertical_divider_left);
            verticalDividerViewRight = view.findViewById(R.id.fragment_page_editor_stitch11_vertical_divider_right);

            captionTextView = (TextView)view.findViewById(R.id.fragment_page_editor11_caption_text_view);
            captionEditText = (EditText)view.findViewById(R.id.fragment_page_editor11_edit_text);

        } catch (Exception e) {
            Log.e(TAG, "bindComponentView", e);
        }
    }

    @Override
    protected void setPaddingOfPreviewFrame() {
        // Uniform padding on the square image layout applies only to the small preview.
        if (isSmallPreview) {
            int padding = getResources().getDimensionPixelSize(R.dimen.page_editor_stitch7_small_padding);
            imageLayout.setPadding(padding, padding, padding, padding);
        }

        // These resource values are kept only when isSmallPreview is true; the full editor
        // recomputes both.
        int horizontalDividerWidth = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_width);
        int horizontalDividerHeight = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_height);

        if (!isSmallPreview) {
            if (super.hasCaption()) {
                // For fragmentWidth 720: with a caption, (int)(720 × 0.01935484 × 0.8) =
                // (int)11.15 = 11 px. Without one, (int)13.94 = 13 px. Width and height always end
                // up equal.
                horizontalDividerWidth = (int) (fragmentWidth * 0.01935484 * 0.8);
                horizontalDividerHeight = (int) (fragmentWidth * 0.01935484 * 0.8);
            } else {
                horizontalDividerWidth = (int) (fragmentWidth * 0.01935484);
                horizontalDividerHeight = (int) (fragmentWidth * 0.01935484);
            }
        }

        // Each divider's parent must be a LinearLayout for these params to apply.
        dividerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, horizontalDividerHeight));
        verticalDividerViewUp.setLayoutParams(new LinearLayout.LayoutParams(horizontalDividerWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        verticalDividerViewLeft.setLayoutParams(new LinearLayout.LayoutParams(horizontalDividerWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        verticalDividerViewRight.setLayoutParams(new LinearLayout.LayoutParams(horizontalDividerWidth, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    private void setBackgroundLayout(View view) {
        backgroundLayouts = new ArrayList<RelativeLayout>();
        backgroundLayouts.add((RelativeLayout)view.findViewById(R.id.fragment_page_editor_stitch11_background_up_left));
        backgroundLayouts.add((RelativeLayout)view.findViewById(R.id.fragment_page_editor_stitch11_background_up_right));
        backgroundLayouts.add((RelativeLayout)view.findViewById(R.id.fragment_page_editor_stitch11_background_down_left));
        backgroundLayouts.add((RelativeLayout)view.findViewById(R.id.fragment_page_editor_stitch11_background_down_center));
        backgroundLayouts.add((RelativeLayout)view.findViewById(R.id.fragment_page_editor_stitch11_background_down_right));

        if (isSmallPreview) {
            // The border is applied after all five background layouts are listed, at the position
            // held in applyYellowBorderToPreviewFramePosition.
            super.setYellowBorder(applyYellowBorderToPreviewFramePosition);
        }
    }

    private void setImageView(View view) {
        imageViews = new ArrayList<TouchImageView>();
        imageViews.add((TouchImageView)view.findViewById(R.id.fragment_page_editor_stitch11_image_up_left));
        imageViews.add((TouchImageView)view.findViewById(R.id.fragment_page_editor_stitch11_image_up_right));
        imageViews.add((TouchImageView)view.findViewById(R.id.fragment_page_editor_stitch11_image_down_left));
        imageViews.add((TouchImageView)view.findViewById(R.id.fragment_page_editor_stitch11_image_down_center));
        imageViews.add((TouchImageView)view.findViewById(R.id.fragment_page_editor_stitch11_image_down_right));
    }

    private void setTextView(View view) {
        tapToAddPhotoTextViews = new ArrayList<TextView>();

        int[] richTextViewIds = new int[] {
                R.id.fragment_page_editor_stitch11_text_up_left,
                R.id.fragment_page_editor_stitch11_text_up_right,
                R.id.fragment_page_editor_stitch11_text_down_left,
                R.id.fragment_page_editor_stitch11_text_down_center,
                R.id.fragment_page_editor_stitch11_text_down_right
        };

        for (int richTextViewId : richTextViewIds) {
            tapToAddPhotoTextViews.add((TextView) view.findViewById(richTextViewId));
        }
    }

    @Override
    public String getCropRect() { return ""; }

}
