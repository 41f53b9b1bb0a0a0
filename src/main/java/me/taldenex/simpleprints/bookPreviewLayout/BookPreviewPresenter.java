/*
 * Drives a page-turning preview of a book: it loads the book with its pages from the repository,
 * fetches page thumbnails and the dedication image through the Fresco image pipeline, and hands
 * the decoded bitmaps to CurlPage textures before asking the view to render again. setBook must
 * run before start, because start reads the book's key. start shows a loading dialog and downloads
 * the dedication image. When that download finishes or fails, InitPagesOfBookPreviewTask reloads
 * the book, prefetches every page and builds the fixed bitmaps, then issues a fetch for each sheet
 * and tells the view to draw the book. The book, innerPagesCount and dedicationTempFile are shared
 * state that several methods rewrite.
 */
package me.taldenex.simpleprints.bookPreviewLayout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.util.Log;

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

import java.io.File;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.data.repository.AnalyticsRepository;
import me.taldenex.simpleprints.data.repository.BooksRepository;
import me.taldenex.simpleprints.data.repository.PagesRepository;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.util.FileUtil;
import me.taldenex.simpleprints.util.ImageUtil;
import me.taldenex.simpleprints.util.ResourceUtil;
import me.taldenex.simpleprints.util.ServerUtil;
import me.taldenex.simpleprints.widget.turnableBookPreview.CurlPage;

import static com.google.common.base.Preconditions.checkNotNull;

public class BookPreviewPresenter implements BookPreviewContract.Presenter {
    private static final String TAG = BookPreviewPresenter.class.getSimpleName();
    /**
     * The cover and the dedication each add one sheet on top of the sheets holding the inner
     * pages.
     */
    private static final int COVER_PAGE_COUNT = 1;
    private static final int DEDICATION_PAGE_COUNT = 1;
    private static final int EMPTY_LAST_PAGE_COUNT = 1;

    private final Context context;
    private final BooksRepository booksRepository;
    private final PagesRepository pagesRepository;
    private final AnalyticsRepository analyticsRepository;
    private final BookPreviewContract.View view;
    /**
     * Sizes the blank page bitmap as a square of half this height.
     */
    private int heightOfScreen;

    private Book book;
    /**
     * Only getPageCountOfBookPreview sets this, so isEmptyLastPageRequired gives a stale answer
     * unless a page count was computed first.
     */
    private int innerPagesCount = 0;
    private Bitmap bitmapOfEmptyPage;
    private Bitmap bitmapOfBackCover;
    private Bitmap bitmapOfPlaceHolder;
    /**
     * Holds the dedication image's server URL, or the file URI of the saved copy once
     * procedureBitmap has written it.
     */
    private String dedicationTempFile;

    public BookPreviewPresenter(Context context, BookPreviewContract.View view, int heightOfScreen,
                                BooksRepository booksRepository, PagesRepository pagesRepository, AnalyticsRepository analyticsRepository) {
        this.context = checkNotNull(context, "context cannot be null!");
        this.view = checkNotNull(view, "view cannot be null!");
        this.heightOfScreen = heightOfScreen;
        this.booksRepository = checkNotNull(booksRepository, "booksRepository cannot be null!");
        this.pagesRepository = checkNotNull(pagesRepository, "pagesRepository cannot be null!");
        this.analyticsRepository = checkNotNull(analyticsRepository, "analyticsRepository cannot be null!");
        this.view.setPresenter(this);
    }

    @Override
    public void start() {
        // Throws if setBook has not been called, since book is still null here.
        analyticsRepository.addEventToBatch(R.string.event_preview_book, book.getPk());

        view.showLoadingDialog();
        downloadDedicationImage();
        view.setupCurView();
    }

    @Override
    public void setBook(Book book) {
        this.book = checkNotNull(book, "book cannot be null!");
        // The argument is checked for null and then replaced by the repository's copy, which
        // carries the pages.
        this.book = booksRepository.getBookWithPages(book.getPk());
    }

    @Override
    public int getPageCountOfBookPreview() {
        // Each sheet holds two inner pages, front and back. For example, 10 pages for printing
        // gives 9 inner pages, which rounds up to 5 sheets, plus 2 for cover and dedication, so 7
        // sheets.
        innerPagesCount = book.getPageCountForPrinting() - 1;
        int pageCount = innerPagesCount % 2 == 0 ? innerPagesCount / 2 : innerPagesCount / 2 + 1;
        pageCount += COVER_PAGE_COUNT + DEDICATION_PAGE_COUNT;
        return pageCount;
    }

