/*
 * ORMLite maps each annotated field to a column of added_image. id stays 0 until an insert fills
 * in the generated value. allowGeneratedIdInsert also lets a row whose id is already set keep that
 * id.
 */
package me.taldenex.simpleprints.database.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * ORMLite row for an image added to a book's page-editor top bar. Queries use the "book_id" and
 * "url" columns.
 */
@DatabaseTable(tableName = "added_image")
public class AddedImage implements Serializable {

    /**
     * These names are compile-time constants, so the same strings serve both the annotations below
     * and query code.
     */
    public static class Fields {
        public static final String ID = "id";
        public static final String URL = "url";
        public static final String BOOK_ID = "book_id";
    }

    @DatabaseField(generatedId = true, allowGeneratedIdInsert = true, columnName = Fields.ID, canBeNull = false)
    private long id;
    @DatabaseField(columnName = Fields.URL)
    private String url;
    /**
     * The book is linked by a plain id column rather than a foreign object, so nothing is loaded
     * or cascaded with it.
     */
    @DatabaseField(columnName = Fields.BOOK_ID)
    private long bookId;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    @Override
    public String toString() {
        return "AddedImage{" +
                "id=" + id +
                ", url='" + url + '\'' +
                ", bookId=" + bookId +
                '}';
    }
}
