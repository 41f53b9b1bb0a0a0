/*
 * Binds a two-by-two photo collage page to the shared page-editor base. onCreateView inflates the
 * layout and runs setComponentView, which fills the base's four-entry image, background and
 * tap-to-add-photo lists in matching order. The caption views and three dividers are bound there
 * too, before the base onCreateView is called. setPaddingOfPreviewFrame then gives the middle
 * horizontal divider a fixed height and the two vertical dividers a fixed width.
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

public class PageEditorStitchFragment2By2 extends PageEditorBaseFragment  {
    private static final String TAG = "PageEditorStitchFragment2By2";

    /**
     * The horizontal bar between the two rows gets full width and the computed height. The two
     * vertical bars get the computed width and full height.
     */
    private View dividerView;
    private View aboveDividerView;
    private View belowDividerView;

    public static PageEditorStitchFragment2By2 newInstance() {

        PageEditorStitchFragment2By2 fragment = new PageEditorStitchFragment2By2();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.page_editor_stitch_2_by_2, container, false);

        // Binding runs first so the base onCreateView finds this layout's views in the shared
        // fields.
        setComponentView(rootView);

        super.onCreateView(inflater, container, savedInstanceState);

        return rootView;
    }

    @Override
    protected Rect getDestinationSizeAtPosition(int position) {
        // Only four slots exist, so positions above 3 return null. Anything up to 3, negatives
        // included, goes to the base two-argument overload.
        if (position > 3) {
            return null;
        } else {
            return getDestinationSizeAtPosition(position, true);
        }
    }

    @Override
    public Page.Type getType() {
        return Page.Type.TWO_BY_TWO;
    }

    private void setBackgroundLayout(View view) {
        backgroundLayouts = new ArrayList<RelativeLayout>();
        backgroundLayouts.add((RelativeLayout)view.findViewById(R.id.fragment_page_editor_stitch9_background_top_left));
        backgroundLayouts.add((RelativeLayout)view.findViewById(R.id.fragment_page_editor_stitch9_background_top_right));
        backgroundLayouts.add((RelativeLayout)view.findViewById(R.id.fragment_page_editor_stitch9_background_bottom_left));
        backgroundLayouts.add((RelativeLayout)view.findViewById(R.id.fragment_page_editor_stitch9_background_bottom_right));

        // Unlike the other stitch layouts, the caption views are bound here. That happens before
        // the border call and before setTextView.
        captionTextView = (TextView)view.findViewById(R.id.fragment_page_editor9_caption_text_view);
        captionEditText = (EditText)view.findViewById(R.id.fragment_page_editor9_edit_text);

        if (isSmallPreview) {
            // Runs only after all four backgrounds are listed.
            setYellowBorder(applyYellowBorderToPreviewFramePosition);
        }
    }

    @Override
    protected void setComponentView(View view) {

        // Exceptions are logged and swallowed, so fields after the failing step stay unassigned.
        try {
            collageLayout = (SquareRelativeLayout)view.findViewById(R.id.page_editor_stitch_collage_layout);
            imageLayout = (SquareLinearLayout)view.findViewById(R.id.page_editor_stitch9_square_layout);

            // The lists share one order: top-left, top-right, bottom-left, bottom-right.
            setImageView(view);
            setBackgroundLayout(view);
            setTextView(view);

            dividerView = view.findViewById(R.id.fragment_page_editor_stitch9_divider);
            aboveDividerView = view.findViewById(R.id.fragment_page_editor_stitch9_above_divider);
            belowDividerView = view.findViewById(R.id.fragment_page_editor_stitch9_below_divider);

        } catch (Exception e) {
            Log.e(TAG, "bindComponentView", e);
        }
    }

    private void setImageView(View view) {
        imageViews = new ArrayList<TouchImageView>();
        imageViews.add((TouchImageView)view.findViewById(R.id.fragment_page_editor9_image_top_left));
        imageViews.add((TouchImageView)view.findViewById(R.id.fragment_page_editor9_image_top_right));
        imageViews.add((TouchImageView)view.findViewById(R.id.fragment_page_editor9_image_bottom_left));
        imageViews.add((TouchImageView)view.findViewById(R.id.fragment_page_editor9_image_bottom_right));

    }

    private void setTextView(View view) {
        tapToAddPhotoTextViews = new ArrayList<TextView>();
        int[] richTextViewIds = new int[] {
                R.id.fragment_page_editor9_text_top_left,
                R.id.fragment_page_editor9_text_top_right,
                R.id.fragment_page_editor9_text_bottom_left,
                R.id.fragment_page_editor9_text_bottom_right
        };

        for (int richTextViewId : richTextViewIds) {
            tapToAddPhotoTextViews.add((TextView) view.findViewById(richTextViewId));
        }
    }

    @Override
    protected void setPaddingOfPreviewFrame() {
        // Padding is added only for the small preview.
        if (isSmallPreview) {
            int padding = getResources().getDimensionPixelSize(R.dimen.page_editor_stitch7_small_padding);
            imageLayout.setPadding(padding, padding, padding, padding);
        }
        int horizontalDividerWidth = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_width);
        int horizontalDividerHeight = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_height);

        // In the full editor the resource sizes are discarded and both values come from
        // fragmentWidth.
        if (!isSmallPreview) {
            if (super.hasCaption()) {
                // For fragmentWidth 1080: with a caption, (int)(1080 × 0.01935484 × 0.8) =
                // (int)16.72 = 16 px. Without one, (int)20.90 = 20 px.
                horizontalDividerWidth = (int) (fragmentWidth * 0.01935484 * 0.8);
                horizontalDividerHeight = (int) (fragmentWidth * 0.01935484 * 0.8);
            } else {
                horizontalDividerWidth = (int) (fragmentWidth * 0.01935484);
                horizontalDividerHeight = (int) (fragmentWidth * 0.01935484);
            }
        }

        // These params need each divider's parent to be a LinearLayout.
        dividerView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, horizontalDividerHeight));
        aboveDividerView.setLayoutParams(new LinearLayout.LayoutParams(horizontalDividerWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        belowDividerView.setLayoutParams(new LinearLayout.LayoutParams(horizontalDividerWidth, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public String getCropRect() { return ""; }


}
