/*
 * Base for book editor row holders: it draws a page into an ImageView, toggles a loading indicator
 * and connects page taps, long-presses, drags and a popup menu to the activity. A page is drawn in
 * one of three ways: blank, a local image rotated to its stored orientation, or a remote image
 * taken from the memory cache or loaded asynchronously. A drag starts on long-press in dragPage,
 * which hides the view, starts a platform drag and records the start in static mStartPosition. The
 * drag listener on each page background then reorders pages as the drag enters them and drops on
 * release. Subclasses inflate their views, then call drawPage and the set*Click helpers.
 */
package me.taldenex.simpleprints.holder.bookEditorHolder;

import android.content.ClipData;
import android.content.ClipDescription;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.DragEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.nostra13.universalimageloader.core.ImageLoader;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.BookEditorActivity;
import me.taldenex.simpleprints.business.AccountBusiness;
import me.taldenex.simpleprints.business.AnalyticsBusiness;
import me.taldenex.simpleprints.business.BookEditorBusiness;
import me.taldenex.simpleprints.business.PageBusiness;
import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.holder.BaseContentHolder;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.ImageLoaderUtil;
import me.taldenex.simpleprints.util.ImageUtil;
import me.taldenex.simpleprints.util.ImageViewUtil;
import me.taldenex.simpleprints.util.PopupUtil;

public abstract class BookEditorBaseHolder extends BaseContentHolder {

    private static final String TAG = BookEditorBaseHolder.class.getSimpleName();
    /**
     * Static, so one value is shared by every holder. It holds the position of the page being
     * dragged and is moved along as pages are reordered during the same drag.
     */
    public static int mStartPosition;
    private AnalyticsBusiness analyticsBusiness;
    protected Account mAccount;
    protected BookEditorActivity mActivity;
    protected Book mBook;
    protected Handler mHandler;
    /**
     * Set by subclass constructors and read in their initHolder: when true they inflate a
     * background layout and skip finding and wiring content views.
     */
    protected boolean mIsBackground;

    /**
     * The no-argument Handler binds to the Looper of the constructing thread, so loading indicator
     * changes posted through mHandler run on that thread.
     */
    public BookEditorBaseHolder(BookEditorActivity activity, Book book) {
        super();
        AccountBusiness accountBusiness =
                (AccountBusiness) ServiceRegistry.getService(AccountBusiness.TAG);
        mAccount = accountBusiness.getAccount();
        mActivity = activity;
        mBook = book;
        mHandler = new Handler();
        analyticsBusiness = (AnalyticsBusiness) ServiceRegistry.getService(AnalyticsBusiness.TAG);
    }

    /**
     * The view goes fully transparent so only the drag shadow shows. The position travels as plain
     * text in both the clip label and its item, and the view is the drag's local state.
     * mStartPosition and the page's dragged flag are set only after startDrag returns; if anything
     * throws, the exception is logged and not rethrown, and those later steps are skipped.
     */
    private void dragPage(Page page, View v, int position) {
        try {
            v.setAlpha(0.0f);
            v.setTag(mActivity.getString(R.string.drag_view));
            String[] clipDescription = {ClipDescription.MIMETYPE_TEXT_PLAIN};
            ClipData.Item item = new ClipData.Item(String.valueOf(position));
            ClipData data = new ClipData(Integer.toString(position), clipDescription, item);
            View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(v);
            v.startDrag(data, shadowBuilder, v, 0);
            mStartPosition = position;
            PageBusiness.setPageIsDragged(mActivity, page, true);
        } catch (Exception e) {
            Log.e(TAG, "dragAndDropImageView", e);
        }
    }

    /**
     * Cancelling the pending load first stops an image still loading for an earlier page, on a
     * reused view, from replacing the blank. Background colour 0 is fully transparent.
     */
    private void drawEmptyPage(ImageView imageView, ImageView loadingImageView) {
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        imageView.setImageBitmap(null);
        imageView.setBackgroundColor(0); //Transparent
        hideLoadingOnPage(loadingImageView);
    }

    private void drawComponentPage(Page page, ImageView imageView, ImageView loadingImageView) {
        drawImageToPage(page, imageView, loadingImageView);
        drawLoadingCircle(page, loadingImageView);
    }

