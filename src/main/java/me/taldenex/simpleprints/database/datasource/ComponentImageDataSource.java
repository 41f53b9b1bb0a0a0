/*
 * Manages component image rows that belong to a page, linked through their page_id column. It can
 * insert one row, list or delete all of a page's images, and insert or update one row. Each method
 * gets the component image DAO from DatabaseManager's helper, except the delete, which runs its
 * statement through the page DAO. Failures are logged and returned as false or null.
 */
package me.taldenex.simpleprints.database.datasource;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedDelete;

import java.util.List;

import me.taldenex.simpleprints.database.DatabaseManager;
import me.taldenex.simpleprints.database.table.ComponentImage;
import me.taldenex.simpleprints.database.table.Page;

public class ComponentImageDataSource extends BaseDataSource {
    public static final String TAG = ComponentImageDataSource.class.getSimpleName();

    private Context context;

    public ComponentImageDataSource(Context context) {
        this.context = context;
    }

    public boolean createComponentImage(ComponentImage componentImage) {
        try {
            int affectedRows = DatabaseManager.getInstance(context).getHelper().getComponentImageDao().create(componentImage);
            return getBooleanFromAffectedRows(affectedRows);
        } catch (Exception e) {
            Log.e(TAG, "createComponentImage", e);
            return false;
        }
    }

    /**
     * Removes every image whose page_id equals pageId in one statement. Returns false when the
     * page had no images, so false on its own does not mean an error.
     */
    public boolean deleteComponentImagesOfPage(long pageId) {
        try {
            DeleteBuilder<ComponentImage, Integer> deleteBuilder = DatabaseManager.getInstance(context).getHelper().getComponentImageDao().deleteBuilder();

            deleteBuilder.where().eq("page_id", pageId);
            // The prepared statement carries its own SQL, so it runs against the component image table
            int affectedRows = DatabaseManager.getInstance(context).getHelper().getPageDao().delete((PreparedDelete<Page>) (PreparedDelete) deleteBuilder.prepare());
            return getBooleanFromAffectedRows(affectedRows);
        } catch (Exception e) {
            Log.e(TAG, "deleteComponentImagesOfPage", e);
            return false;
        }
    }

    /**
     * Returns the images of one page in whatever order the query yields. Null means the query
     * threw.
     */
    public List<ComponentImage> getComponentImagesOfPage(long pageId) {
        try {
            return DatabaseManager.getInstance(context).getHelper().getComponentImageDao().queryForEq("page_id", pageId);
        } catch (Exception e) {
            Log.e(TAG, "getComponentImagesOfPage", e);
            return null;
        }
    }

    /**
     * createOrUpdate inserts when no row has this entity's id and updates the row otherwise. Its
     * row count is ignored, so the result is true whenever no exception occurs.
     */
    public boolean updateComponentImage(ComponentImage componentImage) {
        try {
            DatabaseManager.getInstance(context).getHelper().getComponentImageDao().createOrUpdate(componentImage);
            return true;
        } catch (Exception e) {
            Log.e(TAG, "updateComponentImage", e);
            return false;
        }
    }
}
