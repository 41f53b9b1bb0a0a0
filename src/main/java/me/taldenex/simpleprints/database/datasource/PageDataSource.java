/*
 * Reads and writes Page rows through the page DAO that each method fetches from
 * DatabaseManager.getInstance(context).getHelper(), with one method per query or column update.
 * Queries filter by book_id and by page state, and each excludes a different set of states, so a
 * caller must pick the method whose filter matches the pages it needs. Updates build an ORMLite
 * UpdateBuilder keyed on id or pk and pass the affected-row count to the inherited
 * getBooleanFromAffectedRows. Each database method catches any exception, logs it under TAG and
 * returns false, null or -1 instead of throwing.
 */
package me.taldenex.simpleprints.database.datasource;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.business.PageStyleBusiness;
import me.taldenex.simpleprints.database.DatabaseManager;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.registry.ServiceRegistry;

public class PageDataSource extends BaseDataSource {
    public static final String TAG = PageDataSource.class.getSimpleName();
    /**
     * Context passed to DatabaseManager.getInstance on every call; nothing else in the class uses
     * it.
     */
    private Context context;
    /**
     * Assigned from ServiceRegistry at the start of getPagesOfBook and getMaxLocalOrderOfBook, so
     * it stays null until one of them runs; getPagesOfBook is the method that reads it.
     */
    private PageStyleBusiness pageStyleBusiness;

    public PageDataSource(Context context) {
        this.context = context;
    }

    /**
     * The DAO's create returns the number of rows inserted (1 for a new page), and that count goes
     * to getBooleanFromAffectedRows. Any exception, such as a constraint failure, is logged and
     * yields false.
     */
    public boolean createPage(Page page) {
        try {
            int createdRows = DatabaseManager.getInstance(context).getHelper().getPageDao().create(page);
            return getBooleanFromAffectedRows(createdRows);
        } catch (Exception e) {
            Log.e(TAG, "createPage", e);
            return false;
        }
    }

    public boolean deletePage(Page page) {
        try {
            DeleteBuilder<Page, Integer> deleteBuilder = DatabaseManager.getInstance(context).getHelper().getPageDao().deleteBuilder();
            // Only page.getId() is used to match the row, so the other fields of the page object
            // play no part; an id with no row deletes 0 rows.
            deleteBuilder.where().eq("id", page.getId());
            int deletedRow = DatabaseManager.getInstance(context).getHelper().getPageDao().delete(deleteBuilder.prepare());
            return getBooleanFromAffectedRows(deletedRow);
        } catch (Exception e) {
            Log.e(TAG, "deletePage", e);
        }
        return false;
    }

    /**
     * Removes every page row whose book_id equals book.getId(), in any state; a book with no pages
     * deletes 0 rows. A null book throws inside the try, and the exception is logged and turned
     * into false.
     */
    public boolean deletePagesOfBook(Book book) {
        try {
            DeleteBuilder<Page, Integer> deleteBuilder = DatabaseManager.getInstance(context).getHelper().getPageDao().deleteBuilder();
            deleteBuilder.where().eq("book_id", book.getId());
            int deletedRow = DatabaseManager.getInstance(context).getHelper().getPageDao().delete(deleteBuilder.prepare());
            return getBooleanFromAffectedRows(deletedRow);
        } catch (Exception e) {
            Log.e(TAG, "deletePagesOfBook", e);
        }
        return false;
    }

    /**
     * Builds the same book_id delete as deletePagesOfBook, so both remove every page of the book
     * regardless of state.
     */
    public boolean deleteAllPagesOfBook(Book book) {
        try {
            DeleteBuilder<Page, Integer> deleteBuilder = DatabaseManager.getInstance(context).getHelper().getPageDao().deleteBuilder();
            deleteBuilder.where().eq("book_id", book.getId());

            int deletedRow = DatabaseManager.getInstance(context).getHelper().getPageDao().delete(deleteBuilder.prepare());
            return getBooleanFromAffectedRows(deletedRow);
        } catch (Exception e) {
            Log.e(TAG, "deletePagesOfBook", e);
        }
        return false;
    }

