package me.taldenex.simpleprints.fragment.coverPhotoCaption;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnTouch;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipeline;
import com.facebook.imagepipeline.image.CloseableBitmap;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;

import java.util.Map;

import me.taldenex.simpleprints.Config;
import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.BaseActivity;
import me.taldenex.simpleprints.business.CoverPhotoBusiness;
import me.taldenex.simpleprints.business.PageStyleBusiness;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.database.table.PageStyle;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.ImageUtil;
import me.taldenex.simpleprints.util.KeyboardUtil;
import me.taldenex.simpleprints.util.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the cover photo with a caption that can be dragged vertically and edited. Font, size and
 * colour changes are applied through the public setters.
 */
public class CoverPhotoCaptionImageFragment extends Fragment {

    public static final String TAG = "CoverPhotoCaptionImageFragment";

    @BindView(R.id.fragment_cover_photo_caption_image_layout)
    protected RelativeLayout coverLayout;

    @BindView(R.id.fragment_cover_photo_caption_image_photo)
    protected ImageView coverPhoto;

    @BindView(R.id.fragment_cover_photo_caption_image_caption)
    protected EditText coverCaption;

    // entity
    private Page coverPage;

    /**
     * This is the asset path of the caption's current font. It must be set before
     * setCoverCaptionFont is called with isSetTextSize true, because that call switches on it.
     */
    private String typefaceFile;

    /**
     * This is the caption's vertical position set by dragging. It is only
     * changed when a move keeps the caption inside the layout.
     */
    private float posY;

    private float lastTouchX;
    private float lastTouchY;

    // Flag to distinguish between a simple click and dragging the caption
    private boolean isDraggingCaption;

    // Whether the cover image load has already been retried once after a failure
    private boolean isCoverImageRetried;

    // Business services
    private CoverPhotoBusiness coverPhotoBusiness = (CoverPhotoBusiness) ServiceRegistry.getService(CoverPhotoBusiness.TAG);
    private PageStyleBusiness pageStyleBusiness = (PageStyleBusiness) ServiceRegistry.getService(PageStyleBusiness.TAG);

    // Instance of this class (singleton)
    private static CoverPhotoCaptionImageFragment instance;

