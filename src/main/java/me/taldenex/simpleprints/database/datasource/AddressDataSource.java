/*
 * Provides create, read, update and delete for address rows through the address DAO held by
 * DatabaseManager's helper. A lazily created static instance can be shared through getInstance and
 * dropped with destroyInstance. The public constructor still allows separate instances. Every
 * method catches any exception, logs it and returns false or null in place of a result.
 */
package me.taldenex.simpleprints.database.datasource;

import android.content.Context;
import android.util.Log;

import com.j256.ormlite.stmt.PreparedQuery;

import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.database.DatabaseHelper;
import me.taldenex.simpleprints.database.DatabaseManager;
import me.taldenex.simpleprints.database.table.Address;

public class AddressDataSource extends BaseDataSource {
    public static final String TAG = AddressDataSource.class.getSimpleName();

    /**
     * Holds the shared instance, which keeps the Context passed on the first getInstance call
     * until destroyInstance clears it.
     */
    private static AddressDataSource INSTANCE;

    /**
     * Once an instance exists, later calls ignore their context argument and return that same
     * instance.
     */
    public static AddressDataSource getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new AddressDataSource(context);
        }

        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    private Context context;

    public AddressDataSource(Context context) {
        this.context = context;
    }

    public boolean createAddress(Address address) {
        try {
            int affectedRows = DatabaseManager.getInstance(context).getHelper().getAddressDao().create(address);
            return getBooleanFromAffectedRows(affectedRows);
        } catch (Exception e) {
            Log.e(TAG, "createAddress", e);
            return false;
        }
    }

    /**
     * Deletes by the entity passed in. Returns true when at least one row was removed, and false
     * when none matched or an error occurred.
     */
    public boolean deleteAddress(Address address) {
        try {
            int affectedRows = DatabaseManager.getInstance(context).getHelper().getAddressDao().delete(address);
            return getBooleanFromAffectedRows(affectedRows);
        } catch (Exception e) {
            Log.e(TAG, "deleteAddress", e);
            return false;
        }
    }

    /**
     * Filters on the id column and returns the first match, or null when there is none or the
     * query fails.
     */
    public Address getAddressById(long id) {
        try {
            DatabaseHelper db = DatabaseManager.getInstance(context).getHelper();
            PreparedQuery<Address> preparedQuery = db.getAddressDao().queryBuilder().where().eq("id", id).prepare();

            return db.getAddressDao().queryForFirst(preparedQuery);
        } catch (Exception e) {
            Log.e(TAG, "getAddressById", e);
            return null;
        }
    }

    /**
     * Returns null instead of an empty list when no addresses exist, so callers must check for
     * null in both the empty case and the error case. The result is cast from the List that
     * queryForAll returns.
     */
    public ArrayList<Address> getAllAddressed() {
        try {
            List<Address> addresses = DatabaseManager.getInstance(context).getHelper().getAddressDao().queryForAll();

            if (addresses != null && addresses.size() > 0) {
                return (ArrayList<Address>) addresses;
            }
            return null;
        } catch (Exception e) {
            Log.e(TAG, "getAllAddressed", e);
            return null;
        }
    }

    public boolean updateAddress(Address address) {
        try {
            int affectedRows = DatabaseManager.getInstance(context).getHelper().getAddressDao().update(address);
            return getBooleanFromAffectedRows(affectedRows);
        } catch (Exception e) {
            Log.e(TAG, "updateAddress", e);
            return false;
        }
    }
}