    /**
     * queryForEq returns all rows with that id. Only the first is used, and null comes back when
     * none match or the query throws, so callers must null-check.
     */
    public Page getPageById(long id) {
        try {
            List<Page> listPages = DatabaseManager.getInstance(context).getHelper().getPageDao()
                    .queryForEq("id", id);
            if (listPages != null && listPages.size() > 0) {
                return listPages.get(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getPageById", e);
        }
        return null;
    }

    /**
     * Matches on the pk column instead of the local id; if several rows share a pk, the first in
     * the DAO's result wins, and no match gives null.
     */
    public Page getPageByPk(String pk) {
        try {
            List<Page> listPages = DatabaseManager.getInstance(context).getHelper().getPageDao()
                    .queryForEq("pk", pk);
            if (listPages != null && listPages.size() > 0) {
                return listPages.get(0);
            }
        } catch (Exception e) {
            Log.e(TAG, "getPageByPk", e);
        }
        return null;
    }

    /**
     * Returns the pages at one order_server position of a book. Pages in IS_DELETING still match
     * here, unlike getAvailablePageList. An empty list means nothing sits at that position; null
     * means the query threw.
     */
    public List<Page> getPageListByPosition(long bookId, int order) {
        try {
            QueryBuilder<Page, Integer> queryBuilder = DatabaseManager.getInstance(context).getHelper()
                    .getPageDao().queryBuilder();


            // book_id = bookId AND order_server = order AND state is neither IS_DELETED nor EMPTY_PAGE
            Where<Page, Integer> where = queryBuilder.where();
            where.eq("book_id", bookId).and().eq("order_server", order).and()
                    .ne("state", Page.State.IS_DELETED).and().ne("state", Page.State.EMPTY_PAGE);

            PreparedQuery<Page> preparedQuery = queryBuilder.prepare();
            return DatabaseManager.getInstance(context).getHelper().getPageDao().query(preparedQuery);

        } catch (Exception e) {
            Log.e(TAG, "getPageListByPosition", e);
            return null;
        }
    }

    /**
     * Unlike getPageListByPosition, this also drops IS_DELETING pages. There is no ORDER BY, so
     * the rows come back in whatever order the database returns them.
     */
    public List<Page> getAvailablePageList(long bookId) {
        try {
            QueryBuilder<Page, Integer> queryBuilder = DatabaseManager.getInstance(context).getHelper()
                    .getPageDao().queryBuilder();

            // book_id = bookId AND state is none of IS_DELETING, IS_DELETED, EMPTY_PAGE
            Where<Page, Integer> where = queryBuilder.where();
            where.eq("book_id", bookId).and().ne("state", Page.State.IS_DELETING).and()
                    .ne("state", Page.State.IS_DELETED).and().ne("state", Page.State.EMPTY_PAGE);

            PreparedQuery<Page> preparedQuery = queryBuilder.prepare();
            return DatabaseManager.getInstance(context).getHelper().getPageDao().query(preparedQuery);
        } catch (Exception e) {
            Log.e(TAG, "getPageListByPosition", e);
            return null;
        }
    }

    /**
     * Matches only pages in state NEED_TO_DELETE_IMAGE_AND_EMPTY_PAGE, not EMPTY_PAGE itself;
     * these are exactly the rows that getPagesOfBook hides.
     */
    public List<Page> getEmptyPagesOfBook(long bookId) {
        try {
            QueryBuilder<Page, Integer> queryBuilderPage = DatabaseManager.getInstance(context).getHelper().getPageDao().queryBuilder();
            Where<Page, Integer> where = queryBuilderPage.where();
            where.eq("book_id", bookId).and()
                    .eq("state", Page.State.NEED_TO_DELETE_IMAGE_AND_EMPTY_PAGE);
            // false means descending, so the highest position comes first, e.g. orders 5, 3, 1.
            queryBuilderPage.orderBy("order_server", false);

            PreparedQuery<Page> emptyPage = queryBuilderPage.prepare();
            return DatabaseManager.getInstance(context).getHelper().getPageDao().query(emptyPage);
        } catch (Exception e) {
            Log.e(TAG, "getEmptyPagesOfBook", e);
            return null;
        }
    }

    /**
     * Loads the book's displayable pages and attaches each page's style from PageStyleBusiness
     * before returning them. The filter also excludes NEED_TO_DELETE_IMAGE_AND_EMPTY_PAGE, so
     * those pages are hidden here even though getAvailablePageList still returns them, while
     * IS_DELETING pages remain.
     */
    public ArrayList<Page> getPagesOfBook(Book book) {
        try {
            // Looked up on every call. If the registry yields null and the book has at least one
            // page, the loop below throws, and the method returns null rather than a partly styled
            // list.
            pageStyleBusiness = (PageStyleBusiness) ServiceRegistry.getService(PageStyleBusiness.TAG);
            QueryBuilder<Page, Integer> queryBuilder = DatabaseManager.getInstance(context).getHelper().getPageDao().queryBuilder();


            // book_id = book id AND state is none of IS_DELETED, NEED_TO_DELETE_IMAGE_AND_EMPTY_PAGE, EMPTY_PAGE
            Where<Page, Integer> where = queryBuilder.where();
            where.eq("book_id", book.getId()).and().ne("state", Page.State.IS_DELETED).and()
                    .ne("state", Page.State.NEED_TO_DELETE_IMAGE_AND_EMPTY_PAGE)
                    .and().ne("state", Page.State.EMPTY_PAGE);


            PreparedQuery<Page> preparedQuery = queryBuilder.prepare();
            List<Page> pages = DatabaseManager.getInstance(context).getHelper().getPageDao().query(preparedQuery);
            for (Page page: pages) {
                page.setCustomPageStyle(pageStyleBusiness.getPageStyle(page));
            }
            // The cast depends on the DAO returning an ArrayList; a ClassCastException would be
            // caught below and give null.
            return (ArrayList<Page>) pages;
        } catch (Exception e) {
            Log.e(TAG, "getPagesOfBook", e);
            return null;
        }
    }

    /**
     * Pages in IS_DELETING or NEED_TO_DELETE_IMAGE_AND_EMPTY_PAGE are not filtered out here, so
     * they can appear in the preview.
     */
    public ArrayList<Page> getPreviewPagesOfBook(Book book) {
        try {
            QueryBuilder<Page, Integer> queryBuilder = DatabaseManager.getInstance(context).getHelper()
                    .getPageDao().queryBuilder();
            // first four pages by order, excluding IS_DELETED and EMPTY_PAGE
            Where<Page, Integer> where = queryBuilder.where();
            where.eq("book_id", book.getId()).and().ne("state", Page.State.IS_DELETED).and()
                    .ne("state", Page.State.EMPTY_PAGE);

            // The limit caps the result at four rows, and true sorts ascending, so the four lowest
            // positions are chosen, e.g. orders 0, 1, 2, 3 out of ten pages.
            queryBuilder.limit(4L).orderBy("order_server", true);

            PreparedQuery<Page> preparedQuery = queryBuilder.prepare();
            return (ArrayList<Page>) DatabaseManager.getInstance(context).getHelper().getPageDao().query(preparedQuery);
        } catch (Exception e) {
            Log.e(TAG, "getPreviewPagesOfBook", e);
            return null;
        }
    }

    /**
     * Writes only the caption column of the row with this id; a pageId with no row gives 0
     * affected rows. SelectArg binds the text as a statement argument, so quotes or null pass
     * through as data rather than being spliced into the SQL.
     */
    public boolean updateCaption(long pageId, String caption) {
        try {
            UpdateBuilder<Page, Integer> updateBuilder = DatabaseManager.getInstance(context).getHelper()
                    .getPageDao().updateBuilder();
            updateBuilder.where().eq("id", pageId);
            updateBuilder.updateColumnValue("caption", new SelectArg(
                    caption));
            int updatedRows = DatabaseManager.getInstance(context).getHelper().getPageDao()
                    .update(updateBuilder.prepare());
            return getBooleanFromAffectedRows(updatedRows);
        } catch (Exception e) {
            Log.e(TAG, "updateCaption", e);
        }
        return false;
    }

    /**
     * Same pattern as updateCaption, but on LOCAL_TEMP_CAPTION; the caption column is left
     * untouched.
     */
    public boolean updateLocalTempCaption(long pageId, String localTempCaption){
        try {
            UpdateBuilder<Page, Integer> updateBuilder = DatabaseManager.getInstance(context).getHelper()
                    .getPageDao().updateBuilder();
            updateBuilder.where().eq("id", pageId);
            updateBuilder.updateColumnValue("LOCAL_TEMP_CAPTION", new SelectArg(
                    localTempCaption));
            int updatedRows = DatabaseManager.getInstance(context).getHelper().getPageDao()
                    .update(updateBuilder.prepare());
            return BaseDataSource.getBooleanFromAffectedRows(updatedRows);
        } catch (Exception e) {
            Log.e(TAG, "updateLocalTempCaption", e);
        }
        return false;
    }

    /**
     * Sets the is_editing flag of one row by id; the boolean is bound through SelectArg like the
     * string setters.
     */
    public boolean updateIsEditing(long pageId, boolean IsEditing) {
        try {
            UpdateBuilder<Page, Integer> updateBuilder = DatabaseManager.getInstance(context).getHelper()
                    .getPageDao()
                    .updateBuilder();
            updateBuilder.where().eq("id", pageId);
            updateBuilder.updateColumnValue("is_editing", new SelectArg(IsEditing));
            int updatedRows = DatabaseManager.getInstance(context).getHelper().getPageDao()
                    .update(updateBuilder.prepare());
            return getBooleanFromAffectedRows(updatedRows);
        } catch (Exception e) {
            Log.e(TAG, "updateIsEditing", e);
        }
        return false;
    }

    /**
     * Only this row changes and other pages are not renumbered. Two rows can therefore end up with
     * the same order_server, and getPageListByPosition would then return both.
     */
    public boolean updateOrderOfPage(long pageId, int order) {
        try {
            UpdateBuilder<Page, Integer> updateBuilder = DatabaseManager.getInstance(context).getHelper()
                    .getPageDao()
                    .updateBuilder();
            updateBuilder.where().eq("id", pageId);
            updateBuilder.updateColumnValue("order_server", order);
            int updatedRows = DatabaseManager.getInstance(context).getHelper().getPageDao()
                    .update(updateBuilder.prepare());
            return getBooleanFromAffectedRows(updatedRows);
        } catch (Exception e) {
            Log.e(TAG, "updateOrderOfPage", e);
        }
        return false;
    }

    /**
     * Keyed on pk rather than id, so every row sharing that pk receives the new METADATA value.
     */
    public boolean updateMetadataOfPage(String pagePk, String metadata){
        try {
            UpdateBuilder<Page, Integer> updateBuilder = DatabaseManager.getInstance(context).getHelper()
                    .getPageDao()
                    .updateBuilder();
            updateBuilder.where().eq("pk", pagePk);
            updateBuilder.updateColumnValue("METADATA", new SelectArg(metadata));
            int updatedRows = DatabaseManager.getInstance(context).getHelper().getPageDao()
                    .update(updateBuilder.prepare());
            return getBooleanFromAffectedRows(updatedRows);
        } catch (Exception e) {
            Log.e(TAG, "updateMetadataOfPage", e);
        }
        return false;
    }

    /**
     * Overwrites most columns of the row matching page.getId() with the object's current fields,
     * so any stale or null field replaces the stored value. When hasOrder is false, the stored
     * order_server is kept. A page without a book is rejected with false before any query is
     * built.
     */
    public boolean updatePage(Page page, boolean hasOrder) {
        try {
            if (page.getBook() == null) return false;
            UpdateBuilder<Page, Integer> updateBuilder = DatabaseManager.getInstance(context).getHelper()
                    .getPageDao().updateBuilder();
            updateBuilder.where().eq("id", page.getId());

            // URL and caption values are wrapped in SelectArg so they are bound as statement
            // arguments; the other columns receive the raw getter values.
            updateBuilder.updateColumnValue("base_url", new SelectArg(page.getBaseURL()));
            // book_id comes from the page's Book object, which is why a null book is refused
            // above.
            updateBuilder.updateColumnValue("book_id", page.getBook().getId());
            updateBuilder.updateColumnValue("caption", new SelectArg(page.getCaption()));
            updateBuilder.updateColumnValue("crop_url", new SelectArg(page.getCropURL()));
            updateBuilder.updateColumnValue("crop_rect", page.getCropRect());
            updateBuilder.updateColumnValue("local_orientation", page.getLocalOrientation());
            updateBuilder.updateColumnValue("local_url", new SelectArg(page.getLocalUrl()));
            if (hasOrder)
                updateBuilder.updateColumnValue("order_server", page.getOrder());
            updateBuilder.updateColumnValue("original_local_url", new SelectArg(page.getOriginalLocalUrl()));
            updateBuilder.updateColumnValue("original_size", page.getOriginalSize());
            updateBuilder.updateColumnValue("pk", page.getPk());
            updateBuilder.updateColumnValue("preview_thumbnail_url", new SelectArg(page.getPreviewThumbnailUrl()));
            updateBuilder.updateColumnValue("rotate_angle", page.getRotateAngle());
            updateBuilder.updateColumnValue("session_id", page.getSessionId());
            updateBuilder.updateColumnValue("state", page.getState());
            updateBuilder.updateColumnValue("is_editing", page.isEditing());
            updateBuilder.updateColumnValue("type", page.getType());
            updateBuilder.updateColumnValue("updated_at", page.getUpdatedAt());
            updateBuilder.updateColumnValue("uploaded_size", page.getUploadedSize());
            updateBuilder.updateColumnValue("image_id", page.getBaseImage());
            updateBuilder.updateColumnValue("IS_CHANGED_COMPONENT_IMAGES", page.isChangedComponentImages());

            int updatedRows = DatabaseManager.getInstance(context).getHelper().getPageDao()
                    .update(updateBuilder.prepare());
            return getBooleanFromAffectedRows(updatedRows);
        } catch (Exception e) {
            Log.e(TAG, "updatePage", e);
        }
        return false;
    }

    /**
     * Writes only the state column. Like updatePage, it returns false without querying when the
     * page has no book, even though the book is not part of this update.
     */
    public boolean updateStateOfPage(Page page) {
        try {
            if (page.getBook() == null) return false;
            UpdateBuilder<Page, Integer> updateBuilder = DatabaseManager.getInstance(context).getHelper()
                    .getPageDao().updateBuilder();
            updateBuilder.where().eq("id", page.getId());
            updateBuilder.updateColumnValue("state", page.getState());
            int updatedRows = DatabaseManager.getInstance(context).getHelper().getPageDao()
                    .update(updateBuilder.prepare());
            return getBooleanFromAffectedRows(updatedRows);
        } catch (Exception e) {
            Log.e(TAG, "updateStateOfPage", e);
        }
        return false;
    }

    /**
     * Same book guard and single-column pattern as updateStateOfPage, applied to the type column.
     */
    public boolean updateTypeOfPage(Page page) {
        try {
            if (page.getBook() == null) return false;
            UpdateBuilder<Page, Integer> updateBuilder = DatabaseManager.getInstance(context).getHelper()
                    .getPageDao().updateBuilder();
            updateBuilder.where().eq("id", page.getId());
            updateBuilder.updateColumnValue("type", page.getType());
            int updatedRows = DatabaseManager.getInstance(context).getHelper().getPageDao()
                    .update(updateBuilder.prepare());
            return getBooleanFromAffectedRows(updatedRows);
        } catch (Exception e) {
            Log.e(TAG, "updateTypeOfPage", e);
        }
        return false;
    }

    /**
     * Sets type from the given Page.Type by id alone, with no book check, unlike updateTypeOfPage.
     */
    public boolean updatePageStyle(long pageId, Page.Type pageStyle) {
        try {
            UpdateBuilder<Page, Integer> updateBuilder = DatabaseManager.getInstance(context).getHelper()
                    .getPageDao().updateBuilder();
            updateBuilder.where().eq("id", pageId);
            updateBuilder.updateColumnValue("type", pageStyle);
            int updatedRows = DatabaseManager.getInstance(context).getHelper().getPageDao()
                    .update(updateBuilder.prepare());
            return getBooleanFromAffectedRows(updatedRows);
        } catch (Exception e) {
            Log.e(TAG, "updatePageStyle", e);
        }
        return false;
    }

    /**
     * Stores a path in LOCAL_FIT_TO_PAGE_TEMP_FILE for one row, bound through SelectArg.
     */
    public boolean updateLocalFitToPageTempFile(long pageId, String url){
        try {
            UpdateBuilder<Page, Integer> updateBuilder = DatabaseManager.getInstance(context).getHelper()
                    .getPageDao().updateBuilder();
            updateBuilder.where().eq("id", pageId);
            updateBuilder.updateColumnValue("LOCAL_FIT_TO_PAGE_TEMP_FILE", new SelectArg(url));
            int updatedRows = DatabaseManager.getInstance(context).getHelper().getPageDao()
                    .update(updateBuilder.prepare());
            return getBooleanFromAffectedRows(updatedRows);
        } catch (Exception e) {
            Log.e(TAG, "updateLocalFitToPageTempFile", e);
        }
        return false;
    }

    /**
     * Same single-column pattern, writing LOCAL_PREVIEW_THUMBNAIL.
     */
    public boolean updateLocalPreviewThumbnailUrl(long pageId, String url){
        try {
            UpdateBuilder<Page, Integer> updateBuilder = DatabaseManager.getInstance(context).getHelper()
                    .getPageDao().updateBuilder();
            updateBuilder.where().eq("id", pageId);
            updateBuilder.updateColumnValue("LOCAL_PREVIEW_THUMBNAIL", new SelectArg(url));
            int updatedRows = DatabaseManager.getInstance(context).getHelper().getPageDao()
                    .update(updateBuilder.prepare());
            return getBooleanFromAffectedRows(updatedRows);
        } catch (Exception e) {
            Log.e(TAG, "updateLocalPreviewThumbnailUrl", e);
        }
        return false;
    }

    /**
     * Same single-column pattern, writing LOCAL_TEMP_PREVIEW_THUMBNAIL, a separate column from
     * LOCAL_PREVIEW_THUMBNAIL.
     */
    public boolean updateLocalTempPreviewThumbnailUrl(long pageId, String url){
        try {
            UpdateBuilder<Page, Integer> updateBuilder = DatabaseManager.getInstance(context).getHelper()
                    .getPageDao().updateBuilder();
            updateBuilder.where().eq("id", pageId);
            updateBuilder.updateColumnValue("LOCAL_TEMP_PREVIEW_THUMBNAIL", new SelectArg(url));
            int updatedRows = DatabaseManager.getInstance(context).getHelper().getPageDao()
                    .update(updateBuilder.prepare());
            return getBooleanFromAffectedRows(updatedRows);
        } catch (Exception e) {
            Log.e(TAG, "updateLocalTempPreviewThumbnailUrl", e);
        }
        return false;
    }

    /**
     * Returns the order_server of the highest-positioned live page of the book. For example, pages
     * at 0, 1 and 4 give 4. It returns -1 both when the book has no such page and when the query
     * fails, so callers cannot tell these two cases apart.
     */
    public int getMaxLocalOrderOfBook(long bookId) {
        try {
            pageStyleBusiness = (PageStyleBusiness) ServiceRegistry.getService(PageStyleBusiness.TAG);
            QueryBuilder<Page, Integer> queryBuilder = DatabaseManager.getInstance(context).getHelper().getPageDao().queryBuilder();

            // highest order among pages that are not IS_DELETED, IS_DELETING or EMPTY_PAGE
            Where<Page, Integer> where = queryBuilder.where();
            where.eq("book_id", bookId).and().ne("state", Page.State.IS_DELETED).and()
                    .ne("state", Page.State.IS_DELETING).and()
                    .ne("state", Page.State.EMPTY_PAGE);
            queryBuilder.orderBy("order_server", false);

            PreparedQuery<Page> preparedQuery = queryBuilder.prepare();
            // The descending sort plus queryForFirst fetches only the top row instead of loading
            // the whole list.
            Page lastPageOfBook = DatabaseManager.getInstance(context).getHelper().getPageDao().queryForFirst(preparedQuery);
            if (lastPageOfBook != null)
                return lastPageOfBook.getOrder();
        } catch (Exception e) {
            Log.e(TAG, "getMaxLocalOrderOfBook", e);
        }
        return -1;
    }
}