    /**
     * Get instance of this class
     *
     * @param coverPage
     * @return instance
     */
    public static CoverPhotoCaptionImageFragment getInstance(Page coverPage) {
        // Every call returns the same fragment and replaces its coverPage, so all callers share
        // one caption state.
        if (instance == null) {
            instance = new CoverPhotoCaptionImageFragment();
        }

        instance.coverPage = coverPage;

        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // inflate view
        View view = inflater.inflate(R.layout.fragment_cover_photo_caption_image, container, false);

        // butter knife bind
        ButterKnife.bind(this, view);

        // draw component views
        this.drawComponentViews();

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Drag and show keyboard event
     *
     * @param v     caption view
     * @param event
     * @return boolean
     */
    @OnTouch(R.id.fragment_cover_photo_caption_image_caption)
    protected boolean onCoverCaptionTouch(View v, MotionEvent event) {
        // convert screen coordinates to text offsets to set the selection
        v.requestFocus();
        // Selection and editing state are updated on every touch event before the pointer check,
        // including multi-finger ones.
        coverPage.setIsEditing(true);
        int offset = coverCaption.getOffsetForPosition(event.getX(), event.getY());
        coverCaption.setSelection(offset);

        // check one finger event
        if (event.getPointerCount() != 1) {
            // Multi-finger events are not consumed, so the touch is not treated as a drag.
            return false;
        }

        // drag caption event
        this.dragCoverCaption(v, event);

        // Consuming single-finger events keeps the EditText's own touch handling from running. The
        // keyboard and cursor are then managed in dragCoverCaption.
        return true;
    }

    /**
     * Draw component views
     */
    private void drawComponentViews() {
        isCoverImageRetried = false;
        this.drawCoverImage();
        coverCaption.setCursorVisible(false);
    }

    /**
     * Draw cover image
     */
    private void drawCoverImage() {
        // cover photo URL
        final String displayedUrl = coverPage.getCropURL();

        // set cover photo image
        if (!TextUtils.isEmpty(displayedUrl)) {
            // A null or empty crop URL loads nothing and leaves the current image and scale type
            // unchanged.
            Uri uri = Uri.parse(displayedUrl);

            // get bitmap from uri
            getBitmapToDraw(uri, new BaseDataSubscriber() {
                @Override
                protected void onNewResultImpl(DataSource dataSource) {
                    // only draw once the final result is available
                    if (!dataSource.isFinished()) {
                        return;
                    }

                    // draw bitmap to cover photo
                    drawBitmapToCoverPhoto(displayedUrl, dataSource);
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    // On the first failure the whole load is requested again with the same URL.
                    final Throwable t = dataSource.getFailureCause();
                    Log.e(TAG, "getBaseDataSubscriber", t);

                    // draw cover image again
                    if (!isCoverImageRetried) {
                        isCoverImageRetried = true;
                        drawCoverImage();
                    }
                }
            });

            coverPhoto.setScaleType(ImageView.ScaleType.CENTER_CROP);
        }
    }

    /**
     * Get bitmap from url
     *
     * @param uri    url
     * @param subscriber
     */
    private void getBitmapToDraw(final Uri uri, DataSubscriber subscriber) {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        ImageRequestBuilder requestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
        // Local thumbnail previews can arrive as intermediate results; onNewResultImpl skips them
        // until the data source is finished.
        requestBuilder.setLocalThumbnailPreviewsEnabled(true);
        ImageRequest request = requestBuilder.build();

        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(request, this);
        // Results are delivered on the UI thread, so the subscriber callbacks may touch views
        // directly.
        dataSource.subscribe(subscriber, UiThreadImmediateExecutorService.getInstance());
    }

    /**
     * Draw bitmap to cover photo
     *
     * @param displayedUrl
     * @param dataSource
     */
    private void drawBitmapToCoverPhoto(String displayedUrl, DataSource dataSource) {
        // The result reference belongs to this method and must be closed. Both it and the clone
        // are closed in finally, even if drawing throws.
        CloseableReference<CloseableImage> imageReference = (CloseableReference<CloseableImage>) dataSource.getResult();
        if (imageReference != null) {
            final CloseableReference<CloseableImage> closableRef = imageReference.clone();

            try {
                CloseableImage closeableImage = closableRef.get();
                // A non-bitmap image would fail this cast; the catch below only logs it.
                Bitmap imageResult = ((CloseableBitmap) closeableImage).getUnderlyingBitmap();
                if (imageResult != null && !imageResult.isRecycled()) {
                    int rotationDegree = 0;
                    // Orientation is applied only when the displayed URL is the local file. Other
                    // URLs are drawn as decoded, with no rotation.
                    if (displayedUrl.equals(coverPage.getLocalUrl())) {
                        rotationDegree = coverPage.getLocalOrientation();
                    }

                    // rotate if necessary
                    if (rotationDegree != 0) {
                        imageResult = ImageUtil.rotateBitmap(imageResult, rotationDegree);
                    }

                    // draw bitmap to cover photo
                    coverPhoto.setImageBitmap(imageResult);
                }
            } catch (Exception ex) {
                Log.e(TAG, "drawBitmapToCoverPhoto", ex);
            } finally {
                CloseableReference.closeSafely(imageReference);
                CloseableReference.closeSafely(closableRef);
            }
        }
    }

    /**
     * Draw the default hint caption edit text
     */
    public void drawEmptyCaptionEditText() {
        // Caption hint
        this.setCaptionHint(true);

        // Caption font
        typefaceFile = "fonts/Lato.ttf";
        // typefaceFile was set to Lato just above, so the size is rescaled using the Lato-to-Lato
        // scale and then clamped to the Lato minimum.
        this.setCoverCaptionFont("fonts/Lato.ttf", true);

        // Caption text color
        this.setCoverCaptionTextColor(ResourceUtil.getColor(getActivity(), R.color.white));

        // reset dragging flag
        isDraggingCaption = false;
    }

    /**
     * Draw existing custom caption edit text
     */
    public void drawCustomCaptionEditText() {
        // Caption hint
        this.setCaptionHint(false);

        try {
            // A missing or non-numeric key in the overlay JSON throws JSONException. The caption
            // then falls back to the default look and an error dialog is shown.
            PageStyle pageStyle = pageStyleBusiness.getPageStyleByPageId(coverPage.getId());
            JSONObject overlayJson = pageStyleBusiness.getTextOverlayMetadata(pageStyle);

            // caption text
            coverCaption.setText(overlayJson.getString("text"));

            // caption text color
            this.setCoverCaptionTextColor(overlayJson.getInt("textColor"));

            // caption X/Y
            coverCaption.setX((float) overlayJson.getDouble("textPositionX"));
            coverCaption.setY((float) overlayJson.getDouble("textPositionY"));

            // caption font size
            float dpTextSize = (float) overlayJson.getDouble("textSize");
            float pxTextSize = ImageUtil.getScaledPixelFromPixel(getActivity(), dpTextSize);
            coverCaption.setTextSize(pxTextSize);

            // caption font
            typefaceFile = overlayJson.getString("typefaceFile");
            // Passing false keeps the text size restored from the JSON instead of rescaling it for
            // the font.
            this.setCoverCaptionFont(overlayJson.getString("typefaceFile"), false);

            // reset dragging flag
            isDraggingCaption = false;
        } catch (JSONException ex) {
            Log.e(TAG, "drawCustomCaptionEditText", ex);

            // show error and draw default caption edit text
            this.showIncompatibleMessageAndDefaultEditText();
        }
    }

    /**
     * Show error message and draw default caption edit text
     */
    private void showIncompatibleMessageAndDefaultEditText() {
        // show error message
        ((BaseActivity) getActivity()).showErrorDialog(getString(R.string.incompatible_cover), getString(R.string.incompatible_cover_error));

        // caption hint
        this.setCaptionHint(true);

        // draw default caption edit text
        this.drawEmptyCaptionEditText();
    }

    /**
     * Default caption and its hint option
     *
     * @param isCreate true to show the caption hint
     */
    public void setCaptionHint(boolean isCreate) {
        // When isCreate is false the hint becomes empty; the hint colour is set in both cases.
        String hintText = isCreate ? getResources().getString(R.string.cover_caption_hint) : "";
        coverCaption.setHint(hintText);
        coverCaption.setHintTextColor(ResourceUtil.getColor(getActivity(), R.color.gray500));
    }

    /**
     * Caption text color
     *
     * @param textColor text color
     */
    public void setCoverCaptionTextColor(int textColor) {
        coverCaption.setTextColor(textColor);

        // for white text, set black shadow so that that the text is still readable with white background
        // for gray text, set white shadow so that the text is still readable with dark background image
        if (textColor == ResourceUtil.getColor(getActivity(), R.color.white)) {
            coverCaption.setShadowLayer(2, 0, 5, ResourceUtil.getColor(getActivity(), R.color.black));
        } else {
            coverCaption.setShadowLayer(2, 0, 5, ResourceUtil.getColor(getActivity(), R.color.white));
        }
    }

    /**
     * Drag the caption vertically inside the cover layout
     *
     * @param v     caption view
     * @param event
     */
    private void dragCoverCaption(View v, MotionEvent event) {
        int action = event.getAction();
        float currentX;
        float currentY;

        // Masking strips the pointer-index bits, so ACTION_POINTER_* events fall through to no
        // case.
        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // reset isDraggingCaption
                isDraggingCaption = false;

                // draw caption hint based on whether the caption text is empty
                this.setCaptionHint(TextUtils.isEmpty(coverCaption.getText()));

                // Remember where we started (for dragging)
                currentX = event.getRawX();
                currentY = event.getRawY();
                lastTouchX = currentX;
                lastTouchY = currentY;

                break;
            case MotionEvent.ACTION_MOVE:
                // Only vertical travel past SCROLL_THRESHOLD turns a touch into a drag. Once set,
                // the flag stays true until the next ACTION_DOWN.
                if (!isDraggingCaption && Math.abs(lastTouchY - event.getRawY()) > Config.coverText.SCROLL_THRESHOLD) {
                    isDraggingCaption = true;
                    coverCaption.setCursorVisible(false);
                }

                // hide keyboard and allow drag caption
                KeyboardUtil.showOrHideKeyboard(getActivity(), false, coverCaption);

                currentX = event.getRawX();
                currentY = event.getRawY();

                // dy is measured from the last accepted position. Moves rejected by the bounds
                // check therefore add up until a move is accepted.
                float dy = currentY - lastTouchY;

                Rect parent = new Rect(0, 0, coverLayout.getWidth(), coverLayout.getHeight());
                final int top = (int) (v.getY() + dy);
                final int bottom = top + v.getHeight();

                // the point (top, bottom) is checked against the layout bounds
                if (parent.contains(top, bottom)) {
                    posY = v.getY() + dy;

                    // move the view
                    v.setY(posY);

                    // prepare last latestY
                    lastTouchX = currentX;
                    lastTouchY = currentY;
                }

                break;
            case MotionEvent.ACTION_UP:
                // A tap without dragging shows the cursor and keyboard; a drag hides both.
                coverCaption.setCursorVisible(!isDraggingCaption);

                // remove the caption hint if the user tapped without dragging
                if (!isDraggingCaption) {
                    this.setCaptionHint(false);
                }

                // if the system is dragging caption, disable keyboard
                KeyboardUtil.showOrHideKeyboard(getActivity(), !isDraggingCaption, coverCaption);
                break;
        }
    }

