/*
 * Describes a photo book stored in the "book" table, whose pages and purchased orders are kept
 * only in memory and filled from JSON. Each page has a one-based order number and a state. Lookups
 * skip pages that are deleted or being deleted, and the layout methods lay those orders out as
 * printable spreads. The print size is never below 21 pages: it grows with the highest live order,
 * and the display and layout helpers build on that figure. createPageToUpload turns a LocalImage
 * into a page waiting for upload and may first refresh the image through the registered
 * ImageDataSource.
 */
package me.taldenex.simpleprints.database.table;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import me.taldenex.simpleprints.database.datasource.ImageDataSource;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.StringUtil;

@DatabaseTable(tableName = "book")
public class Book implements Serializable {

    private static final String TAG = Book.class.getSimpleName();

    public static class Fields {
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String CREATED = "created";
        public static final String IS_DELETED = "is_deleted";
        public static final String POSTS_COUNT = "posts_count";
        public static final String DISPLAY_HEADER = "display_header";
        public static final String PREVIEW_URL = "preview_url";
        public static final String PK = "pk";
        public static final String SPINE_TEXT = "spine_text";
        public static final String TITLE_PAGE_THUMBNAIL = "title_page_thumbnail";
        public static final String ORDER_COUNT = "order_count";
        public static final String SHARED_KEY = "shared_key";
        public static final String HAS_SEEN_CUSTOM_TEXT = "has_seen_custom_text";
        public static final String PAPER_TYPE = "paper_type";
    }

