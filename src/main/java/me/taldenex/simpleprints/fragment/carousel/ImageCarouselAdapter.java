/*
 * The ViewPager reads getCount, then calls instantiateItem for each page it needs. Each call
 * creates a fresh ImageView, adds it to the container and returns it as the page key.
 * isViewFromObject then matches the key by identity, and destroyItem detaches it.
 */
package me.taldenex.simpleprints.fragment.carousel;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

/**
 * ViewPager pages showing one drawable each, filling the pager.
 */
public class ImageCarouselAdapter extends PagerAdapter {

    private final Activity activity;
    /**
     * Starts empty, so the pager shows zero pages until setImageResources is called.
     */
    private int[] imageResources = new int[0];

    public ImageCarouselAdapter(Activity activity) {
        this.activity = activity;
    }

    public void setImageResources(int[] imageResources) {
        this.imageResources = imageResources;
        // Tells the pager that the page count and content may have changed.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return imageResources.length;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // The page view itself serves as the key returned by instantiateItem.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        ImageView imageView = new ImageView(activity);
        // CENTER_CROP fills the whole page, keeping the aspect ratio and cutting off whatever
        // overflows.
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setImageResource(imageResources[position]);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }
}
