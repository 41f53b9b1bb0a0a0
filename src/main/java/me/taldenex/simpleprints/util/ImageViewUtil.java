package me.taldenex.simpleprints.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.widget.ImageView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.common.ResizeOptions;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.widget.TouchImageView;

/**
 * Crop rects are stored as "left,top,right,bottom" in pixels of the image they refer to.
 */
public class ImageViewUtil {

    public static void drawImageOfPageWithFresco(SimpleDraweeView imageView, Page page) {
        imageView.setImageURI(page.getDisplayImageOfPage());
    }

    /**
     * Until the server preview is ready, the page shows its local preview: the edited page image,
     * else the fit-to-page thumbnail, else the local photo. The request is sized for the book grid.
     */
    public static void drawImageOfPageOfBookLayoutWithFresco(Context context, SimpleDraweeView imageView, Page page) {
        // An empty slot (no page) shows the placeholder.
        String url = page != null ? page.getDisplayImageOfPage() : null;
        if (page != null && (TextUtils.isEmpty(url) || !url.equals(page.getPreviewThumbnailUrl()))) {
            if (!TextUtils.isEmpty(page.getLocalPreviewThumbnailUrl())) {
                url = page.getLocalPreviewThumbnailUrl();
            } else if (!TextUtils.isEmpty(page.getLocalFitToPageTempFile())) {
                url = page.getLocalFitToPageTempFile();
            }
        }
        imageView.getHierarchy().setPlaceholderImage(ResourceUtil.getDrawable(context, R.drawable.ic_placeholder));
        if (TextUtils.isEmpty(url)) {
            imageView.setController(null);
            return;
        }
        int size = ApplicationUtil.getWidthOfScreen() / 2;
        imageView.setController(Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequestBuilder.newBuilderWithSource(Uri.parse(url))
                        .setResizeOptions(new ResizeOptions(size, size))
                        .build())
                .setOldController(imageView.getController())
                .build());
    }

    /**
     * The visible part of the image, in pixels of the drawable shown.
     */
    public static String getCropRect(TouchImageView imageView) {
        RectF rect = imageView.getRect();
        return toCropRectString(rect.left, rect.top, rect.right, rect.bottom);
    }

    /**
     * The visible part of the image, scaled to an image of width x height.
     */
    public static String getCropRect(TouchImageView imageView, int width, int height) {
        RectF rect = getNormalizedRect(imageView);
        return toCropRectString(rect.left * width, rect.top * height, rect.right * width, rect.bottom * height);
    }

    private static RectF getNormalizedRect(TouchImageView imageView) {
        RectF rect = imageView.getRect();
        Drawable drawable = imageView.getDrawable();
        float width = drawable.getIntrinsicWidth();
        float height = drawable.getIntrinsicHeight();
        return new RectF(rect.left / width, rect.top / height, rect.right / width, rect.bottom / height);
    }

    private static String toCropRectString(float left, float top, float right, float bottom) {
        return Math.round(left) + "," + Math.round(top) + "," + Math.round(right) + "," + Math.round(bottom);
    }

    /**
     * One quarter turn counter-clockwise, kept within 0..270.
     */
    public static int getNewRotation(int rotation) {
        return ((rotation - 90) % 360 + 360) % 360;
    }

    /**
     * The centre of the crop rect as a fraction of the image width, the zoom pivot of
     * TouchImageView.
     */
    public static float getPivotX(int originalWidth, String cropRect) {
        String[] values = cropRect.split(",");
        return (Float.parseFloat(values[0]) + Float.parseFloat(values[2])) / 2f / originalWidth;
    }

    public static float getPivotY(int originalHeight, String cropRect) {
        String[] values = cropRect.split(",");
        return (Float.parseFloat(values[1]) + Float.parseFloat(values[3])) / 2f / originalHeight;
    }

    public static void removePhoto(TouchImageView imageView) {
        imageView.setImageDrawable(null);
    }

    /**
     * Displays the image turned clockwise by orientation degrees.
     */
    public static void rotateAndDisplayImage(ImageView imageView, String url, DisplayImageOptions options, final int orientation) {
        DisplayImageOptions rotatingOptions = new DisplayImageOptions.Builder()
                .cloneFrom(options)
                .postProcessor(new BitmapProcessor() {
                    @Override
                    public Bitmap process(Bitmap bitmap) {
                        return orientation != 0 ? ImageUtil.rotateBitmap(bitmap, orientation) : bitmap;
                    }
                })
                .build();
        ImageLoader.getInstance().displayImage(url, imageView, rotatingOptions);
    }
}