    @Override
    public void drawBitmapOfPageToCurlPage(final CurlPage curlPage, int pageOrder, final boolean isFront) {
        // Reloads the book on every call so that page state changes since the last load are seen.
        // A missing order gets the empty page, and a page without a display URL gets the
        // placeholder.
        book = booksRepository.getBookWithPages(book.getPk());
        Page page = book.getAvailablePageByOrder(pageOrder);
        if (page != null) {
            String url = getDisplayUrlOfPage(page);
            Log.e(TAG, "url: " + url);
            if (!TextUtils.isEmpty(url)) {
                drawBitmapOfUrlToCurlPage(curlPage, url, isFront);
            } else {
                Log.e(TAG, "page is null: " + page);
                drawPlaceHolderToPage(curlPage, isFront);
            }
        } else {
            drawEmptyPage(curlPage, isFront);
        }
    }

    @Override
    public void drawBitmapOfUrlToCurlPage(final CurlPage curlPage, final String url, final boolean isFront) {
        if (!TextUtils.isEmpty(url)) {
            // The subscriber runs on the UI thread executor chosen in getBitmapByFresco. Results
            // before the final one are ignored.
            getBitmapByFresco(Uri.parse(url), new BaseDataSubscriber() {
                @Override
                protected void onNewResultImpl(DataSource dataSource) {
                    if (!dataSource.isFinished()) {
                        return;
                    }
                    getBitmapFromDataSource(curlPage, dataSource, isFront, false);
                }

                @Override
                public void onFailureImpl(DataSource dataSource) {
                    Throwable throwable = dataSource.getFailureCause();
                    analyticsRepository.sendCrashToFirebase(throwable);
                    Log.e(TAG, "getBitmapOfUrl", throwable);
                    drawPlaceHolderToPage(curlPage, isFront);
                }
            });
        }
    }

    @Override
    public void drawDedicationPage(CurlPage curlPage) {
        // Falls back to the server URL when no saved file exists yet, for example after the
        // dedication download failed.
        if (TextUtils.isEmpty(dedicationTempFile)) {
            dedicationTempFile = ServerUtil.getInstance().getDedicationImageUrl(book.getPk());
        }
        Log.e(TAG, "drawDedicationPage: " + dedicationTempFile);
        drawBitmapOfUrlToCurlPage(curlPage, dedicationTempFile, true);
    }

    @Override
    public boolean isLastPage(int sheetIndex) {
        // Recomputes the sheet count, so 7 sheets make index 6 the last one.
        return sheetIndex == getPageCountOfBookPreview() - 1;
    }

    @Override
    public boolean isEmptyLastPageRequired() {
        // An odd inner count leaves the back of the final sheet without a page. For example, 9
        // inner pages fill only the front of the fifth sheet.
        return innerPagesCount % 2 != 0;
    }

    @Override
    public void drawBackCoverPage(CurlPage curlPage) {
        // The back cover bitmap was mirrored in initConstantBitmaps, so it reads correctly on the
        // back side.
        setBitmapToPage(curlPage, bitmapOfBackCover, false);
    }

    @Override
    public void drawEmptyPage(CurlPage curlPage, boolean isFront) {
        setBitmapToPage(curlPage, bitmapOfEmptyPage, isFront);
    }

    @Override
    public void reloadBook(String pagePk) {
        // Refetches the thumbnail of one page off the UI thread after reloading the book. Because
        // the CurlPage is null, the result reaches no texture; only the pipeline fetch happens.
        new ReloadBitmapTask(pagePk).execute();
    }

    private class ReloadBitmapTask extends AsyncTask<Void, Void, Void> {
        String pagePk;

        public ReloadBitmapTask(String pagePk) {
            this.pagePk = pagePk;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            book = booksRepository.getBookWithPages(book.getPk());
            Page page = pagesRepository.getPageByPk(pagePk);
            String url = getDisplayUrlOfPage(page);
            if (!TextUtils.isEmpty(url)) {
                drawBitmapOfUrlToCurlPage(null, url, true);
            }
            return null;
        }
    }

