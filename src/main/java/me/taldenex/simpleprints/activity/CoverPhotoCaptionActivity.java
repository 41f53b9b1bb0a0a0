/*
 * Lets the user style a caption over a book's cover page. When the user confirms, it draws that
 * caption into a transparent overlay bitmap and hands it to an upload task before the screen
 * closes. onCreate loads the book named by the "book_pk" extra, takes its page at order 1 as the
 * cover, and adds four fragments: the cover image with its editable caption, font color, font size
 * and font list. While the activity is resumed it is registered on the app bus, so color, size and
 * font events reach the handlers here, and each of them marks the cover page as being edited. The
 * right nav button reads that editing flag to choose between closing, saving an empty overlay, or
 * saving caption metadata plus a drawn overlay.
 */
package me.taldenex.simpleprints.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnTouch;

import com.squareup.otto.Subscribe;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.TwoButtonNavBarActivity;
import me.taldenex.simpleprints.bus.SimplePrintsBus;
import me.taldenex.simpleprints.bus.data.FontChangedData;
import me.taldenex.simpleprints.bus.data.FontColorChangedData;
import me.taldenex.simpleprints.bus.data.FontSizeChangedData;
import me.taldenex.simpleprints.business.BookBusiness;
import me.taldenex.simpleprints.business.CoverPhotoBusiness;
import me.taldenex.simpleprints.business.FacebookEventsBusiness;
import me.taldenex.simpleprints.business.PageBusiness;
import me.taldenex.simpleprints.business.PageStyleBusiness;
import me.taldenex.simpleprints.data.repository.AnalyticsRepository;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.fragment.coverPhotoCaption.CoverPhotoCaptionFontColorFragment;
import me.taldenex.simpleprints.fragment.coverPhotoCaption.CoverPhotoCaptionFontSizeFragment;
import me.taldenex.simpleprints.fragment.coverPhotoCaption.CoverPhotoCaptionFontsFragment;
import me.taldenex.simpleprints.fragment.coverPhotoCaption.CoverPhotoCaptionImageFragment;
import me.taldenex.simpleprints.injection.Injection;
import me.taldenex.simpleprints.listener.OnCompleteOverlayUploadListener;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.task.UploadOverlayToS3Task;
import me.taldenex.simpleprints.util.ApplicationUtil;
import me.taldenex.simpleprints.util.ImageUtil;
import me.taldenex.simpleprints.util.KeyboardUtil;
import me.taldenex.simpleprints.util.ResourceUtil;
import me.taldenex.simpleprints.util.TextViewUtil;

import org.json.JSONObject;

public class CoverPhotoCaptionActivity extends TwoButtonNavBarActivity {
    private static final String TAG = CoverPhotoCaptionActivity.class.getSimpleName();

    /**
     * Holds the caption's text, color, pixel size, x/y and typeface file as built by
     * makeCustomCover. It must be set before createAndUploadOverlayToS3 passes it to the upload
     * task.
     */
    private JSONObject coverTextMetaData;
    /**
     * Holds the most recently drawn caption overlay; each save replaces it.
     */
    private Bitmap overlay;

    private CoverPhotoCaptionImageFragment imageFragment;
    private CoverPhotoCaptionFontColorFragment fontColorFragment;
    private CoverPhotoCaptionFontSizeFragment fontSizeFragment;
    private CoverPhotoCaptionFontsFragment fontsFragment;

    private AnalyticsRepository analyticsRepository;

    private BookBusiness bookBusiness;
    private Book book;
    private FacebookEventsBusiness facebookEventsBusiness;
    private PageBusiness pageBusiness;
    private PageStyleBusiness pageStyleBusiness;
    private CoverPhotoBusiness coverPhotoBusiness;
    private Page coverPage;