    /**
     * Alpha comes from the page's dragged flag, so a page being dragged stays invisible when
     * redrawn. The pending load is cancelled before a new one starts, and a white background sits
     * behind any image. An empty display URL falls back to the blank page. A cached remote bitmap
     * is set at once; otherwise the loader fetches it asynchronously.
     */
    private void drawImageToPage(Page page, ImageView imageView, ImageView loadingImageView) {
        setAlphaToImageView(page, imageView);
        imageView.clearAnimation();
        ImageLoader.getInstance().cancelDisplayTask(imageView);
        String imageUrl = PageBusiness.getDisplayImageOfPage(page);
        if (!TextUtils.isEmpty(imageUrl)) {
            imageView.setBackgroundColor(Color.WHITE);
            if (ImageUtil.isLocalImage(imageUrl)) {
                drawLocalImage(imageView, imageUrl, page.getLocalOrientation());
            } else {
                Bitmap cachedBitmap = ImageLoaderUtil.getCachedImage(imageUrl);
                if (cachedBitmap != null) {
                    imageView.setImageBitmap(cachedBitmap);
                } else {
                    ImageLoader.getInstance().displayImage(imageUrl, imageView,
                            ImageLoaderUtil.getDisplayOptionsOfPageEditor());
                }
            }
        } else {
            drawEmptyPage(imageView, loadingImageView);
        }
    }

    private void drawLocalImage(ImageView imageView, String imageUrl, int localOrientation) {
        ImageViewUtil.rotateAndDisplayImage(imageView, imageUrl,
                ImageLoaderUtil.getDisplayOptionsOfPageEditor(), localOrientation);
    }

    /**
     * Reloads the page by id instead of using the object passed in, so the indicator follows the
     * stored state of the page.
     */
    private void drawLoadingCircle(Page page, ImageView loadingImageView) {
        if (BookEditorBusiness.isShowingCircleLoading(
                PageBusiness.getPageById(mActivity, page.getId()))) {
            showLoadingOnPage(loadingImageView);
        } else {
            hideLoadingOnPage(loadingImageView);
        }
    }

    /**
     * A null page draws blank. The image view's position is stored both as its plain tag and under
     * IMAGE_POSITION. The background tag is the background string resource followed by the
     * position, so for position 3 it ends in "3".
     */
    protected void drawPage(Page page, FrameLayout background, ImageView imageView,
            ImageView loadingImageView, int position) {
        if (page != null) {
            drawComponentPage(page, imageView, loadingImageView);
        } else {
            drawEmptyPage(imageView, loadingImageView);
        }
        imageView.setTag(String.valueOf(position));
        imageView.setTag(R.id.IMAGE_POSITION, String.valueOf(position));
        background.setTag(mActivity.getString(R.string.background) + position);
    }

