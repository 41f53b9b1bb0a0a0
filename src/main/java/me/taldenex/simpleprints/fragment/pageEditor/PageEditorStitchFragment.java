/*
 * Provides the shared base for collage page editors: it loads each slot's image through Fresco,
 * waits until all loads have settled, then restores each view's zoom and maps slot bounds into a
 * 2500-unit output space. addComponentImages fills the nine-entry addedImages array.
 * drawAddedImages packs its non-null entries into consecutive view slots and starts the loads;
 * each load shows a placeholder, then decodes, scales, rotates and draws the bitmap on the UI
 * thread. Each load that finishes or finally fails sets its flag in isLoadingComplete, and
 * DisplayImageTask polls those flags before applying zoom. Subclasses supply the page type, crop
 * rect and frame padding, and isEdited compares the current state with the stored page.
 */
package me.taldenex.simpleprints.fragment.pageEditor;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.common.RotationOptions;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.business.ComponentImageBusiness;
import me.taldenex.simpleprints.business.PageBusiness;
import me.taldenex.simpleprints.business.PageEditorBusiness;
import me.taldenex.simpleprints.database.table.ComponentImage;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.ApplicationUtil;
import me.taldenex.simpleprints.util.FileUtil;
import me.taldenex.simpleprints.util.ImageUtil;
import me.taldenex.simpleprints.util.ImageViewUtil;
import me.taldenex.simpleprints.util.ResourceUtil;
import me.taldenex.simpleprints.widget.SquareLinearLayout;
import me.taldenex.simpleprints.widget.SquareRelativeLayout;
import me.taldenex.simpleprints.widget.TouchImageView;

