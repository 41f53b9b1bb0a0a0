/*
 * Builds the page editor for a single photo fitted to the page, with the zoom level locked.
 * setComponentView fills each inherited list with one slot, sets up the caption views and runs
 * before the base onCreateView. getCropRect derives the crop from the page's uploaded size rather
 * than from the view. getBaseImage turns the photo in the first slot into an Image record.
 */
package me.taldenex.simpleprints.fragment.pageEditor;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.database.table.ComponentImage;
import me.taldenex.simpleprints.database.table.Image;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.util.FileUtil;
import me.taldenex.simpleprints.util.ImageUtil;
import me.taldenex.simpleprints.widget.SquareLinearLayout;
import me.taldenex.simpleprints.widget.SquareRelativeLayout;
import me.taldenex.simpleprints.widget.TouchImageView;

public class PageEditorStitchFragmentFitToPage extends PageEditorBaseFragment {

    private static final String TAG = "PageEditorStitchFragmentFitToPage";

    public static PageEditorStitchFragmentFitToPage newInstance() {
        return new PageEditorStitchFragmentFitToPage();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.page_editor_stitch_fit_to_page, container, false);
        setComponentView(mainView);
        super.onCreateView(inflater, container, savedInstanceState);
        return mainView;
    }

    @Override
    public Page.Type getType() {
        return Page.Type.FIT_TO_PAGE;
    }

    @Override
    protected void setComponentView(View mainView) {
        collageLayout = (SquareRelativeLayout) mainView.findViewById(R.id.page_editor_stitch_collage_layout);
        imageLayout = (SquareLinearLayout) mainView.findViewById(R.id.fragment_page_editor10_square_image);
        imageViews = new ArrayList<>();
        imageViews.add((TouchImageView) mainView.findViewById(R.id.fragment_page_editor10_image));
        backgroundLayouts = new ArrayList<>();
        backgroundLayouts.add((RelativeLayout) mainView.findViewById(R.id.fragment_page_editor10_background));
        tapToAddPhotoTextViews = new ArrayList<>();
        tapToAddPhotoTextViews.add((TextView) mainView.findViewById(R.id.fragment_page_editor10_text));
        captionTextView = (TextView) mainView.findViewById(R.id.fragment_page_editor10_caption_text_view);
        captionEditText = (EditText) mainView.findViewById(R.id.fragment_page_editor10_edit_text);
        // Setting both zoom bounds to 1 pins the zoom level at 1.
        imageViews.get(0).setMaxZoom(1);
        imageViews.get(0).setMinZoom(1);

        if (isSmallPreview) {
            super.setYellowBorder(applyYellowBorderToPreviewFramePosition);
        }
    }

    @Override
    protected void setPaddingOfPreviewFrame() {
        // no-op
    }

    @Override
    public String getCropRect() {
        // Page must be set here. The result comes only from its uploaded size, so panning in the
        // view does not change it.
        return ImageUtil.getCropRectOfFitToPageImageFromUploadedSize(page.getUploadedSize());
    }

    public Image getBaseImage() {
        // Only the first slot is read, and an empty slot gives null.
        ComponentImage imageUri = addedImages[0];
        if (imageUri != null) {
            Image image = new Image();
            // The link falls back in order: local URL, then server URL, then display link. If all
            // three are empty, the display link's value is used as it is.
            String data = imageUri.getLocalUrl();
            if (TextUtils.isEmpty(data))
                data = imageUri.getServerUrl();
            if (TextUtils.isEmpty(data))
                data = imageUri.getDisplayImageLink();
            image.setFullLink(data);
            image.setDisplayLink(data);
            // A local image is typed CAMERA and gets an absolute file path resolved from its URI;
            // any other link is typed FACEBOOK and gets no path.
            boolean isLocal = ImageUtil.isLocalImage(data);
            if (isLocal) {
                image.setType(Image.Type.CAMERA);
                image.setAbsolutePath(FileUtil.getPathFromUri(super.getContext(), Uri.parse(data)));
            } else {
                image.setType(Image.Type.FACEBOOK);
            }
            image.setOrientation(imageUri.getOrientation());
            return image;
        } else {
            return null;
        }
    }
}
