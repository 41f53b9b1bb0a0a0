/*
 * Font picker for the caption with five options. Tapping an option's container posts a
 * FontChangedData with that font's asset path to the app bus. selectFont then shows only the
 * underline whose path matches, so the clicks and the underlines communicate only through the path
 * strings. The fragment is registered on the bus only between onResume and onPause. Views are
 * bound in onCreateView and released in onDestroyView, and one instance is shared through
 * getInstance.
 */
package me.taldenex.simpleprints.fragment.coverPhotoCaption;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.bus.SimplePrintsBus;
import me.taldenex.simpleprints.bus.data.FontChangedData;

public class CoverPhotoCaptionFontsFragment extends Fragment {

    public static final String TAG = "CoverPhotoCaptionFontsFragment";

    /**
     * Created on the first getInstance call and reused afterwards.
     */
    private static CoverPhotoCaptionFontsFragment instance;

    public static CoverPhotoCaptionFontsFragment getInstance() {
        if (instance == null) {
            instance = new CoverPhotoCaptionFontsFragment();
        }
        return instance;
    }

    @BindView(R.id.fragment_cover_photo_caption_fonts_lato_underline)
    protected View latoUnderline;
    /**
     * Each underline marks the currently chosen font; selectFont decides which one is visible.
     */
    @BindView(R.id.fragment_cover_photo_caption_fonts_hello_beautiful_underline)
    protected View helloBeautifulUnderline;
    @BindView(R.id.fragment_cover_photo_caption_fonts_dancing_script_underline)
    protected View dancingScriptUnderline;
    @BindView(R.id.fragment_cover_photo_caption_fonts_rock_salt_underline)
    protected View rockSaltUnderline;
    @BindView(R.id.fragment_cover_photo_caption_fonts_zilla_underline)
    protected View zillaUnderline;

    private Unbinder unbinder;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_cover_photo_caption_fonts, container, false);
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

    @Override
    public void onResume() {
        super.onResume();
        // Registration is paired with unregister in onPause, so the fragment only receives bus
        // events while resumed.
        SimplePrintsBus.getBus().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        SimplePrintsBus.getBus().unregister(this);
    }

    @OnClick(R.id.fragment_cover_photo_caption_fonts_lato_container)
    protected void onLetoClick(View view) {
        // Each posted path must match a case in selectFont exactly, or no underline will show for
        // that font.
        SimplePrintsBus.getBus().post(new FontChangedData("fonts/Lato.ttf"));
    }

    @OnClick(R.id.fragment_cover_photo_caption_fonts_hello_beautiful_container)
    protected void onHelloBeautifulClick(View view) {
        SimplePrintsBus.getBus().post(new FontChangedData("fonts/HelloBeautiful.otf"));
    }

    @OnClick(R.id.fragment_cover_photo_caption_fonts_dancing_script_container)
    protected void onDancingScriptClick(View view) {
        SimplePrintsBus.getBus().post(new FontChangedData("fonts/DancingScriptBold.ttf"));
    }

    @OnClick(R.id.fragment_cover_photo_caption_fonts_rock_salt_container)
    protected void onRockSaltClick(View view) {
        SimplePrintsBus.getBus().post(new FontChangedData("fonts/RockSalt.ttf"));
    }

    @OnClick(R.id.fragment_cover_photo_caption_fonts_zilla_container)
    protected void onZillaClick(View view) {
        SimplePrintsBus.getBus().post(new FontChangedData("fonts/ZillaSlabBold.ttf"));
    }

    /**
     * All underlines start invisible, and at most one is made visible. An unlisted path leaves all
     * five hidden. The argument must not be null, since switching on a null String throws
     * NullPointerException. Must be called while the view is bound, because the underline fields
     * are null otherwise.
     */
    public void selectFont(String typefaceFilename) {
        int letoVisibility = View.INVISIBLE;
        int helloBeautifulVisibility = View.INVISIBLE;
        int dancingScriptVisibility = View.INVISIBLE;
        int rockSaltVisibility = View.INVISIBLE;
        int zillaVisibility = View.INVISIBLE;

        switch (typefaceFilename) {
            case "fonts/Lato.ttf":
                letoVisibility = View.VISIBLE;
                break;
            case "fonts/DancingScriptBold.ttf":
                dancingScriptVisibility = View.VISIBLE;
                break;
            case "fonts/HelloBeautiful.otf":
                helloBeautifulVisibility = View.VISIBLE;
                break;
            case "fonts/RockSalt.ttf":
                rockSaltVisibility = View.VISIBLE;
                break;
            case "fonts/ZillaSlabBold.ttf":
                zillaVisibility = View.VISIBLE;
                break;
        }

        // All five visibilities are set every time, so the underline from the previous choice is
        // always cleared.
        latoUnderline.setVisibility(letoVisibility);
        helloBeautifulUnderline.setVisibility(helloBeautifulVisibility);
        dancingScriptUnderline.setVisibility(dancingScriptVisibility);
        rockSaltUnderline.setVisibility(rockSaltVisibility);
        zillaUnderline.setVisibility(zillaVisibility);
    }
}
