/*
 * Stores and reads image rows through the image DAO from DatabaseManager's helper: insert, list by
 * album, full update, and an update of the orientation column alone. Errors are logged, and the
 * void methods give callers no sign of failure.
 */
package me.taldenex.simpleprints.database.datasource;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.util.List;

import me.taldenex.simpleprints.database.DatabaseHelper;
import me.taldenex.simpleprints.database.DatabaseManager;
import me.taldenex.simpleprints.database.table.Image;

public class ImageDataSource extends BaseDataSource {
    public static final String TAG = ImageDataSource.class.getSimpleName();

    /**
     * Static, so each new ImageDataSource replaces the context that all existing instances use.
     */
    private static Context context;

    public ImageDataSource(Context context) {
        ImageDataSource.context = context;
    }

    /**
     * The DAO's row count is discarded and exceptions are only logged, so callers cannot tell
     * whether the insert happened.
     */
    public void createImage(Image image) {
        try {
            DatabaseHelper db = DatabaseManager.getInstance(context).getHelper();
            db.getImageDao().create(image);
        } catch (Exception e) {
            Log.e(TAG, "createImage", e);
        }
    }

    /**
     * images starts as null and is set only when the query succeeds. A failure therefore returns
     * null, while an album with no images returns the query's own list.
     */
    public List<Image> getAllImagesOfAlbum(String albumId) {
        List<Image> images = null;
        try {
            DatabaseHelper db = DatabaseManager.getInstance(context).getHelper();
            PreparedQuery<Image> pq = db.getImageDao().queryBuilder().where().eq("album_id", albumId).prepare();
            images = db.getImageDao().query(pq);
        } catch (Exception e) {
            Log.e(TAG, "getAllImages", e);
        }
        return images;
    }

    public boolean updateImage(Image image) {
        try {
            int affectedRows = DatabaseManager.getInstance(context).getHelper().getImageDao().update(image);
            return getBooleanFromAffectedRows(affectedRows);
        } catch (Exception e) {
            Log.e(TAG, "updateImage", e);
            return false;
        }
    }

    /**
     * Writes only the orientation value to the row whose id matches the image, leaving its other
     * columns as stored. The update count is not returned.
     */
    public void updateOrientation(Image image) {
        try {
            UpdateBuilder<Image, Integer> updateBuilder = DatabaseManager.getInstance(context).getHelper().getImageDao().updateBuilder();
            updateBuilder.where().eq("id", image.getId());
            updateBuilder.updateColumnValue("orientation", image.getOrientation());

            DatabaseManager.getInstance(context).getHelper().getImageDao().update(updateBuilder.prepare());
        } catch (Exception e) {
            Log.e(TAG, "updateOrientation", e);
        }
    }
}
