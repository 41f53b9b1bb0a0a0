/*
 * Finds a stored experiment by name and is the ExperimentsDataSource implementation, held as one
 * lazily created instance. The database experiment service is fetched from the service registry on
 * each call, so it must be registered beforehand. Whatever that service returns for an unknown
 * name is passed straight through.
 */
package me.taldenex.simpleprints.data.local;

import android.content.Context;

import me.taldenex.simpleprints.data.source.AccountDataSource;
import me.taldenex.simpleprints.data.source.ExperimentsDataSource;
import me.taldenex.simpleprints.database.datasource.ExperimentDataSource;
import me.taldenex.simpleprints.database.table.Experiment;
import me.taldenex.simpleprints.registry.ServiceRegistry;

public class ExperimentsLocalDataSource implements ExperimentsDataSource {
    private static final String TAG = AccountDataSource.class.getSimpleName();

    private static ExperimentsLocalDataSource INSTANCE = null;

    public static ExperimentsLocalDataSource getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new ExperimentsLocalDataSource(context);
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    private Context context;

    private ExperimentsLocalDataSource(Context context) {
        super();
        this.context = context;
    }

    @Override
    public Experiment getExperiment(String experimentName) {
        // The interface method getExperiment maps to the database service's getExperimentByName,
        // with the name forwarded unchanged.
        return ((ExperimentDataSource) ServiceRegistry.getService(ExperimentDataSource.TAG)).getExperimentByName(experimentName);
    }
}
