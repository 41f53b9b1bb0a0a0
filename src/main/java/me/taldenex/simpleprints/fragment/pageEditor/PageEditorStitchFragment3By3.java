/*
 * Binds a nine-photo page laid out as three columns of three slots to the view fields inherited
 * from PageEditorBaseFragment, and sizes the eight dividers between them. onCreateView inflates
 * the layout and calls setComponentView before the base onCreateView, so the image, background and
 * hint-text lists and the caption views are assigned first. Every list runs column by column: left
 * 1 to 3, then center 1 to 3, then right 1 to 3. For example, position 4 is center 2 in all three
 * lists. setPaddingOfPreviewFrame pads the small preview and gives the dividers either resource
 * sizes or a thickness derived from the fragment width.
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

public class PageEditorStitchFragment3By3 extends PageEditorBaseFragment {

    private static final String TAG = "PageEditorStitchFragment3By3";

    /**
     * Indices 0 and 1 are the vertical dividers between columns. Indices 2 to 7 are the two
     * horizontal dividers of each column, in left, center, right order.
     */
    private View[] dividerView;

    public static PageEditorStitchFragment3By3 newInstance() {
        return new PageEditorStitchFragment3By3();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_editor_stitch_3_by_3, container, false);
        // Binding precedes the base onCreateView, so the inherited fields are already set when it
        // runs.
        setComponentView(view);
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    protected Rect getDestinationSizeAtPosition(int position) {
        // The nine slots use positions 0 to 8, and 9 or higher yields null. Negative positions are
        // not filtered and reach the two-argument overload.
        if(position>8) return null;

        return getDestinationSizeAtPosition(position, true);
    }

    @Override
    public String getCropRect() {
        // This layout returns an empty string in place of a crop rectangle.
        return "";
    }

    @Override
    public Page.Type getType() {
        return Page.Type.THREE_BY_THREE;
    }

    protected void setComponentView(View view) {
        // An exception is only logged, and any fields after the failing step keep their previous
        // values. A missing id returns null from findViewById, which casts without error.
        try {
            collageLayout = (SquareRelativeLayout) view.findViewById(R.id.page_editor_stitch_collage_layout);
            imageLayout = (SquareLinearLayout) view.findViewById(R.id.fragment_page_editor_stitch21_square_layout);
            setImageView(view);
            setBackgroundLayout(view);
            setTextView(view);

            // The array length of 8 sets the upper bound of the horizontal-divider loop in
            // setPaddingOfPreviewFrame.
            dividerView = new View[8];
            dividerView[0] = view.findViewById(R.id.fragment_page_editor_stitch21_divider_1);
            dividerView[1] = view.findViewById(R.id.fragment_page_editor_stitch21_divider_2);
            dividerView[2] = view.findViewById(R.id.fragment_page_editor_stitch21_left_1_divider);
            dividerView[3] = view.findViewById(R.id.fragment_page_editor_stitch21_left_2_divider);
            dividerView[4] = view.findViewById(R.id.fragment_page_editor_stitch21_center_1_divider);
            dividerView[5] = view.findViewById(R.id.fragment_page_editor_stitch21_center_2_divider);
            dividerView[6] = view.findViewById(R.id.fragment_page_editor_stitch21_right_1_divider);
            dividerView[7] = view.findViewById(R.id.fragment_page_editor_stitch21_right_2_divider);


            this.captionTextView = (TextView) view.findViewById(R.id.fragment_page_editor21_caption_text_view);
            this.captionEditText = (EditText) view.findViewById(R.id.fragment_page_editor21_edit_text);
        }catch (Exception e) {
            Log.e(TAG, "setComponentView", e);
        }
    }

    @Override
    protected void setPaddingOfPreviewFrame() {
        if (isSmallPreview) {
            int padding = getResources().getDimensionPixelSize(R.dimen.page_editor_stitch7_small_padding);
            imageLayout.setPadding(padding, padding ,padding ,padding);
        }

        // The small preview keeps these resource dimensions.
        int verticalDividerWidth = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_width);
        int horizontalDividerHeight = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_height);

        // Full-size thickness scales with fragmentWidth and is truncated by the cast. At 1440 px
        // it is (int) 27.87 = 27, and with a caption it is (int) 22.30 = 22. Width and height are
        // always equal in this branch.
        if(!isSmallPreview) {
            if(super.hasCaption()){
                verticalDividerWidth     = (int) (fragmentWidth * 0.01935484 * 0.8);
                horizontalDividerHeight  = (int) (fragmentWidth * 0.01935484 * 0.8);
            }else{
                verticalDividerWidth     = (int) (fragmentWidth * 0.01935484);
                horizontalDividerHeight  = (int) (fragmentWidth * 0.01935484);
            }

        }
        // The first two dividers get a fixed width and full height, separating the three columns.
        dividerView[0].setLayoutParams(new LinearLayout.LayoutParams(verticalDividerWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        dividerView[1].setLayoutParams(new LinearLayout.LayoutParams(verticalDividerWidth, LinearLayout.LayoutParams.MATCH_PARENT));

        // The loop starts at 2 to skip the two column dividers. Each of the six remaining dividers
        // gets a fixed height across its column's width.
        for(int index=2; index<dividerView.length;index++){
            dividerView[index].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, horizontalDividerHeight));
        }
    }
    private void setBackgroundLayout(View view){
        backgroundLayouts = new ArrayList<>();
        backgroundLayouts.add((RelativeLayout)view.findViewById(R.id.fragment_page_editor_stitch21_background_left_1));
        backgroundLayouts.add((RelativeLayout)view.findViewById(R.id.fragment_page_editor_stitch21_background_left_2));
        backgroundLayouts.add((RelativeLayout)view.findViewById(R.id.fragment_page_editor_stitch21_background_left_3));
        backgroundLayouts.add((RelativeLayout)view.findViewById(R.id.fragment_page_editor_stitch21_background_center_1));
        backgroundLayouts.add((RelativeLayout)view.findViewById(R.id.fragment_page_editor_stitch21_background_center_2));
        backgroundLayouts.add((RelativeLayout)view.findViewById(R.id.fragment_page_editor_stitch21_background_center_3));
        backgroundLayouts.add((RelativeLayout)view.findViewById(R.id.fragment_page_editor_stitch21_background_right_1));
        backgroundLayouts.add((RelativeLayout)view.findViewById(R.id.fragment_page_editor_stitch21_background_right_2));
        backgroundLayouts.add((RelativeLayout)view.findViewById(R.id.fragment_page_editor_stitch21_background_right_3));

        // The yellow border is applied only in small preview mode, after all nine frames are
        // listed.
        if (isSmallPreview) super.setYellowBorder(applyYellowBorderToPreviewFramePosition);
    }

    private void setImageView(View view){
        imageViews = new ArrayList<>();
        // Column-major order must match backgroundLayouts and tapToAddPhotoTextViews. For example,
        // position 5 is center 3 in each of them.
        imageViews.add((TouchImageView)view.findViewById(R.id.fragment_page_editor_stitch21_image_left_1));
        imageViews.add((TouchImageView)view.findViewById(R.id.fragment_page_editor_stitch21_image_left_2));
        imageViews.add((TouchImageView)view.findViewById(R.id.fragment_page_editor_stitch21_image_left_3));
        imageViews.add((TouchImageView)view.findViewById(R.id.fragment_page_editor_stitch21_image_center_1));
        imageViews.add((TouchImageView)view.findViewById(R.id.fragment_page_editor_stitch21_image_center_2));
        imageViews.add((TouchImageView)view.findViewById(R.id.fragment_page_editor_stitch21_image_center_3));
        imageViews.add((TouchImageView)view.findViewById(R.id.fragment_page_editor_stitch21_image_right_1));
        imageViews.add((TouchImageView)view.findViewById(R.id.fragment_page_editor_stitch21_image_right_2));
        imageViews.add((TouchImageView)view.findViewById(R.id.fragment_page_editor_stitch21_image_right_3));
    }
    private void setTextView(View view){
        tapToAddPhotoTextViews = new ArrayList<>();
        // The ids follow the same column-major order as the images, giving nine hint views aligned
        // with the nine slots.
        int[] textViewID = {R.id.fragment_page_editor_stitch21_text_left_1, R.id.fragment_page_editor_stitch21_text_left_2,
                R.id.fragment_page_editor_stitch21_text_left_3, R.id.fragment_page_editor_stitch21_text_center_1,
                R.id.fragment_page_editor_stitch21_text_center_2, R.id.fragment_page_editor_stitch21_text_center_3,
                R.id.fragment_page_editor_stitch21_text_right_1, R.id.fragment_page_editor_stitch21_text_right_2,
                R.id.fragment_page_editor_stitch21_text_right_3};

        for(int id : textViewID){
            tapToAddPhotoTextViews.add((TextView)view.findViewById(id));
        }
    }
}
