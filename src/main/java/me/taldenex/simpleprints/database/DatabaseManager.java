package me.taldenex.simpleprints.database;

import android.content.Context;

/**
 * Process-wide owner of the one DatabaseHelper, built on the application context.
 */
public class DatabaseManager {

    private static DatabaseManager INSTANCE;

    private final DatabaseHelper helper;

    public static synchronized DatabaseManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new DatabaseManager(context.getApplicationContext());
        }
        return INSTANCE;
    }

    private DatabaseManager(Context context) {
        helper = new DatabaseHelper(context);
    }

    public DatabaseHelper getHelper() {
        return helper;
    }
}
