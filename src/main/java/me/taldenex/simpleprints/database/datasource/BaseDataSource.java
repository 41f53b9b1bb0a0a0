package me.taldenex.simpleprints.database.datasource;

public class BaseDataSource {
    private static final String TAG = BaseDataSource.class.getSimpleName();

    /**
     * Returns:
     * 1.) "true" if the query affected more than 0(Zero) records
     * 2.) "false" if the query affected 0(Zero) records
     */
    protected static boolean getBooleanFromAffectedRows(int affectedRow) {
        // Negative counts also give false.
        if (affectedRow > 0) {
            return true;
        } else {
            return false;
        }
    }
}
