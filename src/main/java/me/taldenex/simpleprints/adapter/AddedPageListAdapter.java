/*
 * Shows a list of pages in a RecyclerView and picks one of three row kinds by position. Position 0
 * becomes an add-new-images button that posts an AddNewImagesToTopBarData event on the app bus.
 * The last position becomes a spacer one pixel wide and one page row tall, and every other
 * position becomes a page preview. Page rows load their preview through Fresco, and a long press
 * starts a drag whose ClipData names the page. The first and last list entries are never drawn as
 * pages, and notifyDataSetChanged(List) swaps in a new list and refreshes every row.
 */
package me.taldenex.simpleprints.adapter;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.bus.SimplePrintsBus;
import me.taldenex.simpleprints.bus.data.AddNewImagesToTopBarData;
import me.taldenex.simpleprints.database.table.ComponentImage;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.util.ImageViewUtil;
import me.taldenex.simpleprints.widget.MyDragShadowBuilder;
import me.taldenex.simpleprints.widget.OnSingleClickListener;

public class AddedPageListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Holder for the last position; it shows no page and only takes up the height of a page row.
     */
    public class NullViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.row_page_editor_header_layout) protected RelativeLayout headerLayout;

        public NullViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            setupLayoutParams();
        }

        /**
         * A width of 1 pixel keeps the row nearly invisible, while the height matches
         * row_added_page_height so it lines up with page rows; getDimension returns pixels as a
         * float, which the cast truncates.
         */
        private void setupLayoutParams() {
            ViewGroup.LayoutParams params = headerLayout.getLayoutParams();
            params.width = 1;
            params.height = (int) context.getResources().getDimension(R.dimen.row_added_page_height);
            headerLayout.setLayoutParams(params);
        }
    }

    public class AddNewImagesViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.row_add_new_images_at_top_bar_layout) protected RelativeLayout addNewImagesLayout;

        public AddNewImagesViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            addNewImagesLayout.setOnClickListener(new OnSingleClickListener() {
                @Override
                public void onSingleClick(View v) {
                    // The holder does not add images itself; it only posts the event for whatever
                    // listens on the bus.
                    SimplePrintsBus.getBus().post(new AddNewImagesToTopBarData());
                }
            });
        }
    }

    public class PageViewHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.row_added_page_image_view) public SimpleDraweeView pagePreviewImageView;
        /**
         * Set again on every bind by setupDragView, so a recycled holder drags the page it
         * currently shows.
         */
        private Page page;

        public PageViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }

        /**
         * Called from onBindViewHolder on each bind; setOnLongClickListener replaces the previous
         * listener rather than adding another.
         */
        private void setupDragView(final Page page) {
            this.page = page;
            pagePreviewImageView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    startDragging();
                    // Returning false reports the long click as not consumed.
                    return false;
                }
            });
        }

        private void startDragging() {
            Log.i(TAG, "startDragging");
            String[] allowedTypes = {"text/plain"};
            // Saved pages (id > 0) are identified by id, and unsaved ones by their first image's
            // local path. That branch needs at least one component image, so without one no drag starts.
            if (page.getId() > 0) {
                // For example, a page with id 7 gives the added_page string followed by 7 as the
                // drag text.
                ClipData.Item item = new ClipData.Item(context.getString(R.string.added_page) + page.getId());
                ClipData clipData = new ClipData(page.getPk(), allowedTypes, item);
                startDraggingWithData(clipData);
            } else if (page.getComponentImages() != null && !page.getComponentImages().isEmpty()) {
                ComponentImage componentImage = page.getComponentImages().get(0);
                ClipData.Item item = new ClipData.Item(context.getString(R.string.added_page_url) + componentImage.getLocalUrl());
                ClipData clipData = new ClipData(page.getPk(), allowedTypes, item);
                startDraggingWithData(clipData);
            }
        }

        private void startDraggingWithData (ClipData clipData) {
            // startDrag is deprecated from API 24 on
            View.DragShadowBuilder shadowBuilder = new MyDragShadowBuilder(pagePreviewImageView);
            // API 24 (N) and later use startDragAndDrop, and older versions fall back to
            // startDrag. The image view itself is passed as local state, so drop handlers in the
            // same activity can read it from the drag event.
            if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                pagePreviewImageView.startDragAndDrop(clipData, shadowBuilder, pagePreviewImageView, 0);
            } else {
                pagePreviewImageView.startDrag(clipData, shadowBuilder, pagePreviewImageView, 0);
            }
        }
    }

    private static final String TAG = AddedPageListAdapter.class.getSimpleName();
    private List<Page> pageList;
    /**
     * Row kinds returned by getItemViewType; FIRST_PAGE_TYPE reaches the final else in
     * onCreateViewHolder.
     */
    private static final int FIRST_PAGE_TYPE = 0;
    private static final int NORMAL_PAGE_TYPE = 1;
    private static final int LAST_PAGE_TYPE = 2;
    /**
     * Used by the holders for dimensions and strings, while onCreateViewHolder inflates with the
     * parent's context.
     */
    private Context context;

    public AddedPageListAdapter(Context context, List<Page> pageList) {
        this.context = context;
        this.pageList = pageList;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        if (viewType == NORMAL_PAGE_TYPE) {
            View view = LayoutInflater.from(context).inflate(R.layout.row_added_page, parent, false);
            return new PageViewHolder(view);
        } else if (viewType == LAST_PAGE_TYPE) {
            View view = LayoutInflater.from(context).inflate(R.layout.row_page_editor_header, parent, false);
            return new NullViewHolder(view);
        } else {
            View view = LayoutInflater.from(context).inflate(R.layout.row_add_new_images_at_top_bar, parent, false);
            return new AddNewImagesViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // Only page rows need binding, because the add button and the spacer are fully set up when
        // their holders are created.
        if (getItemViewType(position) == NORMAL_PAGE_TYPE) {
            PageViewHolder pageViewHolder = (PageViewHolder) viewHolder;
            Page page = pageList.get(position);
            ImageViewUtil.drawImageOfPageWithFresco(pageViewHolder.pagePreviewImageView, page);
            List<ComponentImage> componentImages = page.getComponentImages();
            // If the page has images, the first image's local path is used, and its server URL is
            // used only when the local path is null or empty. If it has none, the preview comes
            // from ImageViewUtil alone.
            if (componentImages != null && componentImages.size() > 0) {
                ComponentImage componentImage = componentImages.get(0);
                String localUrl = componentImage.getLocalUrl();
                String serverUrl = componentImage.getServerUrl();
                if (!TextUtils.isEmpty(localUrl)) {
                    pageViewHolder.pagePreviewImageView.setImageURI(localUrl);
                } else {
                    pageViewHolder.pagePreviewImageView.setImageURI(serverUrl);
                }
            } else {
                ImageViewUtil.drawImageOfPageWithFresco(pageViewHolder.pagePreviewImageView, page);
            }
            pageViewHolder.setupDragView(page);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        if (pageList != null) {
            return pageList.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is checked first, so a single item shows only the add row, and with two items
        // position 1 is the spacer and no page row appears. With five items, positions 1 to 3 are
        // page rows.
        if (position == 0) {
            return FIRST_PAGE_TYPE;
        } else if (position == pageList.size() - 1) {
            return LAST_PAGE_TYPE;
        } else {
            return NORMAL_PAGE_TYPE;
        }
    }

    /**
     * Keeps the given list itself rather than a copy, so later changes to that list appear on the
     * next refresh; then redraws all rows.
     */
    public void notifyDataSetChanged(List<Page> pageList) {
        this.pageList = pageList;
        super.notifyDataSetChanged();
    }
}
