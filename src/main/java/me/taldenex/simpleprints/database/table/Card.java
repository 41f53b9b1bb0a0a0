package me.taldenex.simpleprints.database.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite row for a saved payment card, kept by CardDataSource; update matches the row by id.
 */
@DatabaseTable(tableName = "card")
public class Card implements Serializable {

    public static class Fields {
        public static final String ID = "id";
        public static final String LAST4 = "last4";
    }

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = Fields.ID, canBeNull = false)
    private long id;
    @DatabaseField(columnName = Fields.LAST4)
    private String last4;
}
