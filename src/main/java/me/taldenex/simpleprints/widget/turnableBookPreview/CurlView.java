package me.taldenex.simpleprints.widget.turnableBookPreview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Book preview that turns sheets with a horizontal swipe. The PageProvider fills sheet n; in
 * two-page mode the view shows the back of sheet n-1 on the left and the front of sheet n on the
 * right, in one-page mode only the front of sheet n.
 */
public class CurlView extends View {

    public static final int SHOW_ONE_PAGE = 1;
    public static final int SHOW_TWO_PAGES = 2;

    public interface PageProvider {
        int getPageCount();

        void updatePage(CurlPage page, int width, int height, int index);
    }

    public interface SizeChangedObserver {
        void onSizeChanged(int width, int height);
    }

    private PageProvider pageProvider;
    private SizeChangedObserver sizeChangedObserver;
    private int currentIndex;
    private int viewMode = SHOW_ONE_PAGE;
    /**
     * Shares of the view width or height left empty on each side.
     */
    private final RectF margins = new RectF();
    private CurlPage leftPage = new CurlPage();
    private CurlPage rightPage = new CurlPage();
    private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private float touchDownX;

    public CurlView(Context context) {
        super(context);
    }

    public CurlView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The sheets are filled on the next setCurrentIndex or size change.
     */
    public void setPageProvider(PageProvider pageProvider) {
        this.pageProvider = pageProvider;
    }

    public void setSizeChangedObserver(SizeChangedObserver sizeChangedObserver) {
        this.sizeChangedObserver = sizeChangedObserver;
    }

    public void setCurrentIndex(int index) {
        currentIndex = Math.max(0, index);
        if (pageProvider != null) {
            currentIndex = Math.max(0, Math.min(currentIndex, getLastIndex()));
        }
        updatePages();
    }

    /**
     * Takes effect with the next setCurrentIndex or size change; the SizeChangedObserver calls it.
     */
    public void setViewMode(int viewMode) {
        this.viewMode = viewMode;
    }

    public void setMargins(float left, float top, float right, float bottom) {
        margins.set(left, top, right, bottom);
        invalidate();
    }

    /**
     * Redraws after a sheet got a new image; any thread may call it.
     */
    public void requestToRenderPages() {
        postInvalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedObserver != null) {
            sizeChangedObserver.onSizeChanged(w, h);
        }
        setCurrentIndex(currentIndex);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchDownX = event.getX();
        } else if (event.getActionMasked() == MotionEvent.ACTION_UP && pageProvider != null) {
            float distance = event.getX() - touchDownX;
            // A swipe to the left turns forward, to the right backward.
            int index = currentIndex + (distance < 0 ? 1 : -1);
            if (Math.abs(distance) > getWidth() / 8f && index >= 0 && index <= getLastIndex()) {
                setCurrentIndex(index);
            }
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawSide(canvas, rightPage.getTexture(CurlPage.SIDE_FRONT), getPageRect(false), false);
        if (viewMode == SHOW_TWO_PAGES) {
            drawSide(canvas, leftPage.getTexture(CurlPage.SIDE_BACK), getPageRect(true), true);
        }
    }

    /**
     * In two-page mode the index may pass the last sheet by one, to show its back alone.
     */
    private int getLastIndex() {
        int count = pageProvider.getPageCount();
        return viewMode == SHOW_TWO_PAGES ? count : count - 1;
    }

    /**
     * New sheets each time, so images still loading for the sheets shown before land nowhere.
     */
    private void updatePages() {
        if (pageProvider == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        RectF rect = getPageRect(false);
        rightPage = new CurlPage();
        leftPage = new CurlPage();
        if (currentIndex < pageProvider.getPageCount()) {
            pageProvider.updatePage(rightPage, (int) rect.width(), (int) rect.height(), currentIndex);
        }
        if (viewMode == SHOW_TWO_PAGES && currentIndex > 0) {
            pageProvider.updatePage(leftPage, (int) rect.width(), (int) rect.height(), currentIndex - 1);
        }
        invalidate();
    }

    private RectF getPageRect(boolean isLeft) {
        float left = getWidth() * margins.left;
        float right = getWidth() * (1 - margins.right);
        float top = getHeight() * margins.top;
        float bottom = getHeight() * (1 - margins.bottom);
        if (viewMode == SHOW_TWO_PAGES) {
            float spine = (left + right) / 2;
            return isLeft ? new RectF(left, top, spine, bottom) : new RectF(spine, top, right, bottom);
        }
        return new RectF(left, top, right, bottom);
    }

    /**
     * Fits the image in its half, against the spine in two-page mode; a back image is drawn
     * turned round.
     */
    private void drawSide(Canvas canvas, Bitmap bitmap, RectF rect, boolean isBack) {
        if (bitmap == null || bitmap.isRecycled()) {
            return;
        }
        float scale = Math.min(rect.width() / bitmap.getWidth(), rect.height() / bitmap.getHeight());
        float width = bitmap.getWidth() * scale;
        float height = bitmap.getHeight() * scale;
        float left;
        if (viewMode == SHOW_TWO_PAGES) {
            left = isBack ? rect.right - width : rect.left;
        } else {
            left = rect.centerX() - width / 2;
        }
        RectF destination = new RectF(left, rect.centerY() - height / 2, left + width, rect.centerY() + height / 2);
        canvas.save();
        if (isBack) {
            canvas.scale(-1, 1, destination.centerX(), destination.centerY());
        }
        canvas.drawBitmap(bitmap, null, destination, paint);
        canvas.restore();
    }
}
