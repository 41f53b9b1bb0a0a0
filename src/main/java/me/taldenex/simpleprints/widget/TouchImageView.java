package me.taldenex.simpleprints.widget;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * ImageView that fills itself with its drawable (zoom 1 is a centre crop) and lets the user pinch
 * to zoom and drag to pan. The state is the zoom and the visible centre, both kept in drawable
 * fractions (0..1), so it survives size and drawable changes.
 */
public class TouchImageView extends ImageView {

    private final Matrix mMatrix = new Matrix();
    private float mZoom = 1f;
    private float mMinZoom = 1f;
    private float mMaxZoom = 3f;
    private float mCenterX = 0.5f;
    private float mCenterY = 0.5f;
    private final PointF mLastTouch = new PointF();
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }

            @Override
            public void onLongPress(MotionEvent e) {
                performLongClick();
            }
        });
    }

    /**
     * The matrix is always in charge; other scale types are ignored.
     */
    @Override
    public void setScaleType(ScaleType scaleType) {
        super.setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateMatrix();
    }

    @Override
    public void setImageResource(int resId) {
        super.setImageResource(resId);
        updateMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateMatrix();
    }

    public float getCurrentZoom() {
        return mZoom;
    }

    public void setMaxZoom(float maxZoom) {
        mMaxZoom = maxZoom;
    }

    public void setMinZoom(float minZoom) {
        mMinZoom = minZoom;
    }

    public void resetZoom() {
        setZoom(1f, 0.5f, 0.5f);
    }

    public void setZoom(float zoom) {
        setZoom(zoom, mCenterX, mCenterY);
    }

    /**
     * focusX and focusY are the drawable fractions to show at the centre of the view.
     */
    public void setZoom(float zoom, float focusX, float focusY) {
        mZoom = Math.max(mMinZoom, Math.min(mMaxZoom, zoom));
        mCenterX = focusX;
        mCenterY = focusY;
        updateMatrix();
    }

    /**
     * The drawable point at the centre of the view, as fractions of its width and height.
     */
    public PointF getScrollPosition() {
        return new PointF(mCenterX, mCenterY);
    }

    public void setScrollPosition(float focusX, float focusY) {
        setZoom(mZoom, focusX, focusY);
    }

    /**
     * The visible part of the drawable, in drawable pixels.
     */
    public RectF getRect() {
        float scale = getScale();
        if (scale <= 0) {
            return new RectF(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
        }
        float[] values = new float[9];
        mMatrix.getValues(values);
        RectF rect = new RectF(-values[Matrix.MTRANS_X] / scale, -values[Matrix.MTRANS_Y] / scale,
                (getWidth() - values[Matrix.MTRANS_X]) / scale, (getHeight() - values[Matrix.MTRANS_Y]) / scale);
        rect.intersect(0, 0, getIntrinsicWidth(), getIntrinsicHeight());
        return rect;
    }

    public int getIntrinsicWidth() {
        return getDrawable() == null ? 0 : getDrawable().getIntrinsicWidth();
    }

    public int getIntrinsicHeight() {
        return getDrawable() == null ? 0 : getDrawable().getIntrinsicHeight();
    }

    /**
     * An empty view takes no touch, so a tap reaches the slot behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || getDrawable() == null) {
            return false;
        }
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);
        // The last point is taken again whenever the number of fingers changes, so a pan never jumps.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
                int index = event.getActionMasked() == MotionEvent.ACTION_POINTER_UP && event.getActionIndex() == 0 ? 1 : 0;
                mLastTouch.set(event.getX(index), event.getY(index));
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mScaleDetector.isInProgress() && getScale() > 0) {
                    float scale = getScale();
                    mCenterX -= (event.getX() - mLastTouch.x) / (getIntrinsicWidth() * scale);
                    mCenterY -= (event.getY() - mLastTouch.y) / (getIntrinsicHeight() * scale);
                    updateMatrix();
                }
                mLastTouch.set(event.getX(), event.getY());
                break;
            default:
                break;
        }
        return true;
    }

    /**
     * Zooms so that the drawable point under (focusX, focusY) in view pixels stays where it is.
     */
    private void zoomBy(float factor, float focusX, float focusY) {
        float oldScale = getScale();
        if (oldScale <= 0) {
            return;
        }
        float[] values = new float[9];
        mMatrix.getValues(values);
        float pointX = (focusX - values[Matrix.MTRANS_X]) / (oldScale * getIntrinsicWidth());
        float pointY = (focusY - values[Matrix.MTRANS_Y]) / (oldScale * getIntrinsicHeight());
        mZoom = Math.max(mMinZoom, Math.min(mMaxZoom, mZoom * factor));
        float newScale = getScale();
        mCenterX = pointX + (getWidth() / 2f - focusX) / (newScale * getIntrinsicWidth());
        mCenterY = pointY + (getHeight() / 2f - focusY) / (newScale * getIntrinsicHeight());
        updateMatrix();
    }

    /**
     * Drawable pixels to view pixels, or 0 while the view or the drawable has no size.
     */
    private float getScale() {
        if (getWidth() == 0 || getHeight() == 0 || getIntrinsicWidth() <= 0 || getIntrinsicHeight() <= 0) {
            return 0;
        }
        return Math.max((float) getWidth() / getIntrinsicWidth(), (float) getHeight() / getIntrinsicHeight()) * mZoom;
    }

    private void updateMatrix() {
        float scale = getScale();
        if (scale <= 0) {
            return;
        }
        float width = getIntrinsicWidth() * scale;
        float height = getIntrinsicHeight() * scale;
        mCenterX = keepInside(mCenterX, getWidth() / width);
        mCenterY = keepInside(mCenterY, getHeight() / height);
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate(getWidth() / 2f - mCenterX * width, getHeight() / 2f - mCenterY * height);
        setImageMatrix(mMatrix);
    }

    /**
     * Keeps a centre so the image covers the view; visible is the shown share of the drawable.
     */
    private static float keepInside(float center, float visible) {
        if (visible >= 1) {
            return 0.5f;
        }
        return Math.max(visible / 2, Math.min(1 - visible / 2, center));
    }
}