    private void drawPlaceHolderToPage(CurlPage curlPage, boolean isFront) {
        setBitmapToPage(curlPage, bitmapOfPlaceHolder, isFront);
    }

    private void setBitmapToPage(CurlPage curlPage, Bitmap bitmap, boolean isFront) {
        // Callers that only want the image fetched pass a null page, and for them nothing is drawn
        // or rendered.
        if (curlPage != null) {
            if (bitmap != null) {
                // A mutable copy gives the texture its own bitmap, so the shared placeholder, back
                // cover and empty bitmaps are not handed over to the page.
                Bitmap tempBitmap = bitmap.copy(bitmap.getConfig(), true);
                // side 1 is the front of the page, side 2 the back
                if (isFront) {
                    curlPage.setTexture(tempBitmap, CurlPage.SIDE_FRONT);
                } else {
                    curlPage.setTexture(tempBitmap, CurlPage.SIDE_BACK);
                }
            } else {
                // A null bitmap, such as a fixed bitmap that has not been built yet, leaves the
                // page recycled instead of textured.
                curlPage.recycle();
            }
            view.requestToRenderPages();
        }
    }

    private void getBitmapByFresco(Uri uri, DataSubscriber dataSubscriber) {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        ImageRequestBuilder imageRequestBuilder = ImageRequestBuilder.newBuilderWithSource(uri);
        // Callbacks are delivered on the UI thread, so subscribers may touch the view and the
        // textures directly.
        imageRequestBuilder.setLocalThumbnailPreviewsEnabled(true);
        ImageRequest imageRequest = imageRequestBuilder.build();
        DataSource<CloseableReference<CloseableImage>> dataSource = imagePipeline.fetchDecodedImage(imageRequest, this);
        dataSource.subscribe(dataSubscriber, UiThreadImmediateExecutorService.getInstance());
    }

    private void getBitmapFromDataSource(CurlPage curlPage, DataSource dataSource, boolean isFront, boolean needToSaveFile) {
        CloseableReference<CloseableImage> imageReference = (CloseableReference<CloseableImage>) dataSource.getResult();
        if (imageReference != null) {
            // getResult hands back a reference the caller owns, so both it and the clone are
            // closed in finally once the bitmap has been used.
            CloseableReference<CloseableImage> imageReferenceClone = imageReference.clone();
            try {
                CloseableImage closeableImage = imageReferenceClone.get();
                // The cast assumes the decoded image is a bitmap. Any other image type throws, and
                // the exception is logged and reported below.
                Bitmap bitmap = ((CloseableBitmap) closeableImage).getUnderlyingBitmap();
                procedureBitmap(curlPage, bitmap, isFront, needToSaveFile);
            } catch (Exception e) {
                Log.e(TAG, "getBitmapFromDataSource", e);
                analyticsRepository.sendCrashToFirebase(e);
            } finally {
                CloseableReference.closeSafely(imageReference);
                CloseableReference.closeSafely(imageReferenceClone);
            }
        }
    }

