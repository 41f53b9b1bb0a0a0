/*
 * Binds a five-photo page layout, with three slots in the upper row and two in the lower row, to
 * the view fields inherited from PageEditorBaseFragment, and sizes the dividers that separate
 * them. onCreateView inflates the layout and runs setComponentView before the base onCreateView,
 * so the image, background and hint-text lists and the caption views are ready first. All three
 * lists use the slot order up left, up center, up right, down left, down right, so a single
 * position index selects matching entries. setPaddingOfPreviewFrame later pads the small preview
 * and sets divider thickness, from resources or from the fragment width.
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

public class PageEditorStitchFragment3Above2Below extends PageEditorBaseFragment {

    private static final String TAG = "PageEditorStitchFragment3Above2Below";

    /**
     * Index 0 is the horizontal divider between the rows, and indices 1 to 3 are vertical dividers
     * within the rows; setPaddingOfPreviewFrame relies on that split.
     */
    private View[] dividerView;

    public static PageEditorStitchFragment3Above2Below newInstance() {
        return new PageEditorStitchFragment3Above2Below();
    }

    /**
     * Fragments recreated by the framework need a public no-argument constructor; this one does
     * nothing beyond that.
     */
    public PageEditorStitchFragment3Above2Below() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_editor_stitch_3_above_2_below, container, false);
        // Binding before the base onCreateView means the inherited fields are already assigned
        // when it runs.
        setComponentView(view);
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    protected Rect getDestinationSizeAtPosition(int position) {
        // Positions 0 to 4 map to the five slots in list order, and anything above 4 yields null.
        // Negative values pass through unchecked.
        if(position>4) return null;

        return getDestinationSizeAtPosition(position, true);
    }

    @Override
    public String getCropRect() {
        // No crop rectangle is produced for this layout, only an empty string.
        return "";
    }

    @Override
    public Page.Type getType() {
        return Page.Type.THREE_ABOVE_TWO_BELOW;
    }

    protected void setComponentView(View view) {
        // A failure is only logged, and fields after the failing step keep their prior values. A
        // missing id gives null from findViewById, which casts without error.
        try {
            this.collageLayout = (SquareRelativeLayout) view.findViewById(R.id.page_editor_stitch_collage_layout);
            imageLayout = (SquareLinearLayout) view.findViewById(R.id.fragment_page_editor_stitch13_square_layout);

            setImageView(view);
            setBackgroundLayout(view);
            setTextView(view);

            dividerView = new View[4];
            dividerView[0] = view.findViewById(R.id.fragment_page_editor_stitch13_divider);
            dividerView[1] = view.findViewById(R.id.fragment_page_editor_stitch13_vertical_divider_left);
            dividerView[2] = view.findViewById(R.id.fragment_page_editor_stitch13_vertical_divider_right);
            dividerView[3] = view.findViewById(R.id.fragment_page_editor_stitch13_vertical_divider_down);


            this.captionTextView = (TextView) view.findViewById(R.id.fragment_page_editor13_caption_text_view);
            this.captionEditText = (EditText) view.findViewById(R.id.fragment_page_editor13_edit_text);
        }catch (Exception e) {
            Log.e(TAG, "bindComponentView", e);
        }
    }

    @Override
    protected void setPaddingOfPreviewFrame() {
        if (isSmallPreview) {
            int padding = getResources().getDimensionPixelSize(R.dimen.page_editor_stitch7_small_padding);
            imageLayout.setPadding(padding, padding ,padding ,padding);
        }


        // These resource sizes stay in effect for the small preview.
        int verticalDividerWidth = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_width);
        int horizontalDividerHeight = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_small_divider_height);

        // Outside the small preview, thickness follows fragmentWidth and is truncated. At 720 px,
        // (int) 13.94 = 13, and with a caption, (int) 11.15 = 11.
        if(!isSmallPreview) {
            if(super.hasCaption()){
                verticalDividerWidth     = (int) (fragmentWidth * 0.01935484 * 0.8);
                horizontalDividerHeight  = (int) (fragmentWidth * 0.01935484 * 0.8);
            }else{
                verticalDividerWidth     = (int) (fragmentWidth * 0.01935484);
                horizontalDividerHeight  = (int) (fragmentWidth * 0.01935484);
            }

        }
        // The row divider spans the full width with a fixed height. The loop then gives each
        // remaining divider a fixed width and full height, splitting the slots within a row.
        dividerView[0].setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, horizontalDividerHeight));

        for(int index=1; index<dividerView.length;index++){
            dividerView[index].setLayoutParams(new LinearLayout.LayoutParams(verticalDividerWidth, LinearLayout.LayoutParams.MATCH_PARENT));
        }
    }

    private void setBackgroundLayout(View view){
        backgroundLayouts = new ArrayList<>();
        backgroundLayouts.add((RelativeLayout)view.findViewById(R.id.fragment_page_editor_stitch13_background_up_left));
        backgroundLayouts.add((RelativeLayout)view.findViewById(R.id.fragment_page_editor_stitch13_background_up_center));
        backgroundLayouts.add((RelativeLayout)view.findViewById(R.id.fragment_page_editor_stitch13_background_up_right));
        backgroundLayouts.add((RelativeLayout)view.findViewById(R.id.fragment_page_editor_stitch13_background_down_left));
        backgroundLayouts.add((RelativeLayout)view.findViewById(R.id.fragment_page_editor_stitch13_background_down_right));

        // The border goes on only in small preview mode, and only once all five frames are in the
        // list.
        if (isSmallPreview) super.setYellowBorder(applyYellowBorderToPreviewFramePosition);
    }

    private void setImageView(View view){
        imageViews = new ArrayList<>();
        // This order must match backgroundLayouts and tapToAddPhotoTextViews, since a slot
        // position indexes all three lists.
        imageViews.add((TouchImageView)view.findViewById(R.id.fragment_page_editor_stitch13_image_up_left));
        imageViews.add((TouchImageView)view.findViewById(R.id.fragment_page_editor_stitch13_image_up_center));
        imageViews.add((TouchImageView)view.findViewById(R.id.fragment_page_editor_stitch13_image_up_right));
        imageViews.add((TouchImageView)view.findViewById(R.id.fragment_page_editor_stitch13_image_down_left));
        imageViews.add((TouchImageView)view.findViewById(R.id.fragment_page_editor_stitch13_image_down_right));
    }

    private void setTextView(View view){
        tapToAddPhotoTextViews = new ArrayList<>();
        // The ids follow the same slot order as the image views, so each hint text lines up with
        // its image.
        int[] textViewID = {R.id.fragment_page_editor_stitch13_text_up_left, R.id.fragment_page_editor_stitch13_text_up_center,
                R.id.fragment_page_editor_stitch13_text_up_right, R.id.fragment_page_editor_stitch13_text_down_left,
                R.id.fragment_page_editor_stitch13_text_down_right};

        for(int id : textViewID){
            tapToAddPhotoTextViews.add((TextView)view.findViewById(id));
        }
    }
}
