/*
 * Builds the page editor for a five-photo stitch layout: four photo slots stacked in a left column
 * and one slot on the right. onCreateView inflates the layout and calls setComponentView, which
 * fills the inherited imageViews, backgroundLayouts and tapToAddPhotoTextViews lists in one shared
 * slot order (left 1 to left 4, then right at index 4) and finds the caption views and four
 * dividers. Only after that does the base onCreateView run. setPaddingOfPreviewFrame later sizes
 * the dividers, from dimension resources in the small preview or from the fragment width
 * otherwise.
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

public class PageEditorStitchFragment4Left1Right extends PageEditorBaseFragment {

    private static final String TAG = "PageEditorStitchFragment4Left1Right";

    /**
     * Index 0 runs vertically between the left column and the right slot, and indexes 1 to 3 run
     * horizontally between the left slots; setPaddingOfPreviewFrame relies on this split.
     */
    private View[] dividerView;

    public static PageEditorStitchFragment4Left1Right newInstance() {
        return new PageEditorStitchFragment4Left1Right();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view fields are assigned before super.onCreateView runs, so the base class sees them
        // set rather than null.
        View mainView = inflater.inflate(R.layout.page_editor_stitch_4_left_1_right, container, false);
        setComponentView(mainView);
        super.onCreateView(inflater, container, savedInstanceState);
        return mainView;
    }

    @Override
    protected void setComponentView(View mainView) {
        // Any exception while looking up or casting views is logged and swallowed, so fields after
        // the failing step are not assigned by this call.
        try {
            collageLayout = (SquareRelativeLayout) mainView.findViewById(R.id.page_editor_stitch_collage_layout);
            imageLayout = (SquareLinearLayout) mainView.findViewById(R.id.fragment_page_editor_stitch15_square_layout);
            // The image, background and text lists are built in the same slot order, so one index
            // names the same slot in all three.
            setImageView(mainView);
            setBackgroundLayout(mainView);
            setTextView(mainView);
            dividerView = new View[4];
            dividerView[0] = mainView.findViewById(R.id.fragment_page_editor_stitch15_divider);
            dividerView[1] = mainView.findViewById(R.id.fragment_page_editor_stitch15_left_1_divider);
            dividerView[2] = mainView.findViewById(R.id.fragment_page_editor_stitch15_left_2_divider);
            dividerView[3] = mainView.findViewById(R.id.fragment_page_editor_stitch15_left_3_divider);
            captionTextView = (TextView) mainView.findViewById(R.id.fragment_page_editor15_caption_text_view);
            captionEditText = (EditText) mainView.findViewById(R.id.fragment_page_editor15_edit_text);

        } catch (Exception ex) {
            Log.e(TAG, "setComponentView", ex);
        }
    }

    @Override
    public Page.Type getType() {
        return Page.Type.FOUR_LEFT_ONE_RIGHT;
    }

    private void setBackgroundLayout(View mainView) {
        this.backgroundLayouts = new ArrayList<>();
        backgroundLayouts.add((RelativeLayout) mainView.findViewById(R.id.fragment_page_editor_stitch15_background_left_1));
        backgroundLayouts.add((RelativeLayout) mainView.findViewById(R.id.fragment_page_editor_stitch15_background_left_2));
        backgroundLayouts.add((RelativeLayout) mainView.findViewById(R.id.fragment_page_editor_stitch15_background_left_3));
        backgroundLayouts.add((RelativeLayout) mainView.findViewById(R.id.fragment_page_editor_stitch15_background_left_4));
        backgroundLayouts.add((RelativeLayout) mainView.findViewById(R.id.fragment_page_editor_stitch15_background_right));
        // isSmallPreview is read here during onCreateView, so it must be set before the view is
        // created; the border call comes only after all five backgrounds are in the list.
        if (isSmallPreview) {
            super.setYellowBorder(applyYellowBorderToPreviewFramePosition);
        }
    }

    private void setImageView(View mainView) {
        this.imageViews = new ArrayList<>();
        imageViews.add((TouchImageView) mainView.findViewById(R.id.fragment_page_editor_stitch15_image_left_1));
        imageViews.add((TouchImageView) mainView.findViewById(R.id.fragment_page_editor_stitch15_image_left_2));
        imageViews.add((TouchImageView) mainView.findViewById(R.id.fragment_page_editor_stitch15_image_left_3));
        imageViews.add((TouchImageView) mainView.findViewById(R.id.fragment_page_editor_stitch15_image_left_4));
        imageViews.add((TouchImageView) mainView.findViewById(R.id.fragment_page_editor_stitch15_image_right));
    }

    private void setTextView(View mainView) {
        tapToAddPhotoTextViews = new ArrayList<>();
        // The ids are listed in slot order to match imageViews and backgroundLayouts.
        int[] textViewIds = new int[]{R.id.fragment_page_editor_stitch15_text_left_1, R.id.fragment_page_editor_stitch15_text_left_2, R.id.fragment_page_editor_stitch15_text_left_3, R.id.fragment_page_editor_stitch15_text_left_4, R.id.fragment_page_editor_stitch15_text_right};
        for (int id : textViewIds) {
            TextView textView = (TextView) mainView.findViewById(id);
            tapToAddPhotoTextViews.add(textView);
        }
    }

    @Override
    protected Rect getDestinationSizeAtPosition(int position) {
        // Valid positions are 0 to 4 (left 1 to left 4, then right). Any position above 4 gives
        // null, and every other value goes to the two-argument overload with true, so a negative
        // position is not caught here.
        if (position > 4)
            return null;
        else
            return getDestinationSizeAtPosition(position, true);
    }

    @Override
    protected void setPaddingOfPreviewFrame() {
        if (isSmallPreview) {
            int padding = getResources().getDimensionPixelSize(R.dimen.page_editor_stitch7_small_padding);
            imageLayout.setPadding(padding, padding, padding, padding);
        }

        // These resource sizes stay in effect only for the small preview and are replaced below
        // otherwise.
        int dividerWidth = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_width);
        int dividerHeight = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_height);

        if (!isSmallPreview) {
            // Both sizes scale with fragmentWidth and shrink by 0.8 when a caption is shown. For
            // example, with fragmentWidth 1000, 1000 × 0.01935484 ≈ 19.35 truncates to 19 px
            // without a caption, and 15.48 truncates to 15 px with one.
            if (super.hasCaption()) {
                dividerWidth = (int) (fragmentWidth * 0.01935484 * 0.8);
                dividerHeight = (int) (fragmentWidth * 0.01935484 * 0.8);
            } else {
                dividerWidth = (int) (fragmentWidth * 0.01935484);
                dividerHeight = (int) (fragmentWidth * 0.01935484);
            }
        }
        // The first divider takes the computed width and fills its parent's height; the loop gives
        // the other three full width and the computed height.
        dividerView[0].setLayoutParams(new LinearLayout.LayoutParams(dividerWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        for (int i = 1; i < dividerView.length; i++) {
            dividerView[i].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dividerHeight));
        }
    }

    @Override
    public String getCropRect() {
        return "";
    }
}