    // handle cover caption font change and its font size
    private float getNewFontSizeInSp(String currentTypeFaceFile, String newTypeFaceFile) {
        // set new font size
        float currentFontSizeInSp = ImageUtil.getScaledPixelFromPixel(getActivity(), coverCaption.getTextSize());

        // The current font picks which scale table to use. An unknown current font returns the
        // size unchanged, with no minimum applied.
        switch (currentTypeFaceFile) {
            case "fonts/Lato.ttf":
            case "fonts/DancingScriptBold.ttf":
            case "fonts/ZillaSlabBold.ttf":
                currentFontSizeInSp = this.getScaledFontSize(Config.coverText.LATO_NEXT_SCALE, newTypeFaceFile, currentFontSizeInSp);
                break;
            case "fonts/HelloBeautiful.otf":
                currentFontSizeInSp = this.getScaledFontSize(Config.coverText.HELLO_BEAUTIFUL_SCALE, newTypeFaceFile, currentFontSizeInSp);
                break;
            case "fonts/RockSalt.ttf":
                currentFontSizeInSp = this.getScaledFontSize(Config.coverText.ROCK_SALT_SCALE, newTypeFaceFile, currentFontSizeInSp);
                break;
            default:
                break;
        }

        return currentFontSizeInSp;
    }

