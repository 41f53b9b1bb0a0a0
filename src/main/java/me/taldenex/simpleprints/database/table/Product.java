package me.taldenex.simpleprints.database.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite row for one catalog product (a book or an accessory such as a gift box). The id is the
 * server's product id, so createOrUpdate replaces the cached row.
 */
@DatabaseTable(tableName = "product")
public class Product implements Serializable {

    public static class Fields {
        public static final String ID = "id";
        public static final String NAME = "name";
        public static final String PRICE = "price";
    }

    @DatabaseField(id = true, columnName = Fields.ID)
    private int id;
    @DatabaseField(columnName = Fields.NAME)
    private String name;
    @DatabaseField(columnName = Fields.PRICE)
    private double price;

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }
}
