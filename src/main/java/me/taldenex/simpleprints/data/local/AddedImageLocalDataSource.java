/*
 * Reads and writes AddedImage rows through the ORMLite DAO of the shared DatabaseManager helper,
 * as one lazily created instance. Saving inserts or updates, listing filters by book_id, and
 * deleting targets the first row matching both book and url. Every database error is caught and
 * logged, so callers never receive an exception; the list method returns null on failure.
 */
package me.taldenex.simpleprints.data.local;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.SelectArg;

import java.util.List;

import me.taldenex.simpleprints.data.source.AccountDataSource;
import me.taldenex.simpleprints.database.DatabaseHelper;
import me.taldenex.simpleprints.database.DatabaseManager;
import me.taldenex.simpleprints.database.table.AddedImage;

public class AddedImageLocalDataSource {
    private static final String TAG = AccountDataSource.class.getSimpleName();

    private static AddedImageLocalDataSource INSTANCE = null;

    public static AddedImageLocalDataSource getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new AddedImageLocalDataSource(context);
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    private Context context;

    private AddedImageLocalDataSource(Context context) {
        super();
        this.context = context;
    }


    public void saveAddedImage(AddedImage addedImage) {
        try {
            // createOrUpdate inserts when no row with the object's id exists and updates that row
            // otherwise.
            DatabaseManager.getInstance(context).getHelper().getAddedImageDao().createOrUpdate(addedImage);
        } catch (Exception e) {
            Log.e(TAG, "saveAddedImage", e);
        }
    }

    public List<AddedImage> getAddedImagesOfBook(long bookId) {
        try {
            DatabaseHelper databaseHelper = DatabaseManager.getInstance(context).getHelper();
            // Builds a WHERE book_id = ? query; a book with no images gives an empty list, not
            // null.
            PreparedQuery<AddedImage> queryBuilderPq = databaseHelper.getAddedImageDao().queryBuilder().where()
                    .eq("book_id", bookId)
                    .prepare();
            List<AddedImage> addedImages = databaseHelper.getAddedImageDao().query(queryBuilderPq);
            Log.e(TAG, "getAddedImagesOfBook: " + addedImages.size());
            return addedImages;
        } catch (Exception e) {
            Log.e(TAG, "getAddedImagesOfBook", e);
        }
        // Reached only after an exception, so callers must treat null as a failure and an empty
        // list as no images.
        return null;
    }

    public void deleteAddedImage(String url, long bookId) {
        try {
            DatabaseHelper databaseHelper = DatabaseManager.getInstance(context).getHelper();
            // SelectArg binds the url as a query argument instead of placing it in the SQL text,
            // so quotes inside the url need no escaping.
            PreparedQuery<AddedImage> queryBuilderPq = databaseHelper.getAddedImageDao().queryBuilder().where()
                    .eq("book_id", bookId)
                    .and()
                    .eq("url", new SelectArg(url))
                    .prepare();
            // queryForFirst yields one row at most, so if several rows share the same book and
            // url, only the first is removed.
            AddedImage addedImage = databaseHelper.getAddedImageDao().queryForFirst(queryBuilderPq);
            databaseHelper.getAddedImageDao().delete(addedImage);
        } catch (Exception e) {
            Log.e(TAG, "deleteAddedImage", e);
        }
    }
}
