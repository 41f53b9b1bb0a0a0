/*
 * Each option set starts from getCachedBuilder, which caches in memory and on disk and applies the
 * EXIF orientation. getDisplayOptions scales EXACTLY, while the gallery options reset the view,
 * show a placeholder and subsample by powers of two. Both use RGB_565, which uses half the memory
 * of ARGB_8888 but has no alpha.
 */
package me.taldenex.simpleprints.util;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import me.taldenex.simpleprints.R;

/**
 * Display options of Universal Image Loader for each kind of screen.
 */
public class ImageLoaderUtil {

    private static DisplayImageOptions.Builder getCachedBuilder() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true);
    }

    public static DisplayImageOptions getDisplayOptions() {
        return getCachedBuilder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public static DisplayImageOptions getDisplayOptionsOfGallery() {
        // Power-of-two subsampling decodes faster and with less memory than exact scaling, at the
        // cost of coarser sizes.
        return getCachedBuilder()
                .resetViewBeforeLoading(true)
                .showImageOnLoading(R.drawable.ic_placeholder)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }
}
