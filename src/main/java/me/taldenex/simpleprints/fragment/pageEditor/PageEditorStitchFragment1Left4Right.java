/*
 * Binds a collage page with one large photo slot on the left and four stacked slots on the right
 * to the shared page-editor base. onCreateView inflates the layout. setComponentView then fills
 * the base's slot lists and caption views, plus four dividers kept here, before the base
 * onCreateView runs. setPaddingOfPreviewFrame sizes the dividers from dimension resources in the
 * small preview, or as a fraction of fragmentWidth in the full editor.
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

public class PageEditorStitchFragment1Left4Right extends PageEditorBaseFragment {

    private static final String TAG = "PageEditorStitchFragment1Left4Right";

    /**
     * Index 0 becomes a vertical bar with a fixed width and full height. Indices 1 to 3 become
     * horizontal bars with full width and a fixed height.
     */
    private View[] dividerView;

    public static PageEditorStitchFragment1Left4Right newInstance() {
        PageEditorStitchFragment1Left4Right fragment = new PageEditorStitchFragment1Left4Right();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.page_editor_stitch_1_left_4_right, container, false);
        // The fields are bound before the base onCreateView runs, so any base code there that
        // reads the slot lists or caption views gets this layout's views.
        setComponentView(rootView);
        super.onCreateView(inflater, container, savedInstanceState);
        return rootView;
    }

    @Override
    protected Rect getDestinationSizeAtPosition(int position) {
        // The five slots use positions 0 to 4. A higher position yields null, while anything up to
        // 4, negatives included, goes to the base two-argument overload.
        if (position > 4) {
            return null;
        } else {
            return getDestinationSizeAtPosition(position, true);
        }
    }

    @Override
    public Page.Type getType() {
        return Page.Type.ONE_LEFT_FOUR_RIGHT;
    }

    @Override
    protected void setComponentView(View view) {
        // Any exception while binding is logged and swallowed. Fields assigned before the failing
        // step keep their views, and the rest stay unchanged.
        try {
            collageLayout = (SquareRelativeLayout)view.findViewById(R.id.page_editor_stitch_collage_layout);
            imageLayout = (SquareLinearLayout)view.findViewById(R.id.fragment_page_editor_stitch17_square_layout);

            // Each helper replaces its base list with a new five-element list in the same order,
            // left first and then right 1 to 4. One index therefore names the same slot in every
            // list.
            setImageView(view);
            setBackgroundLayout(view);
            setTextView(view);

            dividerView = new View[4];
            dividerView[0] = view.findViewById(R.id.fragment_page_editor_stitch17_divider);
            dividerView[1] = view.findViewById(R.id.fragment_page_editor_stitch17_right_1_divider);
            dividerView[2] = view.findViewById(R.id.fragment_page_editor_stitch17_right_2_divider);
            dividerView[3] = view.findViewById(R.id.fragment_page_editor_stitch17_right_3_divider);

            captionTextView = (TextView)view.findViewById(R.id.fragment_page_editor17_caption_text_view);
            captionEditText = (EditText)view.findViewById(R.id.fragment_page_editor17_edit_text);

        } catch (Exception e) {
            Log.e(TAG, "setComponentView", e);
        }
    }

    @Override
    protected void setPaddingOfPreviewFrame() {
        // Only the small preview pads the square image layout; the full editor leaves its padding
        // untouched.
        if (isSmallPreview) {
            int padding = getResources().getDimensionPixelSize(R.dimen.page_editor_stitch7_small_padding);
            imageLayout.setPadding(padding, padding, padding, padding);
        }

        int horizontalDividerWidth = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_width);
        int horizontalDividerHeight = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_height);

        if (!isSmallPreview) {
            if (super.hasCaption()) {
                // With a caption the bar is 80% of the no-caption size. For fragmentWidth 1000
                // that is (int)(1000 × 0.01935484 × 0.8) = 15 px, against (int)19.35 = 19 px
                // without a caption.
                horizontalDividerWidth = (int) (fragmentWidth * 0.01935484 * 0.8);
                horizontalDividerHeight = (int) (fragmentWidth * 0.01935484 * 0.8);
            } else {
                horizontalDividerWidth = (int) (fragmentWidth * 0.01935484);
                horizontalDividerHeight = (int) (fragmentWidth * 0.01935484);
            }
        }

        // LinearLayout.LayoutParams requires each divider's parent to be a LinearLayout.
        dividerView[0].setLayoutParams(new LinearLayout.LayoutParams(
                horizontalDividerWidth,
                ViewGroup.LayoutParams.MATCH_PARENT));
        for (int i=1; i<dividerView.length; i++) {
            dividerView[i].setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    horizontalDividerHeight));
        }
    }

    private void setBackgroundLayout(View view) {
        backgroundLayouts = new ArrayList<RelativeLayout>();
        backgroundLayouts.add((RelativeLayout)view.findViewById(R.id.fragment_page_editor_stitch17_background_left));
        backgroundLayouts.add((RelativeLayout)view.findViewById(R.id.fragment_page_editor_stitch17_background_right_1));
        backgroundLayouts.add((RelativeLayout)view.findViewById(R.id.fragment_page_editor_stitch17_background_right_2));
        backgroundLayouts.add((RelativeLayout)view.findViewById(R.id.fragment_page_editor_stitch17_background_right_3));
        backgroundLayouts.add((RelativeLayout)view.findViewById(R.id.fragment_page_editor_stitch17_background_right_4));

        if (isSmallPreview) {
            // This runs only after all five backgrounds are in the list, which the border call
            // reads.
            super.setYellowBorder(applyYellowBorderToPreviewFramePosition);
        }
    }

    private void setImageView(View view) {
        imageViews = new ArrayList<TouchImageView>();
        imageViews.add((TouchImageView)view.findViewById(R.id.fragment_page_editor_stitch17_image_left));
        imageViews.add((TouchImageView)view.findViewById(R.id.fragment_page_editor_stitch17_image_right_1));
        imageViews.add((TouchImageView)view.findViewById(R.id.fragment_page_editor_stitch17_image_right_2));
        imageViews.add((TouchImageView)view.findViewById(R.id.fragment_page_editor_stitch17_image_right_3));
        imageViews.add((TouchImageView)view.findViewById(R.id.fragment_page_editor_stitch17_image_right_4));
    }

    private void setTextView(View view) {
        tapToAddPhotoTextViews = new ArrayList<TextView>();
        int[] richTextViewIds = new int[] {
                R.id.fragment_page_editor_stitch17_text_left,
                R.id.fragment_page_editor_stitch17_text_right_1,
                R.id.fragment_page_editor_stitch17_text_right_2,
                R.id.fragment_page_editor_stitch17_text_right_3,
                R.id.fragment_page_editor_stitch17_text_right_4
        };

        for (int richTextViewId : richTextViewIds) {
            tapToAddPhotoTextViews.add((TextView) view.findViewById(richTextViewId));
        }
    }

    @Override
    public String getCropRect() {
        return "";
    }

}
