/*
 * Looks up one stored experiment record by its name, synchronously.
 */
package me.taldenex.simpleprints.data.source;

import me.taldenex.simpleprints.database.table.Experiment;

public interface ExperimentsDataSource {
    Experiment getExperiment(final String name);
}
