/*
 * Binds a five-photo page layout, with two slots on the left and three on the right, to the view
 * fields inherited from PageEditorBaseFragment, and sizes the dividers between the slots.
 * onCreateView inflates the layout and calls setComponentView before the base onCreateView, so the
 * image, background and hint-text lists and the caption views are assigned first. The three lists
 * are filled in the same slot order: left top, left bottom, right up, right center, right down. As
 * a result, one position index addresses matching entries in each list. setPaddingOfPreviewFrame
 * then pads the small preview and sets divider thickness, either from dimension resources or from
 * the fragment width.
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

public class PageEditorStitchFragment2Left3Right extends PageEditorBaseFragment {

    private static final String TAG = "PageEditorStitchFragment2Left3Right";

    /**
     * Index 0 holds the single vertical divider and indices 1 to 3 hold the horizontal dividers;
     * setPaddingOfPreviewFrame sizes them according to that split.
     */
    private View[] dividerView;

    public static PageEditorStitchFragment2Left3Right newInstance() {
        return new PageEditorStitchFragment2Left3Right();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_editor_stitch_2_left_3_right, container, false);
        // Binding runs before the base onCreateView, so the inherited view fields are already set
        // when that method executes.
        setComponentView(view);
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }
    @Override
    protected Rect getDestinationSizeAtPosition(int position) {
        // The five slots use positions 0 to 4, and any higher position yields null. Negative
        // values are not filtered and pass straight to the two-argument overload.
        if(position>4) return null;

        return getDestinationSizeAtPosition(position, true);
    }

    @Override
    public String getCropRect() {
        // This layout supplies no crop rectangle, only an empty string.
        return "";
    }

    @Override
    public Page.Type getType() {
        return Page.Type.TWO_LEFT_THREE_RIGHT;
    }

    @Override
    protected void setComponentView(View view) {
        // Any exception, such as a failed cast, is only logged, and fields after the failing step
        // keep their earlier values. A missing id makes findViewById return null, which casts
        // without error.
        try{
            collageLayout = (SquareRelativeLayout) view.findViewById(R.id.page_editor_stitch_collage_layout);
            imageLayout = (SquareLinearLayout)view.findViewById(R.id.fragment_page_editor_stitch12_square_layout);

            setImageView(view);
            setBackgroundLayout(view);
            setTextView(view);

            dividerView = new View[4];
            dividerView[0] = view.findViewById(R.id.fragment_page_editor_stitch12_divider);
            dividerView[1] = view.findViewById(R.id.fragment_page_editor_stitch12_left_divider);
            dividerView[2] = view.findViewById(R.id.fragment_page_editor_stitch12_right_up_divider);
            dividerView[3] = view.findViewById(R.id.fragment_page_editor_stitch12_right_down_divider);

            this.captionTextView = (TextView) view.findViewById(R.id.fragment_page_editor12_caption_text_view);
            this.captionEditText = (EditText) view.findViewById(R.id.fragment_page_editor12_edit_text);
        }catch(Exception e){
            Log.e(TAG, "bindComponentView", e);
        }
    }

    @Override
    protected void setPaddingOfPreviewFrame() {
        if (isSmallPreview) {
            int padding = getResources().getDimensionPixelSize(R.dimen.page_editor_stitch7_small_padding);
            imageLayout.setPadding(padding, padding ,padding ,padding);
        }

        // Small previews keep these resource sizes unchanged.
        int verticalDividerWidth = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_width);
        int horizontalDividerHeight = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_height);
        // Full-size thickness scales with fragmentWidth and is truncated by the int cast. At 1080
        // px it is (int) 20.90 = 20, and a caption shrinks it by 0.8 to (int) 16.72 = 16. Width
        // and height come out equal in both branches.
        if(!isSmallPreview) {
            if(super.hasCaption()){
                verticalDividerWidth     = (int) (fragmentWidth * 0.01935484 * 0.8);
                horizontalDividerHeight  = (int) (fragmentWidth * 0.01935484 * 0.8);
            }else{
                verticalDividerWidth     = (int) (fragmentWidth * 0.01935484);
                horizontalDividerHeight  = (int) (fragmentWidth * 0.01935484);
            }

        }
        // The first divider gets a fixed width and fills the parent's height, so it separates the
        // two columns. The loop gives every other divider a fixed height across the full width.
        dividerView[0].setLayoutParams(new LinearLayout.LayoutParams(verticalDividerWidth, LinearLayout.LayoutParams.MATCH_PARENT));

        for(int index=1; index<dividerView.length;index++){
            dividerView[index].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, horizontalDividerHeight));
        }
    }
    private void setBackgroundLayout(View view){
        backgroundLayouts = new ArrayList<>();
        backgroundLayouts.add((RelativeLayout)view.findViewById(R.id.fragment_page_editor_stitch12_background_left_top));
        backgroundLayouts.add((RelativeLayout)view.findViewById(R.id.fragment_page_editor_stitch12_background_left_bottom));
        backgroundLayouts.add((RelativeLayout)view.findViewById(R.id.fragment_page_editor_stitch12_background_right_up));
        backgroundLayouts.add((RelativeLayout)view.findViewById(R.id.fragment_page_editor_stitch12_background_right_center));
        backgroundLayouts.add((RelativeLayout)view.findViewById(R.id.fragment_page_editor_stitch12_background_right_down));

        // The yellow border is applied only in small preview mode, after all five frames are in
        // the list, at the slot named by the inherited position field.
        if (isSmallPreview) super.setYellowBorder(applyYellowBorderToPreviewFramePosition);
    }

    private void setImageView(View view){
        imageViews = new ArrayList<>();
        // This order must match backgroundLayouts and tapToAddPhotoTextViews, because a slot
        // position indexes all three lists.
        imageViews.add((TouchImageView)view.findViewById(R.id.fragment_page_editor_stitch12_image_left_top));
        imageViews.add((TouchImageView)view.findViewById(R.id.fragment_page_editor_stitch12_image_left_bottom));
        imageViews.add((TouchImageView)view.findViewById(R.id.fragment_page_editor_stitch12_image_right_up));
        imageViews.add((TouchImageView)view.findViewById(R.id.fragment_page_editor_stitch12_image_right_center));
        imageViews.add((TouchImageView)view.findViewById(R.id.fragment_page_editor_stitch12_image_right_down));
    }

    private void setTextView(View view){
        tapToAddPhotoTextViews = new ArrayList<>();
        int[] textViewID = {R.id.fragment_page_editor_stitch12_text_left_top, R.id.fragment_page_editor_stitch12_text_left_bottom,
                R.id.fragment_page_editor_stitch12_text_right_up, R.id.fragment_page_editor_stitch12_text_right_center,
                R.id.fragment_page_editor_stitch12_text_right_down};

        // Each id is looked up in turn, so the hint list ends with five entries in the same slot
        // order as the images.
        for(int id : textViewID){
            tapToAddPhotoTextViews.add((TextView)view.findViewById(id));
        }
    }
}