public abstract class PageEditorStitchFragment
        extends PageEditorCaptionFragment {
    private static final String TAG = "PageEditorStitchFragment";

    /**
     * imageViews, backgroundLayouts and tapToAddPhotoTextViews are read by the same slot index, so
     * the image view and the background frame at index i belong to one slot.
     */
    protected SquareRelativeLayout collageLayout;
    protected SquareLinearLayout imageLayout;
    protected List<TouchImageView> imageViews;
    protected List<RelativeLayout> backgroundLayouts;
    protected List<TextView> tapToAddPhotoTextViews;
    /**
     * The current polling task; runDisplayImageTask cancels it before it replaces it.
     */
    protected DisplayImageTask displayImageTask;


    /**
     * Images in the order they were added, up to nine. Null entries are skipped when they are laid
     * into views, so the array index and the view slot can differ.
     */
    protected ComponentImage[] addedImages = new ComponentImage[9];
    /**
     * Indexed by view slot, not by addedImages index. The array has nine entries, so a layout with
     * more than nine image views would go out of bounds here.
     */
    protected boolean[] isLoadingComplete = new boolean[9];

    protected boolean isChangedBaseUrlImage = false;
    protected boolean isSmallPreview = false;
    protected boolean isEnable = true;

    protected int startDragPosition = -1;
    protected int droppedPosition;
    protected int applyYellowBorderToPreviewFramePosition;

    public PageEditorStitchFragment() {
        super.setHasOptionsMenu(true);
    }

    /**
     * The order matters: drawAddedImages puts a placeholder drawable on each slot it starts
     * loading before allowPartialCollageSave looks for empty slots. The view lists must already be
     * assigned, because allowPartialCollageSave reads imageViews without a null check.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        drawComponentViews();
        if (page != null)
            drawAddedImages();
        allowPartialCollageSave();
        setEnable();
        return super.onCreateView(inflater, container, savedInstanceState);
    }


    @Override
    public void setPaddingOfFragmentToDrawCaption(boolean hasCaption) {
        // The collage is taken as 80% of the screen width. For example, a 1080 px screen gives
        // 864, and with no caption each side gets (int)(864 * 0.03548387) = 30 px of padding.
        int collageWidth = (int) (ApplicationUtil.getWidthOfScreen() * 0.8);
        if (hasCaption) {
            Rect padding = ImageUtil.getPaddingOfCollage(collageWidth);
            imageLayout.setPadding(padding.left, padding.top, padding.right, padding.bottom);
        } else {
            int paddingLeft = (int) (collageWidth * 0.03548387);
            imageLayout.setPadding(paddingLeft, paddingLeft, paddingLeft, paddingLeft);
        }
    }

    protected void drawComponentViews() {
        setPaddingOfPreviewFrame();
        setTextViewsOfPreviewFrame();
        setupCaptionTextViewAndEditText();
    }

    protected abstract void setComponentView(View rootView);

    protected abstract void setPaddingOfPreviewFrame();

    /**
     * Non-null entries are packed into consecutive slots: addedImages [A, null, B] loads A into
     * slot 0 and B into slot 1. loadImage drops any entry beyond the last view. After the loads
     * start, the polling task is restarted so that zoom is applied once they settle. Any exception
     * is logged and leaves the fragment as it is.
     */
    protected void drawAddedImages() {
        try {
            if (addedImages != null) {
                int pos = 0;
                for (int i = 0; i < addedImages.length; i++) {
                    if (imageViews.size() >= pos)
                        if (addedImages[i] != null) {
                            loadImage(pos, addedImages[i]);
                            pos++;
                        }
                }
                runDisplayImageTask();
            }
        } catch (Exception e) {
            Log.e(TAG, "drawAddedImages", e);
        }
    }


    /**
     * A slot whose load has started already shows the placeholder, so only slots with no drawable
     * are marked complete here. This lets the polling finish when the collage is only partly
     * filled.
     */
    private void allowPartialCollageSave() {
        for (int i = 0; i < imageViews.size(); i++) {
            if (imageViews.get(i).getDrawable() == null)
                isLoadingComplete[i] = true;
        }
    }

    /**
     * The slot is written into componentImage before anything else; onLoadingImageComplete
     * compares it with the view index later. An empty link clears the view instead of loading.
     */
    protected void loadImage(int position, final ComponentImage componentImage) {
        if (imageViews != null && imageViews.size() > position) {
            componentImage.setPosition(position);
            final TouchImageView imageView = imageViews.get(position);
            if (componentImage != null && !TextUtils.isEmpty(componentImage.getDisplayImageLink())) {
                loadImageWithExistUrl(position, componentImage);
            } else {
                imageView.setImageDrawable(null);
            }
        }
    }


    private void loadImageWithExistUrl(final int position, final ComponentImage componentImage) {
        loadImageWithExistUrl(position, componentImage, true);
    }

    /**
     * The placeholder is set at once, so the slot has a drawable while the fetch runs. A plain
     * file path is turned into a content URI string before it is parsed.
     */
    private void loadImageWithExistUrl(final int position, final ComponentImage componentImage, final boolean canRetry) {
        final TouchImageView imageView = imageViews.get(position);
        imageView.setImageDrawable(ResourceUtil.getDrawable(getActivity(), R.drawable.ic_placeholder));

        String link = componentImage.getDisplayImageLink();
        if (FileUtil.isFilePathLink(link)) {
            File file = new File(link);
            link = FileUtil.getImageContentUriString(getActivity(), file);
        }
        Uri uri = Uri.parse(link);
        getBitmapToDraw(uri, new BaseDataSubscriber() {
            @Override
            protected void onNewResultImpl(DataSource dataSource) {
                // Intermediate results are ignored; only the final result is drawn, and drawing it
                // sets the slot's completion flag.
                if (!dataSource.isFinished()) return;
                drawBitmapToPosition(position, componentImage.getOrientation(), imageView, dataSource);
            }

            @Override
            public void onFailureImpl(DataSource dataSource) {
                Throwable t = dataSource.getFailureCause();
                Log.e(TAG, "getBaseDataSubscriber", t);
                // While attached, the first failure restarts Fresco and retries the same load once.
                // Otherwise the slot gets the placeholder and is marked complete, so polling can
                // end.
                if (canRetry && getActivity() != null) {
                    Fresco.shutDown();
                    Fresco.initialize(getActivity().getApplicationContext());
                    loadImageWithExistUrl(position, componentImage, false);
                } else {
                    imageView.setImageResource(R.drawable.ic_placeholder);
                    isLoadingComplete[position] = true;
                }
            }
        });
    }


    /**
     * Automatic rotation is turned off, so the only rotation comes from the stored orientation
     * that drawBitmapToPosition applies. Callbacks run on the UI thread, which lets them touch the
     * image views directly.
     */
    private void getBitmapToDraw(Uri uri, DataSubscriber dataSubscriber) {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        ImageRequestBuilder builder = ImageRequestBuilder.newBuilderWithSource(uri);
        ImageRequest request = builder.setRotationOptions(RotationOptions.disableRotation()).build();
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(request, null);
        dataSource.subscribe(dataSubscriber, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * The bitmap is scaled down to the maximum size for this page type, then rotated if the stored
     * orientation is non-zero. FIT_TO_PAGE pages get one more step from generateFitToPageBitmap.
     */
    private void drawBitmapToPosition(int position, int orientation, ImageView imageView, DataSource dataSource) {
        CloseableReference<CloseableImage> imageReference = (CloseableReference<CloseableImage>)
                dataSource.getResult();
        if (imageReference == null) return;
        // Working on a clone keeps the bitmap valid while it is processed. Both references are
        // closed in finally, so nothing stays open even if a step throws.
        CloseableReference closeableReferenceClone = imageReference.clone();
        try {
            CloseableReference<CloseableImage> ref = closeableReferenceClone;
            CloseableBitmap closeableBitmap = (CloseableBitmap) ref.get();
            Bitmap bitmap = closeableBitmap.getUnderlyingBitmap();
            if (bitmap != null && !bitmap.isRecycled()) {
                int maxSizeOfBitmap = PageEditorBusiness.getMaxSizeOfBitmap(getType());
                bitmap = ImageUtil.scaleBitmapWithMaxSize(bitmap, maxSizeOfBitmap);
                if (orientation != 0)
                    bitmap = ImageUtil.rotateBitmap(bitmap, orientation);

                if (getType() == Page.Type.FIT_TO_PAGE)
                    bitmap = ImageUtil.generateFitToPageBitmap(bitmap, maxSizeOfBitmap);
                Log.e(TAG, "drawBitmapToPosition: " + position);
                imageView.setImageBitmap(bitmap);
                imageView.setBackgroundColor(Color.WHITE);
            }
        } catch (Exception e) {
            Log.e(TAG, "drawBitmapToPosition", e);
        } finally {
            CloseableReference.closeSafely(imageReference);
            CloseableReference.closeSafely(closeableReferenceClone);
            // The slot is marked complete whatever happened above, including a failed cast or a
            // recycled bitmap, so the polling task can always end.
            isLoadingComplete[position] = true;
        }

    }


    /**
     * Walks addedImages with the same packing as drawAddedImages. For [A, null, B] with two views,
     * it checks the flags at 0 and 1. It stops once it reaches the number of views, and it returns
     * true when no image was added.
     */
    public boolean isLoadedAllComponentImages() {
        int pos = 0;
        for (int i = 0; i < addedImages.length && pos < imageViews.size(); i++) {
            if (addedImages[i] != null) {
                if (!isLoadingComplete[pos]) {
                    return false;
                }
                pos++;
            }
        }
        return true;
    }

    /**
     * This reads addedImages by the view index itself. The stored position must match that index
     * before the saved zoom is used; otherwise the default zoom applies. A slot with no entry is
     * only made visible.
     */
    private void onLoadingImageComplete(int position) {
        try {

            TouchImageView imageView = imageViews.get(position);
            imageView.setVisibility(View.VISIBLE);
            ComponentImage componentImage = addedImages[position];
            Log.e(TAG, "onLoadingImageComplete: " + componentImage);
            if (componentImage != null) {
                if (componentImage.getZoomFactor() > 0 && componentImage.getPosition() == position) {
                    // A stored zoom of exactly 1 with a centred pivot (0.5, 0.5) counts as unset
                    // and gets the 1.2 default. Any other stored value is restored as it is.
                    if (componentImage.getZoomFactor() != 1 || componentImage.getPivotX() != 0.5 || componentImage.getPivotY() != 0.5) {
                        imageView.setZoom(componentImage.getZoomFactor(), componentImage.getPivotX(), componentImage.getPivotY());
                    } else resetZoomWith1Point2(imageView);
                } else {
                    resetZoomWith1Point2(imageView);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "onLoadingImageComplete", e);
        }

    }

    /**
     * Zooms to 1.2 and centres the view, so a small margin of the image is cropped on every side.
     */
    private void resetZoomWith1Point2(TouchImageView imageView) {
        imageView.setZoom(1.2f);
        imageView.setScrollPosition(0.5f, 0.5f);
    }

    /**
     * This is the single-view path. FIT_TO_PAGE always resets the zoom. Other types restore a
     * stored zoom; with no stored zoom, they either reset (empty crop rect) or derive the pivot
     * from the crop rect and the page's original size, write it back into the image, and zoom to
     * 1.
     */
    private void onLoadingImageForFirstStitchComplete() {
        try {
            ComponentImage componentImage = addedImages[0];
            if (componentImage != null && getType() != Page.Type.FIT_TO_PAGE) {
                TouchImageView imageView = imageViews.get(0);
                imageView.setVisibility(View.VISIBLE);

                if (componentImage.getZoomFactor() > 0) {
                    imageView.setZoom(componentImage.getZoomFactor(), componentImage.getPivotX(), componentImage.getPivotY());
                } else if (TextUtils.isEmpty(componentImage.getCropRect())) {
                    imageView.resetZoom();
                } else {
                    componentImage.setZoomFactor(1);
                    componentImage.setPivotX(ImageViewUtil.getPivotX(page.getOriginalWidth(), componentImage.getCropRect()));
                    componentImage.setPivotY(ImageViewUtil.getPivotY(page.getOriginalHeight(), componentImage.getCropRect()));
                    imageView.setZoom(componentImage.getZoomFactor(), componentImage.getPivotX(), componentImage.getPivotY());
                }
            } else if (getType() == Page.Type.FIT_TO_PAGE) {
                TouchImageView imageView = imageViews.get(0);
                imageView.resetZoom();
            }

        } catch (Exception e) {
            Log.e(TAG, "onLoadingImageForFirstStitchComplete", e);
        }

    }

    /**
     * A null position list makes onPostExecute handle every view slot.
     */
    protected void runDisplayImageTask() {
        try {
            stopDisplayTask();
            displayImageTask = new DisplayImageTask(null);
            displayImageTask.execute();
        } catch (Exception e) {
            Log.e(TAG, "runDisplayImageTask", e);
        }
    }

    public void setIsSmallPreview(boolean isSmallPreview) {
        this.isSmallPreview = isSmallPreview;
    }

    /**
     * Only stores the position; setYellowBorder is what draws the border.
     */
    public void setYellowBorderFramePosition(int position) {
        applyYellowBorderToPreviewFramePosition = position;
    }

    /**
     * Has an effect only in small preview mode and for an index inside backgroundLayouts.
     */
    public void setYellowBorder(int position) {
        try {
            if (backgroundLayouts != null && backgroundLayouts.size() > position && isSmallPreview) {
                {
                    backgroundLayouts.get(position).setBackgroundResource(R.drawable.bg_yellow_border);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "setYellowBorder", e);

        }
    }


    public class DisplayImageTask extends AsyncTask<Void, Void, Void> {
        /**
         * Polling interval in milliseconds.
         */
        private static final int SLEEP_TIME = 100;
        /**
         * Slots to finish; null means all image views.
         */
        private int[] positionList;

        public DisplayImageTask(int[] positionList) {
            this.positionList = positionList;
        }

        // Polls until every added image has finished loading
        @Override
        protected Void doInBackground(Void... params) {
            // cancel(true) interrupts this thread, so sleep throws, the exception is caught, and
            // the loop ends. A cancelled task then gets no onPostExecute. The flags are read from
            // this background thread while the UI thread writes them.
            try {
                while (true) {
                    Thread.sleep(SLEEP_TIME);
                    if (isLoadedAllComponentImages()) break;
                }
            } catch (Exception e) {
                Log.e(TAG, "doInBackground", e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (imageViews != null) {
                // With several slots, each listed one gets the per-slot zoom rules; a layout with
                // a single view uses the first-stitch rules instead.
                if (imageViews.size() > 1) {
                    if (positionList != null) {
                        for (int i = 0; i < positionList.length; i++) {
                            onLoadingImageComplete(positionList[i]);
                        }
                    } else {
                        for (int i = 0; i < imageViews.size(); i++) {
                            onLoadingImageComplete(i);
                        }
                    }
                } else {
                    onLoadingImageForFirstStitchComplete();
                }
            }

        }
    }

    public void stopDisplayTask() {
        try {
            if (displayImageTask != null)
                displayImageTask.cancel(true);
        } catch (Exception e) {
            Log.e(TAG, "stopDisplayTask", e);
        }
    }

    public abstract String getCropRect();

    /**
     * Truncates the view's float rect to whole pixels and returns null if the view cannot provide
     * a rect.
     */
    protected Rect getCropRectFromImageView(TouchImageView imageView) {
        try {
            RectF rect = imageView.getRect();
            return new Rect((int) rect.left, (int) rect.top, (int) rect.right, (int) rect.bottom);
        } catch (Exception e) {
            Log.e(TAG, "getCropBitmapFromImageView", e);
        }
        return null;
    }

    protected Rect getDestinationSizeAtPosition(int position) {
        return getDestinationSizeAtPosition(position, true);
    }

    /**
     * Maps a slot's frame into a space where the collage content is 2500 units wide. For example,
     * width 900 with 30 px padding on each side leaves 840, so the ratio is 2500 / 840 ≈ 2.976. A
     * frame whose right edge is at 450 in a parent at 0 maps to (450 - 30) * 2.976 = 1250.
     * isIncludeParent adds the parent's offset for frames nested one level inside a row or column.
     */
    protected Rect getDestinationSizeAtPosition(int position, boolean isIncludeParent) {
        try {
            int imageLayoutPaddingLeft = imageLayout.getPaddingLeft();
            int imageLayoutPaddingRight = imageLayout.getPaddingRight();
            int imageLayoutWidth = imageLayout.getWidth() - imageLayoutPaddingLeft - imageLayoutPaddingRight;
            View backgroundLayout = backgroundLayouts.get(position);
            float ratio = 2500f / imageLayoutWidth;

            int left = backgroundLayout.getLeft();
            int top = backgroundLayout.getTop();
            int right = backgroundLayout.getRight();
            int bottom = backgroundLayout.getBottom();
            if (isIncludeParent) {
                View backgroundParentLayout = (View) backgroundLayout.getParent();
                left = left + backgroundParentLayout.getLeft();
                top = top + backgroundParentLayout.getTop();
                right = right + backgroundParentLayout.getLeft();
                bottom = bottom + backgroundParentLayout.getTop();
            }

            // The top edge subtracts the left-hand padding width only because it uses
            // getPaddingTop, so each axis is measured from the content origin.
            left = left - imageLayout.getPaddingLeft();
            top = top - imageLayout.getPaddingTop();
            right = right - imageLayout.getPaddingLeft();
            bottom = bottom - imageLayout.getPaddingTop();
            return new Rect((int) (left * ratio), (int) (top * ratio), (int) (right * ratio), (int) (bottom * ratio));
        } catch (Exception e) {
            Log.e(TAG, "getPositionOfImageView", e);
        }
        return null;
    }

    /**
     * Uses the same scale as getDestinationSizeAtPosition but always adds the parent offset and
     * keeps the padding. The result is therefore measured from the layout's outer edge, not from
     * its content origin.
     */
    protected Rect getTemplateAtPosition(int position) {
        try {
            int imageLayoutPaddingLeft = imageLayout.getPaddingLeft();
            int imageLayoutPaddingRight = imageLayout.getPaddingRight();
            int imageLayoutWidth = imageLayout.getWidth() - imageLayoutPaddingLeft - imageLayoutPaddingRight;
            View backgroundLayout = backgroundLayouts.get(position);
            float ratio = 2500f / imageLayoutWidth;

            int left = backgroundLayout.getLeft();
            int top = backgroundLayout.getTop();
            int right = backgroundLayout.getRight();
            int bottom = backgroundLayout.getBottom();
            View backgroundParentLayout = (View) backgroundLayout.getParent();
            left = left + backgroundParentLayout.getLeft();
            top = top + backgroundParentLayout.getTop();
            right = right + backgroundParentLayout.getLeft();
            bottom = bottom + backgroundParentLayout.getTop();

            return new Rect((int) (left * ratio), (int) (top * ratio), (int) (right * ratio), (int) (bottom * ratio));
        } catch (Exception e) {
            Log.e(TAG, "getPositionOfImageView", e);
        }
        return null;
    }


    /**
     * Applies the stored isEnable flag to every image view and frame; it runs from onCreateView.
     */
    protected void setEnable() {
        if (imageViews != null && imageViews.size() > 0) {
            for (TouchImageView imageView : imageViews) {
                imageView.setEnabled(isEnable);
            }
        }
        if (backgroundLayouts != null && backgroundLayouts.size() > 0) {
            for (RelativeLayout backgroundLayout : backgroundLayouts) {
                backgroundLayout.setEnabled(isEnable);
            }
        }
    }

    /**
     * Only stores the flag, which reaches the views the next time setEnable() runs.
     */
    public void setEnable(boolean enable) {
        this.isEnable = enable;
    }

    /**
     * The tap-to-add prompts are hidden in small preview mode and shown otherwise.
     */
    private void setTextViewsOfPreviewFrame() {
        if (tapToAddPhotoTextViews != null && tapToAddPhotoTextViews.size() > 0) {
            int visibility = isSmallPreview ? View.GONE : View.VISIBLE;
            for (TextView textView : tapToAddPhotoTextViews) {
                textView.setVisibility(visibility);
            }
        }

    }

    /**
     * Copies the list into addedImages starting at index 0. Entries past the list's end keep their
     * old values, and a list longer than nine throws.
     */
    public void addComponentImages(List<ComponentImage> componentImageList) {
        if (componentImageList != null && componentImageList.size() > 0) {
            for (int i = 0; i < componentImageList.size(); i++) {

                ComponentImage componentImage = componentImageList.get(i);
                addedImages[i] = componentImage;
            }
        }
    }

    /**
     * Reports a change when either page is flagged as editing, when the type differs, or when the
     * image count, a link or a crop rect differs pair by pair. Images are compared in order. It
     * returns false when there is no page or no stored copy.
     */
    public boolean isEdited() {
        PageBusiness pageBusiness = (PageBusiness) ServiceRegistry.getService(PageBusiness.TAG);
        ComponentImageBusiness componentImageBusiness = (ComponentImageBusiness) ServiceRegistry.getService(ComponentImageBusiness.TAG);
        if (page == null) return false;
        Page oldPage = pageBusiness.getPageById(page.getId());
        if (oldPage == null) return false;
        if (oldPage.isEditing() || page.isEditing()) return true;
        if (oldPage.getType() != page.getType()) return true;

        List<ComponentImage> newImages = new ArrayList<>();
        for (ComponentImage componentImage : addedImages) {
            if (componentImage != null)
                newImages.add(componentImage);
        }
        List<ComponentImage> oldImages = componentImageBusiness.getComponentImagesOfPage(oldPage);

        if (oldImages == null) return true;
        if (newImages.size() != oldImages.size()) return true;
        int size = newImages.size();
        for (int i = 0; i < size; i++) {
            ComponentImage newComponentImage = newImages.get(i);
            ComponentImage oldComponentImage = oldImages.get(i);
            // A new image with an empty link or crop rect ends the check with false, and the pairs
            // after it are not compared.
            if (TextUtils.isEmpty(newComponentImage.getDisplayImageLink())) return false;
            if (TextUtils.isEmpty(newComponentImage.getCropRect())) return false;
            if (!newComponentImage.getDisplayImageLink().equals(oldComponentImage.getDisplayImageLink()))
                return true;
            if (!newComponentImage.getCropRect().equals(oldComponentImage.getCropRect()))
                return true;
        }
        return false;
    }

    public abstract Page.Type getType();

    /**
     * Returns the flag held by the parent fragment.
     */
    public boolean isOtherCollage() {
        return isOtherCollage;
    }
}
