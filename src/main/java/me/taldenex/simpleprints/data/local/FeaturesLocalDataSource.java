/*
 * Writes experiment rows directly through the shared DatabaseManager helper instead of the service
 * registry. Creating inserts one row through the ORMLite DAO, and clearing runs a raw delete over
 * the whole experiment table. Both catch and log any error, so a failed write does not reach the
 * caller.
 */
package me.taldenex.simpleprints.data.local;

import android.content.Context;
import android.util.Log;

import me.taldenex.simpleprints.database.DatabaseManager;
import me.taldenex.simpleprints.database.table.Experiment;

public class FeaturesLocalDataSource {
    private static final String TAG = FeaturesLocalDataSource.class.getSimpleName();

    private static FeaturesLocalDataSource INSTANCE = null;

    public static FeaturesLocalDataSource getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new FeaturesLocalDataSource(context);
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    private Context context;

    private FeaturesLocalDataSource(Context context) {
        super();
        this.context = context;
    }

    public void createExperiment(Experiment experiment) {
        try {
            // create always inserts, so an experiment whose id is already stored fails and is only
            // logged.
            DatabaseManager.getInstance(context).getHelper().getExperimentDao().create(experiment);
        } catch (Exception e) {
            Log.e(TAG, "createExperiment", e);
        }
    }

    public void deleteAllExperiments() {
        try {
            // A single raw SQL statement removes every row of the experiment table, with no DAO
            // call per row.
            DatabaseManager.getInstance(context).getHelper().getReadableDatabase().execSQL("delete from experiment");
        } catch (Exception e) {
            Log.e(TAG, "deleteAllExperiments", e);
        }
    }
}
