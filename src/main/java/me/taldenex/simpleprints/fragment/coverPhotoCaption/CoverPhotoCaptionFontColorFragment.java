/*
 * Two-swatch picker for the caption text colour. Tapping white or black posts a
 * FontColorChangedData with that colour resource to the app bus. It also swaps the two swatches'
 * backgrounds between the selected and deselected drawables. Views are bound in onCreateView and
 * released in onDestroyView, and callers share one instance through getInstance.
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
import me.taldenex.simpleprints.bus.data.FontColorChangedData;

public class CoverPhotoCaptionFontColorFragment extends Fragment {

    public static final String TAG = "CoverPhotoCaptionFontColorFragment";

    /**
     * Created on the first getInstance call and reused afterwards, so its fields persist across
     * uses.
     */
    private static CoverPhotoCaptionFontColorFragment instance;

    public static CoverPhotoCaptionFontColorFragment getInstance() {
        if (instance == null) {
            instance = new CoverPhotoCaptionFontColorFragment();
        }
        return instance;
    }

    @BindView(R.id.select_white_text)
    protected ImageView captionTextWhite;

    @BindView(R.id.select_black_text)
    protected ImageView captionTextBlack;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cover_photo_caption_font_color, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check lets onDestroyView run again without unbinding twice.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    @OnClick(R.id.select_white_text)
    protected void onWhiteClick() {
        SimplePrintsBus.getBus().post(new FontColorChangedData(R.color.white));
        setupFontColorSelected(R.color.white);
    }

    @OnClick(R.id.select_black_text)
    protected void onBlackClick() {
        SimplePrintsBus.getBus().post(new FontColorChangedData(R.color.black));
        setupFontColorSelected(R.color.black);
    }

    /**
     * Any resource other than white, black included, marks the black swatch as selected.
     */
    private void setupFontColorSelected(int resId) {
        if (resId == R.color.white) {
            captionTextWhite.setBackgroundResource(R.drawable.cover_text_color_selected);
            captionTextBlack.setBackgroundResource(R.drawable.cover_text_color_deselected);
        } else {
            captionTextWhite.setBackgroundResource(R.drawable.cover_text_color_deselected);
            captionTextBlack.setBackgroundResource(R.drawable.cover_text_color_selected);
        }
    }
}