    /**
     * Order of the page that this screen treats as the book's cover.
     */
    private static final int COVER_POST_ORDER = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // initData must run before drawComponentViews, because the image fragment is built from
        // coverPage, which initData loads.
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.activity_cover_photo_caption);
        ButterKnife.bind(this);

        initData();
        drawComponentViews();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The activity is registered only between onResume and onPause, so font, size and color
        // events posted while it is paused do not reach it.
        SimplePrintsBus.getBus().register(this);

        // Runs on every resume, so the caption field matches whether the cover currently has a
        // text overlay.
        getCaptionOfCoverToDraw();
    }

    @Override
    public void onPause() {
        super.onPause();
        SimplePrintsBus.getBus().unregister(this);
    }

    @Override
    protected void onRightButtonClick() {
        // The achieved-level event is sent on every tap, whether or not anything was changed.
        facebookEventsBusiness.sendAchievedLevelEvent("ADDED_COVER_TEXT",
                super.getString(R.string.fb_event_added_cover_text));

        // initData clears isEditing and the style handlers below set it, so a cover with no style
        // change in this session is closed without saving.
        if (coverPage.isEditing()) {
            makeCustomCover();
        } else {
            finishAndReturn();
        }
    }

    @OnTouch(R.id.cover_photo_caption_layout)
    protected boolean onCoverEditorLayoutTouch(View v) {
        // Tapping outside the caption hides the cursor and keyboard. The hint comes back only when
        // the cover's stored caption is empty.
        if (TextUtils.isEmpty(coverPage.getCaption())) {
            imageFragment.setCaptionHint(true);
        }
        imageFragment.getCoverCaption().setCursorVisible(false);
        KeyboardUtil.showOrHideKeyboard(CoverPhotoCaptionActivity.this,
                false, v);

        // Returning true consumes the touch, so it is not passed on to other listeners.
        return true;
    }

    @Subscribe
    public void onFontColorChanged(FontColorChangedData fontColorChangedData) {
        int fontColor = fontColorChangedData.getColor();

        coverPage.setIsEditing(true);
        // The event's color value is passed through ResourceUtil.getColor before it is applied to
        // the caption text.
        imageFragment.setCoverCaptionTextColor(ResourceUtil.getColor(CoverPhotoCaptionActivity.this, fontColor));
    }

    @Subscribe
    public void onFontSizeChanged(FontSizeChangedData fontSizeChangedData) {
        boolean isIncrease = fontSizeChangedData.isIncreasing();

        coverPage.setIsEditing(true);
        // The caption size is read in pixels and converted to sp, so the 6 sp step and the sp
        // minimum use one unit. For example, at 30 sp with a 24 sp minimum, a decrease gives 24,
        // which is applied; a second decrease gives 18, which is below the minimum and is dropped.
        float fontSize = ImageUtil.getScaledPixelFromPixel(CoverPhotoCaptionActivity.this,
                imageFragment.getCoverCaption().getTextSize());

        fontSize = isIncrease ? fontSize + 6.0F : fontSize - 6.0F;

        float minFontSize = coverPhotoBusiness.getMinFontSizeInSp(imageFragment.getTypefaceFile());

        // A step below the font's minimum is ignored, so the size never drops under it. Increases
        // have no upper limit here.
        if (fontSize >= minFontSize) {
            imageFragment.setupCoverCaptionTextSize(fontSize);
        }

        // The scale-down button is updated with the attempted size even when that size was
        // rejected, so it sees when the minimum has been reached.
        fontSizeFragment.setupScaleDownButton(fontSize, minFontSize);
    }

    @Subscribe
    public void onFontChanged(FontChangedData fontChangedData) {
        String typefaceName = fontChangedData.getFontName();

        coverPage.setIsEditing(true);
        imageFragment.setCoverCaptionFont(typefaceName, true);
        // This uses the setupScaleDownButton overload that takes the raw pixel text size and the
        // font name, not the sp size and minimum used in onFontSizeChanged.
        fontSizeFragment.setupScaleDownButton(imageFragment.getCoverCaption().getTextSize(), typefaceName);
        fontsFragment.selectFont(typefaceName);
    }

    private void initData() {
        bookBusiness = (BookBusiness) ServiceRegistry.getService(BookBusiness.TAG);
        facebookEventsBusiness = (FacebookEventsBusiness) ServiceRegistry.getService(FacebookEventsBusiness.TAG);
        pageBusiness = (PageBusiness) ServiceRegistry.getService(PageBusiness.TAG);
        pageStyleBusiness = (PageStyleBusiness) ServiceRegistry.getService(PageStyleBusiness.TAG);
        coverPhotoBusiness = (CoverPhotoBusiness) ServiceRegistry.getService(CoverPhotoBusiness.TAG);
        analyticsRepository = Injection.provideAnalyticsRepository(super.getApplicationContext());

        // A missing extra falls back to pk 0, and that value is passed to getBookByPk unchanged.
        long pk = super.getIntent().getLongExtra("book_pk", 0L);
        book = bookBusiness.getBookByPk(pk);
        // The book is flagged as having seen the custom-text screen as soon as it opens, before
        // any save.
        bookBusiness.updateBookWithHasSeenCustomText(book, true);
        coverPage = book.getPageByOrder(COVER_POST_ORDER);
        // Cleared on entry so that only a style change made in this session triggers a save.
        coverPage.setIsEditing(false);
    }

    private void drawComponentViews() {
        setTitleOfActionBar(super.getString(R.string.custom_cover_text));

        setupFragments();
    }

    private void setupFragments() {
        setupImageFragment();
        setupFontColorFragment();
        setupFontSizeFragment();
        setupFontsFragment();
    }

    /**
     * Each fragment field is assigned before its transaction is committed, so the bus handlers and
     * getCaptionOfCoverToDraw always reference the current instance.
     */
    private void setupImageFragment() {
        imageFragment = CoverPhotoCaptionImageFragment.getInstance(coverPage);

        super.getSupportFragmentManager().beginTransaction()
                .replace(R.id.cover_photo_caption_image_container,
                        imageFragment, CoverPhotoCaptionImageFragment.TAG)
                .commitAllowingStateLoss();
    }

    private void setupFontColorFragment() {
        fontColorFragment = CoverPhotoCaptionFontColorFragment.getInstance();

        super.getSupportFragmentManager().beginTransaction()
                .replace(R.id.cover_photo_caption_font_color_container,
                        fontColorFragment, CoverPhotoCaptionFontColorFragment.TAG)
                .commitAllowingStateLoss();
    }

    private void setupFontSizeFragment() {
        fontSizeFragment = CoverPhotoCaptionFontSizeFragment.getInstance();

        super.getSupportFragmentManager().beginTransaction()
                .replace(R.id.cover_photo_caption_font_size_container,
                        fontSizeFragment, CoverPhotoCaptionFontSizeFragment.TAG)
                .commitAllowingStateLoss();
    }

    private void setupFontsFragment() {
        fontsFragment = CoverPhotoCaptionFontsFragment.getInstance();

        super.getSupportFragmentManager().beginTransaction()
                .replace(R.id.cover_photo_caption_fonts_container,
                        fontsFragment, CoverPhotoCaptionFontsFragment.TAG)
                .commitAllowingStateLoss();
    }

    /**
     * Shows either an empty caption field or one drawn from the cover's existing text overlay. In
     * the second case it also selects the overlay's typeface in the font list. Any exception is
     * logged and swallowed, which leaves the caption area as it was.
     */
    private void getCaptionOfCoverToDraw() {
        try {
            boolean isCustomCaptionExist = pageStyleBusiness.isTextOverlayPresent(coverPage);

            if (!isCustomCaptionExist) {
                imageFragment.drawEmptyCaptionEditText();
            } else {
                imageFragment.drawCustomCaptionEditText();
                String typefaceName = imageFragment.getTypefaceFile();
                fontsFragment.selectFont(typefaceName);
            }
        } catch (Exception e) {
            Log.e(TAG, "getCaptionOfCoverToDraw", e);
        }
    }

    private void makeCustomCover() {
        String caption = imageFragment.getCoverCaption().getText().toString();

        // An empty caption stores only the editing flag and recalculates the page overlay with
        // null, then closes without drawing or uploading anything.
        if(TextUtils.isEmpty(caption)){
            pageBusiness.updateIsEditing(coverPage.getId(), coverPage.isEditing());
            pageStyleBusiness.calculatePageOverlay(coverPage, null);
            finishAndReturn();
            return;
        }

        TextView coverCaption = imageFragment.getCoverCaption();
        // The metadata records the caption text, current color, pixel text size, the view's x/y
        // and the typeface file, all read from the live TextView before the overlay is drawn.
        coverTextMetaData = coverPhotoBusiness.getCaptionMetaDataJson(
                caption,
                coverCaption.getCurrentTextColor(),
                coverCaption.getTextSize(),
                coverCaption.getX(),
                coverCaption.getY(),
                imageFragment.getTypefaceFile()
        );

        createAndUploadOverlayToS3();
    }

    /**
     * Draws the caption onto a 2000 x 2000 transparent bitmap and starts its upload. scale is the
     * bitmap width divided by the photo's displayed width; for example, a photo shown 1000 px wide
     * gives a scale of 2.0. That scale is passed to drawTextToBitmap together with the caption's
     * pixel offset and size.
     */
    private void createAndUploadOverlayToS3() {
        TextView coverCaption = imageFragment.getCoverCaption();
        int color = coverCaption.getCurrentTextColor();
        // The shadow color is derived from the caption's text color rather than chosen separately.
        int shadowColor = coverPhotoBusiness.getShadowColor(color);
        float textSize = coverCaption.getTextSize();
        int[] coverCaptionTopLeftPoint = coverPhotoBusiness.getTopLeftPointOfView(coverCaption);
        ImageView coverPhoto = imageFragment.getCoverPhoto();
        int[] coverPhotoTopLeftPoint = coverPhotoBusiness.getTopLeftPointOfView(coverPhoto);
        // The position is taken relative to the photo's top-left corner, not the screen. A
        // negative value means the caption starts left of or above the photo.
        int xCoordinate = coverCaptionTopLeftPoint[0] - coverPhotoTopLeftPoint[0];
        int yCoordinate = coverCaptionTopLeftPoint[1] - coverPhotoTopLeftPoint[1];
        Bitmap transparentBackground = getTransparentBackground();

        float scale = (float) transparentBackground.getWidth() / coverPhoto.getWidth();

        overlay = ImageUtil.drawTextToBitmap(TextViewUtil.getLines(coverCaption),
                transparentBackground,
                scale,
                xCoordinate,
                yCoordinate,
                color,
                textSize,
                coverCaption.getTypeface(),
                coverCaption.getBaseline(),
                2.0f,
                0.0f,
                5.0f,
                shadowColor,
                true);

        // The activity closes only from the task's completion callback, so finishAndReturn runs
        // after the upload task has finished its work with the overlay and metadata.
        UploadOverlayToS3Task uploadOverlayToS3Task = new UploadOverlayToS3Task(CoverPhotoCaptionActivity.this,
                coverPage,
                coverTextMetaData,
                overlay,
                new OnCompleteOverlayUploadListener() {
                    @Override
                    public void finishAndReturnToActivity() {
                        finishAndReturn();
                    }
                });

        uploadOverlayToS3Task.execute();
    }

    private void finishAndReturn() {
        // Every close path logs the save-caption analytics event, including the path where nothing
        // was edited.
        analyticsRepository.addEventToBatch(R.string.event_save_caption, book.getPk());

        // The result is set before onBackPressed, so the caller receives RESULT_OK when this
        // activity finishes.
        setResult(RESULT_OK, new Intent());
        onBackPressed();
    }

    /**
     * Decodes the empty drawable sampled to the screen width in both dimensions, then rescales it
     * to a fixed 2000 x 2000. The overlay's pixel size therefore does not depend on the device.
     */
    private Bitmap getTransparentBackground() {
        Bitmap emptyBitmap = ImageUtil.decodeSampledBitmapFromResource(super.getResources(),
                R.drawable.empty, ApplicationUtil.getWidthOfScreen(this), ApplicationUtil.getWidthOfScreen(this));
        emptyBitmap = Bitmap.createScaledBitmap(emptyBitmap, 2000, 2000, true);

        return emptyBitmap;
    }
}
