package me.taldenex.simpleprints.database;

import android.content.Context;

/**
 * Owner of the one DatabaseHelper of the current application; a new application context (a new
 * process) gets a new helper.
 */
public class DatabaseManager {

    private static DatabaseManager INSTANCE;

    private final Context context;
    private final DatabaseHelper helper;

    public static synchronized DatabaseManager getInstance(Context context) {
        if (INSTANCE == null || INSTANCE.context != context.getApplicationContext()) {
            INSTANCE = new DatabaseManager(context.getApplicationContext());
        }
        return INSTANCE;
    }

    private DatabaseManager(Context context) {
        this.context = context;
        helper = new DatabaseHelper(context);
    }

    public DatabaseHelper getHelper() {
        return helper;
    }
}