    /**
     * Posting lets callers on any thread use this; the dismissal runs later, in post order with
     * showLoadingOnPage.
     */
    public void hideLoadingOnPage(final ImageView loadingImageView) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PopupUtil.dismissLoading(loadingImageView);
            }
        });
    }

    /**
     * Skipped while the activity reports isDragging() or when the drag re-enters the current
     * position. Example: a drag starts at 2 and enters 5, so reorderPages(2, 5) runs and
     * mStartPosition becomes 5; entering 5 again does nothing.
     */
    private void onDragEntered(int endPosition) {
        if (!mActivity.isDragging() && mStartPosition != endPosition) {
            mActivity.reorderPages(mStartPosition, endPosition);
            mStartPosition = endPosition;
        }
    }

    /**
     * Uses mStartPosition, which by now is the last position the page was reordered to, not the
     * position of the view that got the drop event.
     */
    private void onDrop() {
        mActivity.dropImage(mStartPosition);
    }

    /**
     * Returns true for every event, handled or not, so the background keeps receiving later drag
     * events; any exception is only logged.
     */
    private boolean onDragImage(int position, DragEvent dragEvent) {
        try {
            int action = dragEvent.getAction();
            switch (action) {
                case DragEvent.ACTION_DRAG_ENTERED:
                    onDragEntered(position);
                    break;
                case DragEvent.ACTION_DROP:
                    onDrop();
                    break;
            }
        } catch (Exception e) {
            Log.e(TAG, "onDrag", e);
        }
        return true;
    }

    private void setAlphaToImageView(Page page, ImageView imageView) {
        if (page.isDragged()) {
            imageView.setAlpha(0.0f);
        } else {
            imageView.setAlpha(1.0f);
        }
    }

    protected void setBlurryWarningClick(ImageView qualityImageView) {
        qualityImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.showErrorDialog(R.string.error_blurry_image_title,
                        R.string.error_blurry_image);
            }
        });
    }

    /**
     * A tap on an empty slot opens the album to fill that position. A tap on a filled page shows
     * the action menu and logs an analytics event with the book's pk.
     */
    protected void setPageClick(final Page page, final FrameLayout pageLayout,
            final int position) {
        pageLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (page == null) {
                    BookEditorBusiness.launchAlbum(mActivity, mBook, position);
                } else {
                    showPageActions(pageLayout, page, position);
                    analyticsBusiness.createAnalyticEvent(mAccount,
                            mActivity.getString(R.string.event_page_with_image_is_tapped),
                            mBook.getPk());
                }
            }
        });
    }

    /**
     * The position is captured when the listener is set, so it must be set again whenever the view
     * is rebound to another position.
     */
    protected void setPageDragListener(View background, final int position) {
        background.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent dragEvent) {
                return onDragImage(position, dragEvent);
            }
        });
    }

    /**
     * The page number given here is passed unchanged to the activity's add-page confirmation.
     */
    protected void setWedgeImageViewClick(ImageView wedgeImageView, final int rightPageNumber) {
        wedgeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.confirmAddPageFromWedge(rightPageNumber);
            }
        });
    }

    protected void setRemovePageImageViewClick(ImageView removeImageView, final int position) {
        removeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.confirmDeleteEmptyPage(position);
            }
        });
    }

    /**
     * Dragging is enabled only when the page and both views are present. A null page clears the
     * background's long-click so a reused view cannot drag a page it no longer shows. A non-null
     * page with a missing view leaves any existing listener untouched.
     */
    protected void setPageLongClick(final Page page, FrameLayout background,
            final ImageView imageView, final int position) {
        if (page != null && imageView != null && background != null) {
            background.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    Log.i(TAG, "setPageLongClick: " + page + " -- " + position);
                    dragPage(page, imageView, position);
                    return true;
                }
            });
        } else if (page == null && background != null) {
            background.setOnLongClickListener(null);
        }
    }

    /**
     * The menu items map to remove, edit and caption. Remove also logs an event whose metadata
     * formats the page's pk and server order into a string template. Caption logs its event before
     * calling addCaption. Unknown item ids return false. The menu is shown through runOnUiThread
     * so callers need not be on the UI thread.
     */
    private void showPageActions(View anchorView, final Page page, final int position) {
        final PopupMenu popupMenu = new PopupMenu(mActivity, anchorView);
        popupMenu.inflate(R.menu.book_editor_page_actions);
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                boolean result = true;
                switch (item.getItemId()) {
                    case R.id.menu_remove_photo:
                        mActivity.removePage(position, true);
                        String template = mActivity.getString(R.string.event_delete_page_meta_data);
                        String metaData =
                                String.format(template, page.getPk(), page.getOrderServer());
                        analyticsBusiness.createAnalyticEventWithMetaData(mAccount,
                                mActivity.getString(R.string.event_delete_page), metaData, null);
                        break;
                    case R.id.menu_edit_photo:
                        BookEditorBusiness.launchPageEditor(mActivity, page, position);
                        break;
                    case R.id.menu_add_photo_caption:
                        analyticsBusiness.createAnalyticEvent(mAccount,
                                mActivity.getString(R.string.event_add_caption), mBook.getPk());
                        mActivity.addCaption(position);
                        break;
                    default:
                        result = false;
                        break;
                }
                return result;
            }
        });
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                popupMenu.show();
            }
        });
    }

    /**
     * Posted through mHandler like hideLoadingOnPage, so the two run in the order they were
     * called.
     */
    public void showLoadingOnPage(final ImageView loadingImageView) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                PopupUtil.showLoading(loadingImageView);
            }
        });
    }
}
