/*
 * Edits a page in the portrait style: one TouchImageView inside a square frame, with one
 * background layout. onCreateView binds these views before the superclass setup runs. The only
 * behaviour specific to this layout is the frame padding in small preview mode, where each side
 * has its own dimension resource.
 */
package me.taldenex.simpleprints.fragment.stitch;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.widget.SquareLinearLayout;
import me.taldenex.simpleprints.widget.TouchImageView;

public class PageEditorStitch3Fragment extends PageEditorStitchFragment {
    private static final String TAG = PageEditorStitch3Fragment.class.getSimpleName();

    public static PageEditorStitch3Fragment newInstance(){
        PageEditorStitch3Fragment fragment = new PageEditorStitch3Fragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_editor_stitch3, container, false);

        // Binding comes before super.onCreateView so the shared setup finds the fields filled.
        setComponentView(view);
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public String getCropRect() {
        // Returns an empty string on every call, whereas the full-page style encodes a crop.
        return "";
    }

    @Override
    public Page.Style getStyle() {
        return Page.Style.PORTRAIT;
    }

    @Override
    protected void setComponentView(View view) {
        // The single image view and background take index 0 in their lists.
        mImageLayout = (SquareLinearLayout) view.findViewById(R.id.page_editor_stitch3_square_layout);
        mImageViews = new ArrayList<TouchImageView>();
        mImageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor3_image));

        mBackgroundLayouts = new ArrayList<LinearLayout>();
        mBackgroundLayouts.add((LinearLayout) view.findViewById(R.id.fragment_page_editor3_background_layout));
    }

    @Override
    protected void setPaddingOfPreviewFrame() {
        // Outside small preview nothing is set, so the frame keeps the padding from the layout.
        // getDimensionPixelOffset truncates each dimension to whole pixels.
        if(isSmallPreview){
            mImageLayout.setPadding(getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch3_small_padding_left),
                    getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch3_small_padding_top),
                    getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch3_small_padding_right),
                    getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch3_small_padding_bottom));
        }
    }

}