    /**
     * Get scaled font size for cover caption dynamic resizing
     * @param scaleMap
     * @param newTypeFaceFile
     * @param currentFontSizeInSp
     * @return
     */
    private float getScaledFontSize(Map<String, Float> scaleMap, String newTypeFaceFile, float currentFontSizeInSp) {
        // get min font size
        float newFontSizeInSp;
        // This is the floor for the new font. For example, 20 sp × 1.5 gives 30 sp, while 20 sp ×
        // 0.8 gives 16 sp and is raised to a minimum of 24 sp.
        float minFontSizeInSp = coverPhotoBusiness.getMinFontSizeInSp(newTypeFaceFile);

        // get scale object
        Float fontScale = 1.0f;
        switch (newTypeFaceFile) {
            case "fonts/Lato.ttf":
            case "fonts/DancingScriptBold.ttf":
            case "fonts/ZillaSlabBold.ttf":
                // Lato, Dancing Script and Zilla Slab share the Lato entry of the scale table.
                fontScale = scaleMap.get("fonts/Lato.ttf");
                break;
            case "fonts/HelloBeautiful.otf":
                fontScale = scaleMap.get("fonts/HelloBeautiful.otf");
                break;
            case "fonts/RockSalt.ttf":
                fontScale = scaleMap.get("fonts/RockSalt.ttf");
                break;
            default:
                // An unknown new font keeps the size unscaled, but it is still clamped to the
                // minimum.
                fontScale = 1.0f;
                break;
        }

        // calculate new font size in sp
        if (fontScale != null) {
            newFontSizeInSp = currentFontSizeInSp * fontScale;
        } else {
            // If the table has no entry for the font, the size is left unscaled.
            newFontSizeInSp = currentFontSizeInSp;
        }

        // check the new font size is bigger than minimum
        if (newFontSizeInSp < minFontSizeInSp) {
            newFontSizeInSp = minFontSizeInSp;
        }

        return newFontSizeInSp;
    }

    /**
     * Caption font
     *
     * @param newTypefaceFile typeface file
     */
    public void setCoverCaptionFont(String newTypefaceFile, boolean isSetTextSize) {
        if (isSetTextSize) {
            // set new font size
            float newFontSizeInSp = this.getNewFontSizeInSp(typefaceFile, newTypefaceFile);
            coverCaption.setTextSize(newFontSizeInSp);
        }

        // set new font
        typefaceFile = newTypefaceFile;
        // The path is resolved against the app's assets; a missing asset file makes
        // createFromAsset throw.
        Typeface typeFace = Typeface.createFromAsset(getActivity().getAssets(), typefaceFile);
        coverCaption.setTypeface(typeFace);
    }

    /**
     * Getter for cover photo image
     *
     * @return cover image view
     */
    public ImageView getCoverPhoto() {
        return coverPhoto;
    }

    /**
     * Getter for cover caption edit text
     *
     * @return cover caption edit text view
     */
    public EditText getCoverCaption() {
        return coverCaption;
    }

    /**
     * Setup cover caption edit text size in sp
     *
     * @param textSizeInSp text size in sp
     */
    public void setupCoverCaptionTextSize(float textSizeInSp) {
        this.coverCaption.setTextSize(textSizeInSp);
    }

    /**
     * Getter
     * Get typeface file
     *
     * @return typeface file
     */
    public String getTypefaceFile() {
        return typefaceFile;
    }
}
