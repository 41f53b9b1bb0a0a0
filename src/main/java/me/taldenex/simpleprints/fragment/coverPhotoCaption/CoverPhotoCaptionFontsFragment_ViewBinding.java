/*
 * Wires a CoverPhotoCaptionFontsFragment to its inflated layout. The constructor looks up five
 * underline views and stores them in the fragment's fields, then finds five font text views and
 * gives each a click listener that forwards to a matching fragment method. Each clickable view is
 * also kept in a field of this binder so unbind can later detach its listener. The constructor
 * must run before those fragment fields are read, and unbind reverses it once, clearing the
 * fragment fields and every listener it set.
 */
package me.taldenex.simpleprints.fragment.coverPhotoCaption;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class CoverPhotoCaptionFontsFragment_ViewBinding implements Unbinder {
    /**
     * The fragment being filled in and called back. unbind sets it to null, which is how a second
     * unbind call is detected.
     */
    private CoverPhotoCaptionFontsFragment target;

    /**
     * Holds the Lato text view so unbind can remove its click listener. The four view fields below
     * do the same for the other font text views.
     */
    private View view2131296807;

    private View view2131296810;

    private View view2131296808;

    private View view2131296812;

    private View view2131296814;

    public CoverPhotoCaptionFontsFragment_ViewBinding(final CoverPhotoCaptionFontsFragment target, View source) {
        this.target = target;

        View view;
        // findRequiredView throws if the id is not found under source, and the quoted string names
        // the field in that error.
        target.latoUnderline = Utils.findRequiredView(source, R.id.fragment_cover_photo_caption_fonts_lato_underline, "field 'latoUnderline'");
        target.helloBeautifulUnderline = Utils.findRequiredView(source, R.id.fragment_cover_photo_caption_fonts_hello_beautiful_underline, "field 'helloBeautifulUnderline'");
        target.dancingScriptUnderline = Utils.findRequiredView(source, R.id.fragment_cover_photo_caption_fonts_dancing_script_underline, "field 'dancingScriptUnderline'");
        target.rockSaltUnderline = Utils.findRequiredView(source, R.id.fragment_cover_photo_caption_fonts_rock_salt_underline, "field 'rockSaltUnderline'");
        target.zillaUnderline = Utils.findRequiredView(source, R.id.fragment_cover_photo_caption_fonts_zilla_underline, "field 'zillaUnderline'");
        view = Utils.findRequiredView(source, R.id.fragment_cover_photo_caption_fonts_lato_text, "method 'onLetoClick'");
        view2131296807 = view;
        // DebouncingOnClickListener ignores a click that arrives before it has re-enabled itself,
        // so a rapid double tap reaches the handler once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // The clicked view is passed to the fragment unchanged.
                target.onLetoClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.fragment_cover_photo_caption_fonts_hello_beautiful_text, "method 'onHelloBeautifulClick'");
        view2131296810 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onHelloBeautifulClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.fragment_cover_photo_caption_fonts_dancing_script_text, "method 'onDancingScriptClick'");
        view2131296808 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onDancingScriptClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.fragment_cover_photo_caption_fonts_rock_salt_text, "method 'onRockSaltClick'");
        view2131296812 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRockSaltClick(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.fragment_cover_photo_caption_fonts_zilla_text, "method 'onZillaClick'");
        view2131296814 = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onZillaClick(p0);
            }
        });
    }

    @Override
    public void unbind() {
        CoverPhotoCaptionFontsFragment target = this.target;
        // A second unbind finds target already null and throws instead of touching the views
        // again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Only the fields this binder set are cleared here.
        target.latoUnderline = null;
        target.helloBeautifulUnderline = null;
        target.dancingScriptUnderline = null;
        target.rockSaltUnderline = null;
        target.zillaUnderline = null;

        // Each anonymous listener holds the fragment, so removing it drops that reference along
        // with the stored view.
        view2131296807.setOnClickListener(null);
        view2131296807 = null;
        view2131296810.setOnClickListener(null);
        view2131296810 = null;
        view2131296808.setOnClickListener(null);
        view2131296808 = null;
        view2131296812.setOnClickListener(null);
        view2131296812 = null;
        view2131296814.setOnClickListener(null);
        view2131296814 = null;
    }
}
