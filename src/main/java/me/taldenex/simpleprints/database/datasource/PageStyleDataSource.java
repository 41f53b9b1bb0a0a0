/*
 * Stores style rows, each linked to a page through its page_id column, using the PageStyle DAO
 * from DatabaseManager.getInstance(context).getHelper(). Creation, lookup by page, full-object
 * update, reassignment to another page and deletion by page or by style id are each one prepared
 * statement. Failures are logged under TAG and yield false or null, while the void deletes give
 * the caller no result.
 */
package me.taldenex.simpleprints.database.datasource;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import me.taldenex.simpleprints.database.DatabaseManager;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.database.table.PageStyle;

public class PageStyleDataSource extends BaseDataSource {
    public static final String TAG = PageStyleDataSource.class.getSimpleName();
    private Context context;

    public PageStyleDataSource(Context context) {
        this.context = context;
    }

    /**
     * The affected-row count from create goes to getBooleanFromAffectedRows; an exception gives
     * false.
     */
    public boolean createPageStyle(PageStyle pageStyle) {
        try {
            int createdRows = DatabaseManager.getInstance(context).getHelper().getPageStyleDao().create(pageStyle);
            return getBooleanFromAffectedRows(createdRows);
        } catch (Exception e) {
            Log.e(TAG, "createPageStyle", e);
            return false;
        }
    }

    /**
     * Targets every style row whose page_id equals pageId. Nothing is returned, so callers cannot
     * see whether anything was deleted.
     */
    public void deletePageStyleByPageId(long pageId) {
        try {
            DeleteBuilder<PageStyle, Integer> deleteBuilder = DatabaseManager.getInstance(context).getHelper().getPageStyleDao().deleteBuilder();
            deleteBuilder.where().eq("page_id", pageId);

            DatabaseManager.getInstance(context).getHelper().getPageDao()
                    .delete((PreparedDelete<Page>) (PreparedDelete) deleteBuilder.prepare());

        } catch (Exception e) {
            Log.e(TAG, "deletePageStyleByPageId", e);
        }
    }

    /**
     * Returns the first style row for the page, or null when the page has none or the lookup
     * throws. If several rows share a page_id, only one of them is seen.
     */
    public PageStyle getPageStyleByPageId(long pageId) {
        try {
            QueryBuilder<PageStyle, Integer> queryBuilder = DatabaseManager.getInstance(context).getHelper()
                    .getPageStyleDao().queryBuilder();

            Where<PageStyle, Integer> where = queryBuilder.where();
            where.eq("page_id", pageId);

            PreparedQuery<PageStyle> preparedQuery = queryBuilder.prepare();
            return DatabaseManager.getInstance(context).getHelper().getPageStyleDao().queryForFirst(preparedQuery);
        } catch (Exception e) {
            Log.e(TAG, "getPageStyleByPageId", e);
        }
        return null;
    }

    /**
     * ORMLite's update(T) picks the row by the object's id field and overwrites every mapped
     * column with the object's current values.
     */
    public boolean updatePageStyle(PageStyle pageStyle) {
        try {
            int updatedRows = DatabaseManager.getInstance(context).getHelper().getPageStyleDao().update(pageStyle);
            return getBooleanFromAffectedRows(updatedRows);
        } catch (Exception e) {
            Log.e(TAG, "updatePageStyle", e);
        }
        return false;
    }


    /**
     * Changes only page_id of the style row with this id, so the style moves to another page
     * without being recreated; the value is bound via SelectArg.
     */
    public boolean updatePageId(long pageStyleId, long pageId) {
        try {
            UpdateBuilder<PageStyle, Integer> updateBuilder = DatabaseManager.getInstance(context).getHelper()
                    .getPageStyleDao().updateBuilder();
            updateBuilder.where().eq("id", pageStyleId);
            updateBuilder.updateColumnValue("page_id", new SelectArg(
                    pageId));
            int updatedRow = DatabaseManager.getInstance(context).getHelper().getPageStyleDao()
                    .update(updateBuilder.prepare());
            return getBooleanFromAffectedRows(updatedRow);
        } catch (Exception e) {
            Log.e(TAG, "updatePageId", e);
        }
        return false;
    }

    /**
     * Targets one style row by its own id rather than by its page.
     */
    public void deletePageStyleById(long pageStyleId) {
        try {
            DeleteBuilder<PageStyle, Integer> deleteBuilder = DatabaseManager.getInstance(context).getHelper()
                    .getPageStyleDao().deleteBuilder();
            deleteBuilder.where().eq("id", pageStyleId);

            DatabaseManager.getInstance(context).getHelper().getPageDao()
                    .delete((PreparedDelete<Page>) (PreparedDelete) deleteBuilder.prepare());
        } catch (Exception e) {
            Log.e(TAG, "deletePageStyleById", e);
        }
    }
}
