/*
 * Binds CoverPhotoCaptionImageFragment to its inflated layout. The constructor stores the layout,
 * photo and caption views in the fragment's fields, checking each one's type, and routes touch
 * events on the caption to onCoverCaptionTouch. The caption view is kept in view2131296676 so
 * unbind can detach that touch listener, and unbind may run only once per binder.
 */
package me.taldenex.simpleprints.fragment.coverPhotoCaption;

import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import me.taldenex.simpleprints.R;

public class CoverPhotoCaptionImageFragment_ViewBinding implements Unbinder {
    private CoverPhotoCaptionImageFragment target;

    private View view2131296676;

    public CoverPhotoCaptionImageFragment_ViewBinding(final CoverPhotoCaptionImageFragment target,
                                                      View source) {
        this.target = target;

        View view;
        target.coverLayout = Utils.findRequiredViewAsType(source, R.id.fragment_cover_photo_caption_image_layout, "field 'coverLayout'", RelativeLayout.class);
        target.coverPhoto = Utils.findRequiredViewAsType(source, R.id.fragment_cover_photo_caption_image_photo, "field 'coverPhoto'", ImageView.class);
        // The caption is looked up once and reused for both the field and the touch listener, so
        // the error text names both uses.
        view = Utils.findRequiredView(source, R.id.fragment_cover_photo_caption_image_caption, "field 'coverCaption' and method 'onCoverCaptionTouch'");
        // castView throws if the found view is not an EditText.
        target.coverCaption = Utils.castView(view, R.id.fragment_cover_photo_caption_image_caption, "field 'coverCaption'", EditText.class);
        view2131296676 = view;
        view.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View p0, MotionEvent p1) {
                // True marks the event consumed. onCoverCaptionTouch returns false when more than
                // one pointer is down.
                return target.onCoverCaptionTouch(p0, p1);
            }
        });
    }

    @Override
    public void unbind() {
        CoverPhotoCaptionImageFragment target = this.target;
        // Calling unbind twice throws here, because target was cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.coverLayout = null;
        target.coverPhoto = null;
        target.coverCaption = null;

        view2131296676.setOnTouchListener(null);
        view2131296676 = null;
    }
}
