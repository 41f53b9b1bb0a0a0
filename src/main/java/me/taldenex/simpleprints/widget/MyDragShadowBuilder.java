/*
 * Sizes the shadow to half of the view and draws the view scaled down into it.
 */
package me.taldenex.simpleprints.widget;

import android.graphics.Canvas;
import android.graphics.Point;
import android.view.View;

/**
 * Drag shadow at half the size of the dragged view, held at its centre.
 */
public class MyDragShadowBuilder extends View.DragShadowBuilder {

    private static final float SHADOW_SCALE = 0.5f;

    public MyDragShadowBuilder(View view) {
        super(view);
    }

    @Override
    public void onProvideShadowMetrics(Point outShadowSize, Point outShadowTouchPoint) {
        // At least 1 pixel each way, since the framework rejects a shadow size that is not
        // positive. For example, a 301 by 200 view gives 150 by 100, touched at 75, 50.
        int width = Math.max(1, (int) (getView().getWidth() * SHADOW_SCALE));
        int height = Math.max(1, (int) (getView().getHeight() * SHADOW_SCALE));
        outShadowSize.set(width, height);
        outShadowTouchPoint.set(width / 2, height / 2);
    }

    @Override
    public void onDrawShadow(Canvas canvas) {
        canvas.scale(SHADOW_SCALE, SHADOW_SCALE);
        getView().draw(canvas);
    }
}
