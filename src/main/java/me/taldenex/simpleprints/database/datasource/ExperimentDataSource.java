/*
 * Looks up experiment rows by name, lists them all, and writes one back, through the experiment
 * DAO from DatabaseManager's helper. Nothing here creates rows, so a row must already exist for
 * updateExperiment to report true. Errors are logged and returned as null or false.
 */
package me.taldenex.simpleprints.database.datasource;

import android.content.Context;
import android.util.Log;

import java.util.List;

import me.taldenex.simpleprints.database.DatabaseManager;
import me.taldenex.simpleprints.database.table.Experiment;

public class ExperimentDataSource extends BaseDataSource {
    public static final String TAG = ExperimentDataSource.class.getSimpleName();

    private Context context;

    public ExperimentDataSource(Context context) {
        this.context = context;
    }

    /**
     * When several rows share a name, the first one in the list is returned. No match and any
     * exception both give null.
     */
    public Experiment getExperimentByName(String experimentName) {
        try {
            List<Experiment> experimentList = DatabaseManager.getInstance(context).getHelper().getExperimentDao().queryForEq("name", experimentName);
            if (experimentList != null && experimentList.size() > 0) {
                return experimentList.get(0);
            } else {
                return null;
            }
        } catch (Exception e) {
            Log.e(TAG, "getExperimentByName", e);
            return null;
        }
    }

    /**
     * Null means the query failed. An empty table gives whatever list queryForAll returns.
     */
    public List<Experiment> getExperiments() {
        try {
            return DatabaseManager.getInstance(context).getHelper().getExperimentDao().queryForAll();
        } catch (Exception e) {
            Log.e(TAG, "getExperimentByName", e);
            return null;
        }
    }

    public boolean updateExperiment(Experiment experiment) {
        try {
            int affectedRows = DatabaseManager.getInstance(context).getHelper().getExperimentDao().update(experiment);
            return getBooleanFromAffectedRows(affectedRows);
        } catch (Exception e) {
            Log.e(TAG, "updateExperiment", e);
            return false;
        }
    }
}
