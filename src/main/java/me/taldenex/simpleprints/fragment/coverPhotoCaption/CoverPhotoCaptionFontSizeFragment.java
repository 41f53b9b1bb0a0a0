/*
 * Caption font-size controls. The two buttons only post a FontSizeChangedData to the app bus, with
 * true for larger and false for smaller; a bus subscriber does the actual resizing. The
 * setupScaleDownButton pair switches the minus icon between disabled and default by comparing the
 * current size with the minimum for the typeface. Views are bound in onCreateView and released in
 * onDestroyView, and one instance is shared through getInstance.
 */
package me.taldenex.simpleprints.fragment.coverPhotoCaption;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.bus.SimplePrintsBus;
import me.taldenex.simpleprints.bus.data.FontSizeChangedData;
import me.taldenex.simpleprints.business.CoverPhotoBusiness;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.ImageUtil;
import me.taldenex.simpleprints.util.ResourceUtil;

public class CoverPhotoCaptionFontSizeFragment extends Fragment {

    public static final String TAG = "CoverPhotoCaptionFontSizeFragment";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static CoverPhotoCaptionFontSizeFragment instance;

    public static CoverPhotoCaptionFontSizeFragment getInstance() {
        if (instance == null) {
            instance = new CoverPhotoCaptionFontSizeFragment();
        }
        return instance;
    }

    @BindView(R.id.fragment_cover_photo_caption_font_size_scale_down)
    protected ImageView captionTextScaleDown;

    @BindView(R.id.fragment_cover_photo_caption_font_size_scale_up)
    protected ImageView captionTextScaleUp;

    private Unbinder unbinder;

    /**
     * Resolved when the fragment is constructed, so CoverPhotoBusiness must already be registered
     * by then.
     */
    private CoverPhotoBusiness coverPhotoBusiness = (CoverPhotoBusiness) ServiceRegistry.getService(CoverPhotoBusiness.TAG);

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cover_photo_caption_font_size, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @OnClick(R.id.fragment_cover_photo_caption_font_size_scale_down)
    protected void onScaleDownClick() {
        // Only the direction is posted; step size and limits are applied by whoever handles the
        // event.
        SimplePrintsBus.getBus().post(new FontSizeChangedData(false));
    }

    @OnClick(R.id.fragment_cover_photo_caption_font_size_scale_up)
    protected void onScaleUpClick() {
        SimplePrintsBus.getBus().post(new FontSizeChangedData(true));
    }

    /**
     * Converts the pixel size to scaled pixels before comparing, so both values are in the same
     * unit as the typeface minimum.
     */
    public void setupScaleDownButton(float captionTextSize, String typefaceFilename) {
        float scaledTextSize = ImageUtil.getScaledPixelFromPixel(super.getActivity(), captionTextSize);
        float minSizeInSp = coverPhotoBusiness.getMinFontSizeInSp(typefaceFilename);
        setupScaleDownButton(scaledTextSize, minSizeInSp);
    }

    /**
     * Example: size 9 with minimum 10 shows the disabled icon, while exactly 10 shows the default
     * one. Only the icon changes, and the button stays clickable. Must be called while the view is
     * bound.
     */
    public void setupScaleDownButton(float newTextSize, float minSizeInSp) {
        if (newTextSize < minSizeInSp) {
            captionTextScaleDown.setImageDrawable(ResourceUtil.getDrawable(super.getActivity(), R.drawable.minus_disabled));
        } else {
            captionTextScaleDown.setImageDrawable(ResourceUtil.getDrawable(super.getActivity(), R.drawable.minus_default));
        }
    }
}
