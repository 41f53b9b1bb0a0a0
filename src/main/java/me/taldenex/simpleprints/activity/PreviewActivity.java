/*
 * Shows a book as a turnable two-page preview and lets the user go on to share it. onCreate reads
 * the book from the "book" intent extra, reloads it by primary key through the BookBusiness
 * service, binds the curl view, and hands it a PageProvider. The curl view asks the provider for a
 * sheet count and then for each sheet's content. The provider maps each sheet index to book pages,
 * a dedication image or the back cover, and sets them as front or back textures. The right nav
 * button opens ShareActivity with the reloaded book.
 */
package me.taldenex.simpleprints.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.TwoButtonNavBarActivity;
import me.taldenex.simpleprints.business.BookBusiness;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.shareLayout.ShareActivity;
import me.taldenex.simpleprints.util.ImageLoaderUtil;
import me.taldenex.simpleprints.util.ServerUtil;
import me.taldenex.simpleprints.widget.turnableBookPreview.CurlPage;
import me.taldenex.simpleprints.widget.turnableBookPreview.CurlView;

public class PreviewActivity extends TwoButtonNavBarActivity {
    private Book book;
    private CurlView bookCurlView;
    private static final String TAG = PreviewActivity.class.getSimpleName();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preivew);
        initData();
        bindComponentViews();
        drawComponentView();
    }

    @Override
    protected void onRightButtonClick() {
        // Passes the reloaded book under the "book" key, which ShareActivity reads back in its own
        // initData.
        Intent i = new Intent(PreviewActivity.this, ShareActivity.class);
        i.putExtra("book", book);
        startActivity(i);
    }

    private void bindComponentViews() {
        bookCurlView = (CurlView) findViewById(R.id.preview_curl);
    }

    private void drawBook() {
        bookCurlView.setBackgroundColor(getResources().getColor(R.color.transparent));
        bookCurlView.setPageProvider(new PageProvider());
        bookCurlView.setSizeChangedObserver(new CurlView.SizeChangedObserver() {
            @Override
            public void onSizeChanged(int w, int h) {
            }
        });
        // The preview opens at sheet index 2, so the first sheets are passed over until the user
        // turns back.
        bookCurlView.setCurrentIndex(2);
        bookCurlView.setViewMode(CurlView.SHOW_TWO_PAGES);
        // Each margin is a fraction, 0.15 of the view on every side.
        bookCurlView.setMargins(0.15f, 0.15f, 0.15f, 0.15f);
    }

    private void drawComponentView() {
        drawBook();
        setLeftButtonTitle(getString(R.string.cancel));
        setRightButtonTitle(getString(R.string.share));
        setTitleOfActionBar(getString(R.string.preview));
    }

    private void initData() {
        // The extra must be present, since only its pk is read before the book is replaced by a
        // fresh copy from the BookBusiness service.
        book = (Book) getIntent().getSerializableExtra("book");
        book = ((BookBusiness) ServiceRegistry.getService(BookBusiness.TAG)).getBookByPk(book.getPk());
    }

    /**
     * Page provider.
     */
    private class PageProvider implements CurlView.PageProvider {

        @Override
        public int getPageCount() {
            // Counts sides rather than sheets, then halves and rounds up. For example, 11 pages
            // give 14 sides and 7 sheets: sheet 0 holds page 1, sheet 1 holds the dedication and
            // page 2, sheets 2 to 5 hold pages 3 to 10, and sheet 6 holds page 11 and the back
            // cover.
            int pageCount = book.getPageCount() + 3;
            Log.i(TAG, "pageCount: " + pageCount);
            return pageCount % 2 == 0 ? pageCount / 2 : pageCount / 2 + 1;
        }

        @Override
        public void updatePage(CurlPage page, int width, int height, int index) {
            // Sheet i from 2 on carries pages 2i-1 and 2i, so sheet 3 shows page 5 on the front
            // and page 6 on the back.
            Log.i(TAG, "index: " + index);

            if (index == 0) {
                drawPage(page, 0 + 1, true);
            } else if (index == 1) {
                drawDedicationPage(page);
                drawPage(page, 0 + 2, false);
            } else {
                // The last sheet draws one book page plus the back cover. For an even page count,
                // its front asks for a page past the end, and drawPage clears that side.
                if (index < getPageCount() - 1) {
                    drawPage(page, index * 2 - 1, true);
                    drawPage(page, index * 2, false);
                } else if (index == getPageCount() - 1) {
                    drawPage(page, index * 2 - 1, true);
                    drawBackCoverPage(page);
                }
            }
        }

        /**
         * The back cover comes from a drawable resource that is cast to BitmapDrawable. It goes on
         * the back side, so setBitmapToPage mirrors it.
         */
        private void drawBackCoverPage(CurlPage page) {
            Log.i(TAG, "drawBackCoverPage");
            Drawable drawable = getResources().getDrawable(R.drawable.back_cover);
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            setBitmapToPage(page, bitmap, false);
        }

        /**
         * The dedication image is fetched asynchronously by the book's pk. Its texture is set on
         * the front only when loading completes, and failure or cancel leave the front as it was.
         */
        private void drawDedicationPage(final CurlPage page) {
            String url = ServerUtil.getInstance().getDedicationImageUrl(book.getPk());

            ImageLoader.getInstance().loadImage(url, ImageLoaderUtil.getDisplayOptions(), new ImageLoadingListener() {
                @Override
                public void onLoadingStarted(String s, View view) {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason) {

                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                    setBitmapToPage(page, bitmap, true);
                }

                @Override
                public void onLoadingCancelled(String s, View view) {

                }
            });
        }

        /**
         * With no page at that order, the side is cleared. A page whose display URL
         * is empty leaves the side untouched.
         */
        private void drawPage(CurlPage page, int localOrderOfPage, boolean isFront) {
            Page pageOfBook = book.getPageByOrder(localOrderOfPage);
            if (pageOfBook != null) {
                String url = pageOfBook.getDisplayImageOfPage();
                if (!TextUtils.isEmpty(url)) {
                    loadAndDisplayBitmap(url, page, isFront);
                }

            } else {
                setBitmapToPage(page, null, isFront);
            }
        }

        /**
         * Crops a square of side min(width, height) from the top-left corner. An 800x600 bitmap
         * gives the 600x600 region starting at (0,0). For back sides the crop is mirrored
         * horizontally with a -1 x-scale, so it reads correctly when the sheet is turned.
         */
        private Bitmap getCopiedBitmap(Bitmap bitmap, boolean isFront) {
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            int copiedBitmapWidth = Math.min(bitmapWidth, bitmapHeight);
            int copiedBitmapHeight = Math.min(bitmapWidth, bitmapHeight);

            Bitmap copiedBitmap = null;

            if (bitmap != null) {
                if (isFront) {
                    copiedBitmap = Bitmap.createBitmap(bitmap, 0, 0, copiedBitmapWidth, copiedBitmapHeight);
                } else {
                    Matrix matrix = new Matrix();
                    matrix.preScale(-1.0f, 1.0f);
                    copiedBitmap = Bitmap.createBitmap(bitmap, 0, 0, copiedBitmapWidth, copiedBitmapHeight, matrix, false);
                }
            }
            return copiedBitmap;
        }

        private void loadAndDisplayBitmap(String url, final CurlPage page, final boolean isFront) {
            // A synchronous load that blocks the calling thread. A failed load gives null, so the
            // side ends up blank.
            Bitmap bitmap = ImageLoader.getInstance().loadImageSync(url, ImageLoaderUtil.getDisplayOptions());
            setBitmapToPage(page, bitmap, isFront);
        }

        /**
         * A null bitmap sets a null texture on the chosen side.
         */
        private void setBitmapToPage(CurlPage page, Bitmap bitmap, boolean isFront) {
            // Every texture set here is a new copy made by getCopiedBitmap.
            Bitmap copiedBitmap = null;
            if (bitmap != null) {
                copiedBitmap = getCopiedBitmap(bitmap, isFront);
            }

            if (isFront) {
                page.setTexture(copiedBitmap, CurlPage.SIDE_FRONT);
            } else {
                page.setTexture(copiedBitmap, CurlPage.SIDE_BACK);
            }
        }

    }
}
