package me.taldenex.simpleprints.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import me.taldenex.simpleprints.activity.BookEditorActivity;

/**
 * First-run overlay of the book editor, declared in its layout. Tapping it starts adding photos.
 */
public class TutorialView extends RelativeLayout {

    public TutorialView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void attachToBookEditorActivity(final BookEditorActivity activity) {
        setVisibility(View.VISIBLE);
        bringToFront();
        setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                activity.tutorialTapToAdd();
            }
        });
    }

    public void removeFromWindowManager() {
        setOnClickListener(null);
        setVisibility(View.GONE);
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
