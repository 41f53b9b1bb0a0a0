package me.taldenex.simpleprints.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import java.io.File;
import java.util.List;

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
        return getCachedBuilder()
                .resetViewBeforeLoading(true)
                .showImageOnLoading(R.drawable.ic_placeholder)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    public static DisplayImageOptions getDisplayOptionsOfPageEditor() {
        return getCachedBuilder()
                .resetViewBeforeLoading(true)
                .showImageOnLoading(R.drawable.ic_placeholder)
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
    }

    // The full-size image, not kept in memory.
    public static DisplayImageOptions getDisplayOptionsOfPageEditorWithFullScale() {
        return new DisplayImageOptions.Builder()
                .cacheInMemory(false)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.NONE)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    public static DisplayImageOptions getDisplayOptionsOfEditCaptionScreen() {
        return getCachedBuilder()
                .imageScaleType(ImageScaleType.EXACTLY)
                .bitmapConfig(Bitmap.Config.ARGB_8888)
                .build();
    }

    /**
     * The image from the memory cache, else decoded from the disk cache; null when neither has it.
     */
    public static Bitmap getCachedImage(String url) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        List<Bitmap> bitmaps = MemoryCacheUtils.findCachedBitmapsForImageUri(url, imageLoader.getMemoryCache());
        if (!bitmaps.isEmpty()) {
            return bitmaps.get(0);
        }
        File file = DiskCacheUtils.findInCache(url, imageLoader.getDiskCache());
        return file != null ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
    }

    public static void stopImageLoader() {
        ImageLoader.getInstance().stop();
    }
}
