/*
 * Wraps the experiment data source to list experiments, read or set an experiment's enabled flag
 * by name, and filter experiments by name.
 */
package me.taldenex.simpleprints.business;

import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.database.datasource.ExperimentDataSource;
import me.taldenex.simpleprints.database.table.Experiment;
import me.taldenex.simpleprints.registry.ServiceRegistry;

public class ExperimentBusiness extends BaseBusiness {
    public static final String TAG = "ExperimentBusiness";
    private ExperimentDataSource experimentDataSource = (ExperimentDataSource) ServiceRegistry.getService(ExperimentDataSource.TAG);


    public List<Experiment> getAllExperiments() {
        return experimentDataSource.getExperiments();
    }

    public boolean isExperimentEnabled(String experimentName) {
        Experiment experiment = experimentDataSource.getExperimentByName(experimentName);
        // An unknown experiment name counts as disabled.
        if(experiment != null) {
            return experiment.isEnabled();
        }

        return false;
    }

    public void setExperiment(Experiment experiment) {
        // Only an existing experiment with the same name is updated, and only its enabled flag is
        // copied; unknown names are ignored rather than inserted.
        Experiment e = experimentDataSource.getExperimentByName(experiment.getExperimentName());
        if(e != null) {
            e.setEnabled(experiment.isEnabled());
            experimentDataSource.updateExperiment(e);
        }
    }

    public List<Experiment> searchFeatures(String keyword) {
        List<Experiment> list = experimentDataSource.getExperiments();
        List<Experiment> result = new ArrayList<>();

        if(list != null) {
            for(int i = 0; i < list.size(); i++) {
                Experiment experiment = list.get(i);
                // Matching is a case-sensitive substring test, so an empty keyword returns every
                // experiment. A null list from the data source gives an empty result.
                if(experiment.getExperimentName().contains(keyword)) {
                    result.add(experiment);
                }
            }
        }

        return result;
    }
}
