/*
 * Wraps the account DAO from DatabaseManager's helper so callers can create, read and update an
 * account row and store the last viewed book id. Every public method catches any exception, logs
 * it and returns false, null or nothing, so callers see failure only through those values.
 * createAccount calls deleteAccounts before each insert, which removes the rows with ids 0 and 1
 * first.
 */
package me.taldenex.simpleprints.database.datasource;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.UpdateBuilder;

import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.database.DatabaseHelper;
import me.taldenex.simpleprints.database.DatabaseManager;
import me.taldenex.simpleprints.database.table.Account;

public class AccountDataSource extends BaseDataSource {
    public static final String TAG = AccountDataSource.class.getSimpleName();

    private Context context;

    public AccountDataSource(Context context) {
        this.context = context;
    }

    /**
     * Deleting first keeps a repeated call from leaving rows 0 and 1 next to the new one. The
     * result is true when create reports at least one inserted row: a count of 1 gives true and 0
     * gives false.
     */
    public boolean createAccount(Account account) {
        try {
            deleteAccounts();
            Log.e(TAG, "createAccount: " + account);
            int affectedRows = DatabaseManager.getInstance(context).getHelper().getAccountDao().create(account);
            return BaseDataSource.getBooleanFromAffectedRows(affectedRows);
        } catch (Exception e) {
            Log.e(TAG, "createAccount", e);
            return false;
        }
    }

    /**
     * Runs an unfiltered query and takes its first row, so with several rows the one returned
     * depends on database order. An empty table yields null, and so does any exception.
     */
    public Account getAccount() {
        try {
            DatabaseHelper db = DatabaseManager.getInstance(context).getHelper();
            return db.getAccountDao().queryForFirst(db.getAccountDao().queryBuilder().prepare());
        } catch (Exception e) {
            Log.e(TAG, "getAccount", e);
            return null;
        }
    }

    public boolean updateAccount(Account account) {
        try {
            int affectedRows = DatabaseManager.getInstance(context).getHelper().getAccountDao().update(account);
            return BaseDataSource.getBooleanFromAffectedRows(affectedRows);
        } catch (Exception e) {
            Log.e(TAG, "updateAccount", e);
            return false;
        }
    }

    /**
     * Failures here are only logged, so createAccount still goes on to insert even when this
     * delete fails.
     */
    private void deleteAccounts() {
        try {
            List<Integer> ids = new ArrayList<>();
            ids.add(0);
            ids.add(1);
            DatabaseManager.getInstance(context).getHelper().getAccountDao().deleteIds(ids);
        } catch (Exception e) {
            Log.e(TAG, "createAccount", e);
        }
    }

    /**
     * The UpdateBuilder has no where clause, so the lastViewedBookId column is set on every
     * account row. Nothing is returned, and errors are only logged.
     */
    public void saveLastViewedBook(long lastViewedBookId) {
        try {
            UpdateBuilder<Account, Integer> updateBuilder = DatabaseManager.getInstance(context).getHelper().getAccountDao().updateBuilder();
            updateBuilder.updateColumnValue("lastViewedBookId", lastViewedBookId);

            DatabaseManager.getInstance(context).getHelper().getAccountDao().update(updateBuilder.prepare());
        } catch (Exception e) {
            Log.e(TAG, "saveLastViewedBook", e);
        }
    }
}