    private void procedureBitmap(CurlPage curlPage, Bitmap bitmap, boolean isFront, boolean needToSaveFile) {
        try {
            if (bitmap != null && !bitmap.isRecycled()) {
                // Back-side images are mirrored before use, like the back cover.
                if (!isFront) {
                    bitmap = ImageUtil.getMirroredBitmap(bitmap);
                }
                if (needToSaveFile) {
                    // The dedication bitmap is saved to a temporary file instead of being drawn.
                    // drawDedicationPage then loads it from the local file URI rather than from
                    // the server.
                    File imageFile = FileUtil.writeBitmapToFile(context, bitmap, ImageUtil.getDedicationTempFileName(book.getPk()));
                    Log.e(TAG, "file1: " + imageFile.getAbsolutePath());
                    dedicationTempFile = Uri.fromFile(imageFile).toString();
                    Log.e(TAG, "dedicationTempFile: " + dedicationTempFile);
                } else {
                    setBitmapToPage(curlPage, bitmap, isFront);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "procedureBitmap", e);
        }
    }

    private void initConstantBitmaps() {
        Drawable placeHolderDrawable = ResourceUtil.getDrawable(context, R.drawable.ic_placeholder);
        bitmapOfPlaceHolder = ImageUtil.getBitmapFromDrawable(placeHolderDrawable);

        Drawable backCoverDrawable = ResourceUtil.getDrawable(context, R.drawable.back_cover);
        bitmapOfBackCover = ImageUtil.getBitmapFromDrawable(backCoverDrawable);
        bitmapOfBackCover = ImageUtil.getMirroredBitmap(bitmapOfBackCover);
        // Blank square of half the screen height, so a height of 1920 gives 960 by 960. Its pixels
        // start at zero, which is fully transparent.
        bitmapOfEmptyPage = Bitmap.createBitmap(heightOfScreen / 2, heightOfScreen / 2, Bitmap.Config.ARGB_8888);
    }

    private void initBitmapsOfBook() {
        // With a null CurlPage these calls only start fetches, one for each local page order from
        // 1 to the maximum, warming the pipeline before any sheet is drawn.
        drawEmptyPage(null, true);
        int maxLocalOrder = book.getMaxLocalOrder();
        for (int i = 1; i <= maxLocalOrder; i++) {
            drawBitmapOfPageToCurlPage(null, i, true);
        }
    }

    private String getDisplayUrlOfPage(Page page) {
        try {
            // Only finished pages yield a URL. Any other state, or an exception such as one from a
            // null page, returns null, which callers turn into a placeholder or skip.
            if (page.getState() == Page.State.FINISH) {
                String url = page.getPreviewThumbnailUrl();
                Log.e(TAG, "getPreviewThumbnailUrl");
                return url;
            }
        } catch (Exception e) {
            Log.e(TAG, "getDisplayUrlOfPage", e);
        }
        return null;
    }

    private boolean isInMemoryCache(String url) {
        ImagePipeline imagePipeline = Fresco.getImagePipeline();
        return imagePipeline.isInBitmapMemoryCache(Uri.parse(url));
    }

    private void downloadDedicationImage() {
        // Success and failure both start InitPagesOfBookPreviewTask, so the preview is built even
        // without a dedication image. In that case drawDedicationPage uses the server URL.
        getBitmapByFresco(Uri.parse(ServerUtil.getInstance().getDedicationImageUrl(book.getPk())),
                new BaseDataSubscriber() {
                    @Override
                    protected void onNewResultImpl(DataSource dataSource) {
                        if (!dataSource.isFinished()) {
                            return;
                        }
                        getBitmapFromDataSource(null, dataSource, true, true);
                        // Starting the task after the save means dedicationTempFile already holds
                        // the file URI when onPostExecute draws the dedication sheet.
                        new InitPagesOfBookPreviewTask().execute();
                    }

                    @Override
                    public void onFailureImpl(DataSource dataSource) {
                        Throwable throwable = dataSource.getFailureCause();
                        analyticsRepository.sendCrashToFirebase(throwable);
                        Log.e(TAG, "downloadDedicationImage", throwable);
                        new InitPagesOfBookPreviewTask().execute();
                    }
                });
    }

    private class InitPagesOfBookPreviewTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            // Shown again here and hidden only in onPostExecute, after every sheet request has
            // been issued.
            view.showLoadingDialog();
            super.onPreExecute();
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Runs off the UI thread. The book is reloaded before the page loop so that
            // getMaxLocalOrder reflects the current pages.
            book = booksRepository.getBookWithPages(book.getPk());
            initBitmapsOfBook();
            initConstantBitmaps();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            int pageCount = getPageCountOfBookPreview();
            // Sheet 0 holds page 1 on the front and a blank back. Sheet 1 holds the dedication on
            // the front and page 2 on the back. Any later sheet i holds pages 2i-1 and 2i, so
            // sheet 3 holds pages 5 and 6. Every call passes a null CurlPage, so these calls only
            // start fetches.
            for (int i = 0; i < pageCount; i++) {
                if (i == 0) {
                    drawBitmapOfPageToCurlPage(null, 1, true);
                    drawEmptyPage(null, false);
                } else if (i == 1) {
                    drawDedicationPage(null);
                    drawBitmapOfPageToCurlPage(null, 2, false);
                } else {
                    drawBitmapOfPageToCurlPage(null, i * 2 - 1, true);
                    drawBitmapOfPageToCurlPage(null, i * 2, false);
                }
            }
            view.hideLoadingDialog();
            // Called once all sheet fetches have been requested, though their results may still be
            // arriving.
            view.drawBook();
        }
    }
}