    /**
     * Local id that the database generates unless a nonzero value was set before insert. It is
     * separate from mPk, the server id.
     */
    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = Fields.ID, canBeNull = false)
    private long mId;
    @DatabaseField(columnName = Fields.CREATED)
    private Date mCreated;
    @DatabaseField(columnName = Fields.DISPLAY_HEADER)
    private boolean mDisplayHeader = true;
    @DatabaseField(columnName = Fields.IS_DELETED)
    private boolean mIsDeleted = false;
    @DatabaseField(columnName = Fields.NAME)
    private String mName;
    @DatabaseField(columnName = Fields.POSTS_COUNT)
    private int mPostsCount;
    @DatabaseField(columnName = Fields.PREVIEW_URL)
    private String mPreviewUrl;
    @DatabaseField(columnName = Fields.PK)
    private long mPk;
    @DatabaseField(columnName = Fields.SPINE_TEXT)
    private String mSpineText;
    @DatabaseField(columnName = Fields.TITLE_PAGE_THUMBNAIL)
    private String titlePageThumbnail;
    @DatabaseField(columnName = Fields.ORDER_COUNT)
    private int orderCount;
    @DatabaseField(columnName = Fields.SHARED_KEY)
    private String sharedKey;
    /**
     * orders and pages are not columns. They exist only in memory and come from JSON
     * "purchased_orders" and "posts" or from addPage.
     */
    private List<PurchasedOrder> orders;
    @DatabaseField(columnName = Fields.HAS_SEEN_CUSTOM_TEXT)
    private boolean hasSeenCustomText = false;
    private ArrayList<Page> pages;
    @DatabaseField(columnName = Fields.PAPER_TYPE)
    private String paperType;

    public long getId() {
        return this.mId;
    }

    public void setId(long id) {
        this.mId = id;
    }

    @JsonProperty("created_at")
    public Date getCreated() {
        return this.mCreated;
    }

    @JsonProperty("created_at")
    public void setCreatedAt(final long createdAt) {
        Log.i(TAG, "createdAt: " + createdAt);
        this.mCreated = new Date(createdAt * 1000);
    }

    @JsonProperty("name")
    public String getName() {
        return StringUtil.getNotNullString(this.mName);
    }

    @JsonProperty("name")
    public void setName(String mName) {
        this.mName = mName;
    }

    @JsonProperty("posts")
    public ArrayList<Page> getPages() {
        return this.pages;
    }

    @JsonProperty("posts")
    public void setPages(ArrayList<Page> pages) {
        // A null from JSON is ignored, so pages that are already loaded are kept.
        if (pages != null) {
            this.pages = pages;
        }
    }

    @JsonProperty("book_preview_url")
    public String getPreviewUrl() {
        return this.mPreviewUrl;
    }

    @JsonProperty("book_preview_url")
    public void setPreviewUrl(String mPreviewUrl) {
        this.mPreviewUrl = mPreviewUrl;
    }

    /**
     * JSON "id" is the server's key and goes into mPk, never into the local mId.
     */
    @JsonProperty("id")
    public long getPk() {
        return this.mPk;
    }

    @JsonProperty("id")
    public void setPk(long mPk) {
        this.mPk = mPk;
    }

    @JsonProperty("spine_text")
    public String getSpineText() {
        return this.mSpineText;
    }

    @JsonProperty("spine_text")
    public void setSpineText(String mSpineText) {
        this.mSpineText = mSpineText;
    }

    @JsonProperty("posts_count")
    public int getPostsCount() {
        return this.mPostsCount;
    }

    @JsonProperty("posts_count")
    public void setPostsCount(int mPostsCount) {
        this.mPostsCount = mPostsCount;
    }

    @JsonProperty("title_page_thumbnail")
    public String getTitlePageThumbnail() {
        return this.titlePageThumbnail;
    }

    @JsonProperty("title_page_thumbnail")
    public void setTitlePageThumbnail(String url) {
        this.titlePageThumbnail = url;
    }

    @JsonProperty("order_count")
    public int getOrderCount() {
        return this.orderCount;
    }

    @JsonProperty("order_count")
    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    @JsonProperty("shared_key")
    public String getSharedKey() {
        return this.sharedKey;
    }

    @JsonProperty("shared_key")
    public void setSharedKey(String sharedKey) {
        this.sharedKey = sharedKey;
    }

    @JsonProperty("has_seen_custom_text")
    public boolean hasSeenCustomText() {
        return hasSeenCustomText;
    }

    public void setHasSeenCustomText(boolean hasSeenCustomText) {
        this.hasSeenCustomText = hasSeenCustomText;
    }

    public boolean isDeleted() {
        return mIsDeleted;
    }

    public void setDeleted(boolean deleted) {
        this.mIsDeleted = deleted;
    }

    @JsonProperty("purchased_orders")
    public List<PurchasedOrder> getOrders() {
        return this.orders;
    }

    @JsonProperty("purchased_orders")
    public void setOrders(List<PurchasedOrder> orders) {
        this.orders = orders;
    }

    public String getPaperType() {
        return paperType;
    }

    public void setPaperType(String paperType) {
        this.paperType = paperType;
    }

    /**
     * Sets the back-reference before adding and creates the list on first use.
     */
    public void addPage(Page page) {
        page.setBook(this);
        if (pages == null) {
            pages = new ArrayList<>();
        }
        pages.add(page);
    }

    /**
     * Returns the highest order among non-null pages that are not deleted or being deleted, and 0
     * if there are none. Example: orders 3 and 5 live and 7 deleted gives 5.
     */
    public int getMaxLocalOrder() {
        if (pages == null) {
            return 0;
        }

        int maxOrder = 0;
        for (Page p : pages) {
            if (p == null || p.getState() == Page.State.IS_DELETED || p.getState() == Page.State.IS_DELETING) {
                continue;
            }
            if (maxOrder < p.getOrder()) {
                maxOrder = p.getOrder();
            }
        }

        return maxOrder;
    }

    public Page getPage(int position) {
        // Requires pages to be non-null and position to be non-negative. A position past the end
        // returns null instead of throwing.
        return position < pages.size() ? pages.get(position) : null;
    }

    /**
     * Returns the first page with that order, including deleted ones. A null entry in the list
     * would throw here.
     */
    public Page getPageByOrder(int order) {
        if (pages != null) {
            for (Page page : pages) {
                if (page.getOrder() == order) {
                    return page;
                }
            }
        }

        return null;
    }

    /**
     * Same search as getPageByOrder, but deleted and deleting pages are passed over.
     */
    public Page getAvailablePageByOrder(int order) {
        if (pages != null) {
            for (Page page : pages) {
                if (page.getOrder() == order && page.getState() != Page.State.IS_DELETED && page.getState() != Page.State.IS_DELETING) {
                    return page;
                }
            }
        }

        return null;
    }

    /**
     * Counts every entry, including deleted pages.
     */
    public int getPageCount() {
        if (pages == null) {
            return 0;
        }

        return pages.size();
    }

    /**
     * At least 21, and otherwise the highest live order. Examples: no pages gives 21; max order 10
     * gives 21; max order 30 gives 30. If every page is deleted, getMaxLocalOrder returns 0, so
     * the result is also 21.
     */
    public int getPageCountForPrinting() {
        if (getPageCount() <= 0) {
            return 21;
        }

        return Math.max(21, getMaxLocalOrder());
    }

    // Do not include back cover.
    public int getNumberOfPagesForDisplaying() {
        return getPageCountForPrinting() - 1;
    }

    /**
     * Walks the orders position+1 to position+count and subtracts one for each free slot until it
     * finds one that is taken. Example: count 3, position 5, order 6 empty and order 7 taken
     * returns 2. Orders 6, 7 and 8 all empty returns 0. Pages count as taken even if they are
     * deleted.
     */
    public int getIncrementOrderOfOldPages(int count, int position) {
        int increment = count;
        for (int i = 0; i < count; i++) {
            if (getPageByOrder(position + i + 1) != null) {
                return increment;
            } else {
                increment--;
            }
        }

        return increment;
    }

    /**
     * image.getImage() must be non-null. The stored order is order + 1, so the caller passes a
     * zero-based index: 0 becomes order 1.
     */
    public Page createPageToUpload(LocalImage image, int order) {
        Page page = new Page();
        Image imageToUpload = image.getImage();
        // A missing crop rect, or the literal text "null", makes the image data source refresh the
        // image first. This has to come before the fields below are copied from it.
        if (TextUtils.isEmpty(imageToUpload.getCropRect()) || imageToUpload.getCropRect().equals("null")) {
            ImageDataSource imageDataSource = (ImageDataSource) ServiceRegistry.getService(ImageDataSource.TAG);
            imageDataSource.updateImage(imageToUpload);
        }
        page.setBaseImage(imageToUpload);
        page.setUploadedSize(imageToUpload.getUploadedSize());
        page.setBaseURL(imageToUpload.getS3Link());
        page.setCropRect(imageToUpload.getCropRect());
        page.setOriginalLocalUrl(image.getImageUrl());

        page.setLocalUrl(image.getImageUrl());
        page.setPreviewThumbnailUrl(image.getImageUrl());

        page.setOriginalSize(imageToUpload.getOriginalSize());
        page.setLocalOrientation(image.getOrientation());

        page.setOrder(order + 1);
        page.setBook(this);
        page.setState(Page.State.WAITING_TO_UPLOAD_TO_S3);
        page.setSessionId(Session.getInstance().getId());
        page.setSource(image.getSource());

        return page;
    }

    /**
     * Builds a slot list of pages and nulls. Order 1 is followed by two empty slots, then orders 2
     * to the total follow in sequence, with null wherever no live page exists.
     */
    public List<Page> getListOfPagesOnBookLayout() {
        List<Page> result = new ArrayList<>();
        int totalPageCount = getPageCountForPrinting();
        for (int i = 1; i <= totalPageCount; i++) {
            if (i == 1) {
                //empty next page on title page
                result.add(getAvailablePageByOrder(1));
                result.add(null);
                result.add(null);
            } else {
                result.add(getAvailablePageByOrder(i));
            }
        }
        // Pads an even total so the list length is always even. Example: total 21 gives 3 + 20 + 1
        // = 24 slots; total 22 gives 3 + 21 + 1 pad + 1 = 26 slots.
        if (totalPageCount % 2 == 0) {
            result.add(null);
        }
        //Back Cover
        result.add(null);
        return result;
    }

    @Override
    public String toString() {
        return "Book{ " +
                " mId=" + mId +
                ", mCreated=" + mCreated +
                ", mDisplayHeader=" + mDisplayHeader +
                ", mIsDeleted=" + mIsDeleted +
                ", mName='" + mName + '\'' +
                ", mPostsCount=" + mPostsCount +
                ", mPreviewUrl='" + mPreviewUrl + '\'' +
                ", mPk=" + mPk +
                ", mSpineText='" + mSpineText + '\'' +
                ", titlePageThumbnail='" + titlePageThumbnail + '\'' +
                ", orderCount=" + orderCount +
                ", HasSeenCustomText=" + hasSeenCustomText +
                '}';
    }

    /**
     * Logs each page, or that the list is null, at error level.
     */
    public void printPages() {
        if (pages != null) {
            for (Page p : pages) {
                Log.e(TAG, "page: " + p);
            }
        } else {
            Log.e(TAG, "pages: null");
        }
    }

    /**
     * Returns one entry per order from 1 to the highest live order and fills each gap with a new
     * EMPTY_PAGE placeholder that is not linked to this book. Example: live orders 1 and 3 give
     * [page 1, empty 2, page 3]. With no live pages, the result is empty.
     */
    public List<Page> getPageListForPageEditor() {
        List<Page> pageList = new ArrayList<>();
        int order = 1;
        int maxOrder = getMaxLocalOrder();

        while (order <= maxOrder)
        {
            Page page = getAvailablePageByOrder(order);
            if (page != null) {
                pageList.add(page);
            } else {
                page = new Page();
                page.setOrder(order);
                page.setState(Page.State.EMPTY_PAGE);
                pageList.add(page);
            }
            ++order;
        }

        return pageList;
    }
}
