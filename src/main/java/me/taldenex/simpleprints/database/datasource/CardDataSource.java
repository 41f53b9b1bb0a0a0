/*
 * Creates, reads and updates card rows through the card DAO from DatabaseManager's helper, turning
 * row counts into booleans. Every method catches any exception, logs it and returns false or null.
 */
package me.taldenex.simpleprints.database.datasource;

import android.content.Context;
import android.util.Log;

import me.taldenex.simpleprints.database.DatabaseHelper;
import me.taldenex.simpleprints.database.DatabaseManager;
import me.taldenex.simpleprints.database.table.Card;

public class CardDataSource extends BaseDataSource {
    public static final String TAG = CardDataSource.class.getSimpleName();

    private Context context;

    public CardDataSource(Context context) {
        this.context = context;
    }

    public boolean createCard(Card card) {
        try {
            int affectedRows = DatabaseManager.getInstance(context).getHelper().getCardDao().create(card);
            return BaseDataSource.getBooleanFromAffectedRows(affectedRows);
        } catch (Exception e) {
            Log.e(TAG, "createCard", e);
            return false;
        }
    }

    /**
     * Takes the first row of an unfiltered query, so with several cards the one returned depends
     * on database order. Returns null when the table is empty or the query fails.
     */
    public Card getCard() {
        try {
            DatabaseHelper db = DatabaseManager.getInstance(context).getHelper();
            return db.getCardDao().queryForFirst(db.getCardDao().queryBuilder().prepare());
        } catch (Exception e) {
            Log.e(TAG, "getCard", e);
            return null;
        }
    }

    /**
     * True only when the DAO reports at least one updated row for the card's id.
     */
    public boolean updateCard(Card card) {
        try {
            int affectedRows = DatabaseManager.getInstance(context).getHelper().getCardDao().update(card);
            return BaseDataSource.getBooleanFromAffectedRows(affectedRows);
        } catch (Exception e) {
            Log.e(TAG, "updateCard", e);
            return false;
        }
    }
}
