/*
 * Builds the page editor for a single photo filling the whole page. setComponentView fills each
 * inherited list with one slot and sets up the caption views before the base onCreateView runs.
 * Caption padding is overridden so that, without a caption, the image layout gets a fixed
 * full-bleed padding instead of the base behaviour. The crop rectangle is computed from the image
 * view against the page's uploaded dimensions.
 */
package me.taldenex.simpleprints.fragment.pageEditor;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.util.ImageViewUtil;
import me.taldenex.simpleprints.widget.SquareLinearLayout;
import me.taldenex.simpleprints.widget.SquareRelativeLayout;
import me.taldenex.simpleprints.widget.TouchImageView;

public class PageEditorStitchFragmentFullPage extends PageEditorBaseFragment {

    private static final String TAG = "PageEditorStitchFragmentFullPage";

    public static PageEditorStitchFragmentFullPage newInstance() {
        return new PageEditorStitchFragmentFullPage();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.page_editor_stitch_full_page, container, false);
        setComponentView(mainView);
        super.onCreateView(inflater, container, savedInstanceState);
        return mainView;
    }

    @Override
    public Page.Type getType() {
        return Page.Type.FULL_PAGE;
    }

    @Override
    protected void setComponentView(View mainView) {
        collageLayout = (SquareRelativeLayout) mainView.findViewById(R.id.page_editor_stitch_collage_layout);
        imageLayout = (SquareLinearLayout) mainView.findViewById(R.id.fragment_page_editor1_square_image);
        imageViews = new ArrayList<>();
        imageViews.add((TouchImageView) mainView.findViewById(R.id.fragment_page_editor1_image));
        backgroundLayouts = new ArrayList<>();
        backgroundLayouts.add((RelativeLayout) mainView.findViewById(R.id.fragment_page_editor1_background));
        tapToAddPhotoTextViews = new ArrayList<>();
        tapToAddPhotoTextViews.add((TextView) mainView.findViewById(R.id.fragment_page_editor1_text));
        captionTextView = (TextView) mainView.findViewById(R.id.fragment_page_editor1_caption_text_view);
        captionEditText = (EditText) mainView.findViewById(R.id.fragment_page_editor1_edit_text);
        if (isSmallPreview) {
            setYellowBorder(applyYellowBorderToPreviewFramePosition);
        }
    }

    /**
     * When padding is requested, the base method runs unchanged. Otherwise the base method is not
     * called at all, and the image layout gets the full-bleed padding resource on all four sides.
     */
    @Override
    public void setPaddingOfFragmentToDrawCaption(boolean hasPadding) {
        if (hasPadding) {
            super.setPaddingOfFragmentToDrawCaption(true);
        } else {
            int padding = getResources().getDimensionPixelOffset(R.dimen.page_editor_stitch_full_bleed_padding);
            imageLayout.setPadding(padding, padding, padding, padding);
        }
    }

    @Override
    protected void setPaddingOfPreviewFrame() {
        // no-op
    }

    @Override
    public String getCropRect() {
        // Returns null, not an empty string, when the image list is missing or empty, for example
        // before setComponentView has run.
        if (this.imageViews == null || this.imageViews.size() <= 0) {
            return null;
        }
        // The crop is worked out from the first image view against the page's uploaded width and
        // height, so page must be set.
        return ImageViewUtil.getCropRect(this.imageViews.get(0), page.getUploadedWith(), page.getUploadedHeight());
    }
}
