/*
 * Edits a page that fills the whole page with one photo and renders the printable bitmap for it.
 * The single TouchImageView, its square frame and its background are bound before the superclass
 * setup runs. createBitmapOfPage maps the on-screen crop onto the full-resolution base photo when
 * one can be loaded, or else onto the bitmap on screen. It then draws that region onto a white
 * canvas.
 */
package me.taldenex.simpleprints.fragment.stitch;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.database.table.Image;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.util.FileUtil;
import me.taldenex.simpleprints.util.ImageLoaderUtil;
import me.taldenex.simpleprints.util.ImageUtil;
import me.taldenex.simpleprints.util.ImageViewUtil;
import me.taldenex.simpleprints.widget.SquareLinearLayout;
import me.taldenex.simpleprints.widget.TouchImageView;

public class PageEditorStitch1Fragment extends PageEditorStitchFragment {
    private static final String TAG = PageEditorStitch1Fragment.class.getSimpleName();

    public static PageEditorStitch1Fragment newInstance(){
        PageEditorStitch1Fragment fragment = new PageEditorStitch1Fragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.page_editor_stitch1, container, false);

        // Fields are bound before super.onCreateView, so the shared setup finds mImageLayout,
        // mImageViews and mBackgroundLayouts already filled.
        setComponentView(view);
        super.onCreateView(inflater, container, savedInstanceState);
        return view;
    }

    @Override
    public String getCropRect() {
        // Null, not an empty string, means no view is bound. Otherwise the first and only view's
        // crop is encoded along with the current rotation and the page's stored rotation and
        // upload size.
        if (mImageViews == null || mImageViews.size() <= 0) {
            return null;
        } else {
            return ImageViewUtil.getCropRect(mImageViews.get(0), mCurrentRotation, mPage.getRotateAngle(), mPage.getUploadedWith(), mPage.getUploadedHeight());
        }
    }

    @Override
    public Page.Style getStyle() {
        return Page.Style.FULL_PAGE;
    }

    @Override
    protected void setComponentView(View view) {
        mImageLayout = (SquareLinearLayout) view.findViewById(R.id.fragment_page_editor1_square_image);
        mImageViews = new ArrayList<TouchImageView>();
        // Index 0 is the only image slot, and both getCropRect and createBitmapOfPage read it.
        mImageViews.add((TouchImageView) view.findViewById(R.id.fragment_page_editor1_image));

        mBackgroundLayouts = new ArrayList<LinearLayout>();
        mBackgroundLayouts.add((LinearLayout) view.findViewById(R.id.fragment_page_editor1_background));
    }

    @Override
    protected void setPaddingOfPreviewFrame() {
    }

    @Override
    protected Image createImage(String name, String path, String uriString, int width, int height) {
        Image result = super.createImage(name, path, uriString, width, height);
        // The full link set here is what getBaseImageFullSizeBitmap parses as a Uri when this
        // image is the page's base image.
        result.setOriginalSize(mPage.getOriginalSize());
        result.setFullLink(mPage.getOriginalLocalUrl());
        return result;
    }

    /**
     * The longer side is capped at 2500 px and the other scaled with it. A 4000x3000 crop gives a
     * 2500x1875 destination. A 1200x900 crop stays 1200x900.
     */
    private Rect getDestinationSizeFromSrc(Rect src){
        float scale = Math.min(1f, 2500f / Math.max(src.width(), src.height()));
        return new Rect(0, 0, Math.round(src.width() * scale), Math.round(src.height() * scale));
    }

    private Bitmap getBaseImageFullSizeBitmap(){
        Image baseImage = mPage.getBaseImage();
        if(baseImage != null){
            // Network photos come from the image loader's cache by absolute path, with no file
            // decode.
            if(baseImage.isInternetImage()){
                return ImageLoaderUtil.getCachedImage(baseImage.getAbsolutePath());
            }
            String imageUri = baseImage.getFullLink();
            if(!TextUtils.isEmpty(imageUri)){
                Uri uri = Uri.parse(imageUri);
                String imagePath = FileUtil.getPathFromUri(getActivity(), uri);
                File imageFile = new File(imagePath);
                // inJustDecodeBounds makes decodeFile fill only outWidth and outHeight without
                // allocating pixels. Those bounds and the stored orientation are then passed to
                // ImageUtil.getBitmapFromFile.
                BitmapFactory.Options bounds = new BitmapFactory.Options();
                bounds.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(imageFile.getAbsolutePath(), bounds);
                Bitmap bitmap = ImageUtil.getBitmapFromFile(imageFile, baseImage.getOrientation(),
                        bounds, false);
                return bitmap;
            }
        }
        // Reached when the page has no base image or its full link is empty.
        return null;
    }

    @Override
    public Bitmap createBitmapOfPage() {
        TouchImageView iv = mImageViews.get(0);
        if(iv == null){
            return null;
        }

        Rect crop = getCropRectFromImageView(iv);
        //Crop rect is accurate to the coordinates inside the ImageView.
        //Get full image bitmap
        Bitmap base = getBaseImageFullSizeBitmap();
        // Only width is compared, but each axis gets its own factor. Example: a 1000x750 drawable
        // over a 4000x3000 original gives factor 4, so a crop of (100,50,900,650) becomes
        // (400,200,3600,2600).
        if(base != null && base.getWidth() >= iv.getIntrinsicWidth()){
            float scaleX = (float) base.getWidth() / iv.getIntrinsicWidth();
            float scaleY = (float) base.getHeight() / iv.getIntrinsicHeight();
            crop = new Rect((int)(crop.left * scaleX), (int)(crop.top * scaleY), (int)(crop.right * scaleX), (int)(crop.bottom * scaleY));
        } else {
            // With no larger original, the crop is used unscaled against the drawable's own
            // bitmap, which must be a BitmapDrawable for this cast.
            base = (((BitmapDrawable) iv.getDrawable()).getBitmap());
        }
        // Continuing the example, the 3200x2400 crop becomes a 2500x1875 destination.
        Rect dest = getDestinationSizeFromSrc(crop);

        // RGB_565 has no alpha, and the white fill keeps any area the source does not cover white
        // rather than black.
        Bitmap childBmp = Bitmap.createBitmap(dest.width(), dest.height(), Bitmap.Config.RGB_565);
        childBmp.eraseColor(Color.WHITE);
        Canvas childCanvas = new Canvas(childBmp);
        // drawBitmap scales the crop region into dest, so the downscale happens here in one step.
        childCanvas.drawBitmap(base, crop, dest, null);

        return childBmp;
    }
}
