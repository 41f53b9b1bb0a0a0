/*
 * Shows every page of a book as a caption row in a scrolling list, scrolls to a chosen page, and
 * writes changed captions back when the right-hand button is pressed. onCreate reads the book key
 * and the selected order from the intent, binds the views, and then builds one PhotoCaptionHolder
 * row per page in local order. onResume scrolls to the selected page. Saving stores only the
 * captions reported as changed, logs an analytics event, releases the holders and returns
 * RESULT_OK.
 */
package me.taldenex.simpleprints.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.activity.base.RightButtonNavBarActivity;
import me.taldenex.simpleprints.business.AnalyticsBusiness;
import me.taldenex.simpleprints.business.BookBusiness;
import me.taldenex.simpleprints.business.PageBusiness;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.holder.PhotoCaptionHolder;
import me.taldenex.simpleprints.registry.ServiceRegistry;

public class EditPhotoCaptionActivity extends RightButtonNavBarActivity {
    private ScrollView pagesScrollView;
    private LinearLayout pagesList;

    private AnalyticsBusiness analyticsBusiness;
    /**
     * Every holder built by getViewOfPage is kept here, so removeHoldersInMemory can release each
     * one before the screen closes.
     */
    private List<PhotoCaptionHolder> photoCaptionHolders = new ArrayList<>();

    private Book book;
    /**
     * Pages in the order they were drawn. getPositionOfSelectedPageOnBook searches this list, so
     * it has to match the row order in pagesList.
     */
    private List<Page> pages;
    /**
     * The local order value of the page to scroll to, not a row index. It is set from the intent
     * and overwritten by scrollToSelectedLocalOrder.
     */
    private int selectionOrder;

    private static final String TAG = EditPhotoCaptionActivity.class.getSimpleName();

    @Override
    public void onBackPressed() {
        // Calls finish after the default back handling; finishAndReturn also leaves the screen
        // through this method.
        super.onBackPressed();
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_photo_caption);
        // initData must run first because drawComponentView reads book, and bindComponentViews
        // must come before drawing because rows are added to pagesList.
        initData();
        bindComponentViews();
        drawComponentView();
    }

    @Override
    protected void onRightButtonClick() {
        // Walks the book's own page list rather than the sorted pages field, and writes each
        // caption that PageBusiness.isChangedCaption flags, by page id. A null or empty page list
        // goes straight to returning.
        if (book.getPages() != null && book.getPageCount() > 0) {
            for (Page page : book.getPages()) {
                if (PageBusiness.isChangedCaption(page)) {
                    PageBusiness.updateLocalCaptionOfPage(this, page.getId(), page.getLocalCaption());
                }
            }
        }
        finishAndReturn();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs after onCreate, so the rows already exist when the scroll is posted.
        scrollToSelectedLocalOrder(selectionOrder);
    }

    /**
     * Appends an empty full-width view whose height comes from a dimension resource, leaving extra
     * space below the last caption row.
     */
    private void addBlankToBottomOfList() {
        View view = new View(this);
        view.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getResources().getDimensionPixelOffset(R.dimen.edit_photo_caption_listview_padding_bottom)));
        pagesList.addView(view);
    }

    private void bindComponentViews() {
        mRootView = (ViewGroup) findViewById(R.id.edit_photo_caption_layout);
        pagesScrollView = (ScrollView) findViewById(R.id.activity_edit_photo_scroll_view);
        pagesList = (LinearLayout) findViewById(R.id.activity_edit_photo_caption_list);
    }

    private void drawComponentView() {
        setTitleOfActionBar(getString(R.string.add_captions));
        // If loading or sorting throws, the exception is logged and any rows already added stay.
        // With no pages, neither rows nor the bottom spacer are added.
        try {
            pages = BookBusiness.getPagesFromBookSortByOrder(book);
            if (pages != null && pages.size() > 0) {
                int position = 0;
                for (Page page : pages) {
                    // position starts at 0 and is handed to the holder as the row index.
                    View pageView = getViewOfPage(page, position++);
                    pagesList.addView(pageView);
                }
                addBlankToBottomOfList();
            }
        } catch (Exception e) {
            Log.e(TAG, "drawComponentView", e);
        }
    }

    private void finishAndReturn() {
        // The event carries the book's pk. Holders are released before the result is set, and the
        // activity then closes through onBackPressed.
        analyticsBusiness.createAnalyticEvent(mAccount, getString(R.string.event_save_caption), book.getPk());
        removeHoldersInMemory();
        Intent intent = new Intent();
        setResult(RESULT_OK, intent);
        onBackPressed();
    }

    /**
     * Linear scan for the first page whose local order equals selectionOrder, returning its index
     * in pages. If none matches or pages is empty it returns 0, which scrolls to the top. Example:
     * orders 1, 2, 5 with selectionOrder 5 give index 2.
     */
    private int getPositionOfSelectedPageOnBook() {
        int position;
        if (pages != null && pages.size() > 0) {
            position = 0;
            for (Page page : pages) {
                if (page.getOrderLocal() == selectionOrder) {
                    return position;
                } else {
                    position++;
                }
            }
        }
        return 0;
    }

    private int getSelectedPosition() {
        // The offset assumes every row has the fixed height row_photo_caption_height. Index 2 with
        // a 100px row gives a scroll y of 200.
        return getPositionOfSelectedPageOnBook() * getResources().getDimensionPixelSize(R.dimen.row_photo_caption_height);
    }

    private View getViewOfPage(Page page, int i) {
        View convertView = getLayoutInflater().inflate(R.layout.row_photo_caption, pagesList, false);

        PhotoCaptionHolder holder = new PhotoCaptionHolder(this, page);
        holder.initHolder(pagesList, convertView, i, getLayoutInflater());
        holder.setElements(page);

        photoCaptionHolders.add(holder);

        return holder.getConvertView();
    }

    private void initData() {
        // Missing extras default to pk 0 and selected order 0.
        long pk = getIntent().getLongExtra("book_pk", 0);
        book = BookBusiness.getBookByPk(this, pk);
        selectionOrder = getIntent().getIntExtra("selected_position", 0);
        analyticsBusiness = (AnalyticsBusiness) ServiceRegistry.getService(AnalyticsBusiness.TAG);
    }

    private void removeHoldersInMemory() {
        for (PhotoCaptionHolder holder : photoCaptionHolders) {
            holder.removeHolderInMemory();
        }
    }

    public void scrollToSelectedLocalOrder(int selectionOrder) {
        this.selectionOrder = selectionOrder;
        // Posting to the scroll view defers the scroll until its message queue runs, after pending
        // layout, so the offset applies to content that has been laid out.
        pagesScrollView.post(new Runnable() {
            @Override
            public void run() {
                pagesScrollView.scrollTo(0, getSelectedPosition());
            }
        });
    }
}
