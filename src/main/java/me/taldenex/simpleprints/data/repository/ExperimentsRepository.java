/*
 * Looks up experiments by name in the data source given to the first getInstance call, through one
 * process-wide instance that destroyInstance can reset.
 */
package me.taldenex.simpleprints.data.repository;

import me.taldenex.simpleprints.data.source.ExperimentsDataSource;
import me.taldenex.simpleprints.database.table.Experiment;

public class ExperimentsRepository {

    private static ExperimentsRepository INSTANCE = null;
    private static final String TAG = "ExperimentsRepository";
    private ExperimentsDataSource experimentsLocalDataSource;

    public static ExperimentsRepository getInstance(ExperimentsDataSource experimentsDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new ExperimentsRepository(experimentsDataSource);
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    private ExperimentsRepository(ExperimentsDataSource experimentsLocalDataSource) {
        // The source is stored without a null check, so a null argument surfaces as a
        // NullPointerException only when getExperiment runs.
        this.experimentsLocalDataSource = experimentsLocalDataSource;
    }

    public Experiment getExperiment(String experimentName) {
        return experimentsLocalDataSource.getExperiment(experimentName);
    }
}
