/*
 * Gives the data layer its book operations: insert, delete by pk, list books not flagged deleted,
 * fetch by pk, and update either a whole book or single columns. Each method gets the book DAO
 * from DatabaseManager's helper and turns row counts into booleans through
 * getBooleanFromAffectedRows. The two single-column updates build their statement on the book DAO
 * but run it through the page DAO. Every exception is logged and turned into false or null.
 */
package me.taldenex.simpleprints.database.datasource;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedUpdate;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;

import java.util.List;

import me.taldenex.simpleprints.database.DatabaseManager;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.Page;

public class BookDataSource extends BaseDataSource {
    public static final String TAG = BookDataSource.class.getSimpleName();

    private Context context;

    public BookDataSource(Context context) {
        this.context = context;
    }

    public boolean createBook(Book book) {
        try {
            int affectedRows = DatabaseManager.getInstance(context).getHelper().getBookDao().create(book);
            return getBooleanFromAffectedRows(affectedRows);
        } catch (Exception e) {
            Log.e(TAG, "createBook", e);
            return false;
        }
    }

    /**
     * Only the pk of the given book is used. A delete that matches no row returns false.
     */
    public boolean deleteBook(Book book) {
        try {
            DeleteBuilder<Book, Integer> deleteBuilder = DatabaseManager.getInstance(context).getHelper().getBookDao().deleteBuilder();
            deleteBuilder.where().eq("pk", book.getPk());

            int affectedRows = DatabaseManager.getInstance(context).getHelper().getBookDao().delete(deleteBuilder.prepare());
            return getBooleanFromAffectedRows(affectedRows);
        } catch (Exception e) {
            Log.e(TAG, "deleteBook", e);
            return false;
        }
    }

    /**
     * Returns books whose is_deleted column is false, so rows flagged deleted are skipped rather
     * than removed. Null is returned only on failure; when nothing matches, the caller gets
     * whatever list queryForEq returns.
     */
    public List<Book> getAllExistBooks() {
        try {
            return DatabaseManager.getInstance(context).getHelper().getBookDao().queryForEq("is_deleted", false);
        } catch (Exception e) {
            Log.e(TAG, "getAllExistBooks", e);
            return null;
        }
    }

    /**
     * Matches on the pk column, while the column updates below match on id. Returns the first
     * match, or null when there is none or the query fails.
     */
    public Book getBookByPk(long bookPk) {
        try {
            QueryBuilder<Book, Integer> selectBuilder = DatabaseManager.getInstance(context).getHelper().getBookDao().queryBuilder();
            selectBuilder.where().eq("pk", bookPk);

            return DatabaseManager.getInstance(context).getHelper().getBookDao().queryForFirst(selectBuilder.prepare());
        } catch (Exception e) {
            Log.e(TAG, "getBookByPk", e);
            return null;
        }
    }

    /**
     * Writes all mapped fields of the entity to the row that ORMLite finds by the entity's id.
     */
    public boolean updateBook(Book book) {
        try {
            int affectedRows = DatabaseManager.getInstance(context).getHelper().getBookDao().update(book);
            return getBooleanFromAffectedRows(affectedRows);
        } catch (Exception e) {
            Log.e(TAG, "updateBook", e);
            return false;
        }
    }

    /**
     * A null name or spineText leaves that column out of the SET list, so callers can change one
     * field on its own. Values are wrapped in SelectArg so they are bound as arguments instead of
     * being written into the SQL text.
     */
    public boolean updateInformationOfBook(long bookID, String name, String spineText) {
        try {
            UpdateBuilder<Book, Integer> updateBuilder = DatabaseManager.getInstance(context).getHelper().getBookDao().updateBuilder();
            updateBuilder.where().eq("id", bookID);

            if (name != null) {
                updateBuilder.updateColumnValue("name", new SelectArg(name));
            }
            if (spineText != null) {
                updateBuilder.updateColumnValue("spine_text", new SelectArg(spineText));
            }

            // The prepared statement carries its own SQL, so it runs against the book table
            int affectedRows = DatabaseManager.getInstance(context).getHelper().getPageDao().update((PreparedUpdate<Page>) (PreparedUpdate) updateBuilder.prepare());
            return getBooleanFromAffectedRows(affectedRows);
        } catch (Exception e) {
            Log.e(TAG, "updateInformationOfBook", e);
            return false;
        }
    }

    /**
     * Sets paper_type on the book whose id column equals bookID. Returns true when at least one
     * row changed; an unknown id changes 0 rows and gives false.
     */
    public boolean updatePaperType(long bookID, String paperType) {
        try {
            UpdateBuilder<Book, Integer> updateBuilder = DatabaseManager.getInstance(context).getHelper().getBookDao().updateBuilder();
            updateBuilder.where().eq("id", bookID);
            updateBuilder.updateColumnValue("paper_type", paperType);

            int affectedRows = DatabaseManager.getInstance(context).getHelper().getPageDao().update((PreparedUpdate<Page>) (PreparedUpdate) updateBuilder.prepare());
            return getBooleanFromAffectedRows(affectedRows);
        } catch (Exception e) {
            Log.e(TAG, "updatePaperType", e);
            return false;
        }
    }
}
