/*
 * Owns the app's SQLite file through OrmLite: it creates a table for each entity class, hands out
 * cached DAOs for them, and migrates older files step by step. A file with no schema goes through
 * onCreate. An existing file at a lower version goes through onUpgrade, which either drops and
 * rebuilds the schema or invokes the numbered updateFromDatabaseVersionN methods by reflection,
 * one per version crossed. The step methods fetch DAOs through the same lazy getters other classes
 * use, so the DAO fields are shared state that close resets. Most errors are logged and swallowed
 * rather than thrown.
 */
package me.taldenex.simpleprints.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.lang.reflect.Method;

import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.database.table.AddedImage;
import me.taldenex.simpleprints.database.table.Address;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.Card;
import me.taldenex.simpleprints.database.table.ComponentImage;
import me.taldenex.simpleprints.database.table.Experiment;
import me.taldenex.simpleprints.database.table.Image;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.database.table.PageStyle;
import me.taldenex.simpleprints.database.table.Product;
import me.taldenex.simpleprints.database.table.PurchasedOrder;

/**
 * Database helper class used to manage the creation and upgrading of your database. This class also
 * usually provides the DAOs used by the other classes.
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    // name of the database file
    private static final String DATABASE_NAME = "SimplePrints.db";
    // any time you make changes to your database objects, you may have to increase the database version
    private static final int DATABASE_VERSION = 80;

    /**
     * Log tag for this helper's messages; most error logs pass the failing method's name as the
     * message.
     */
    private static final String TAG = "DatabaseHelper";

    /**
     * DAO caches, one per table. Each starts null, is filled on the first call of its getter, and
     * is set back to null by close, so a getter called after close asks OrmLite for a DAO again.
     */
    private Dao<Account, Integer> accountDao = null;
    private Dao<Address, Integer> addressDao = null;
    private Dao<Book, Integer> bookDao = null;
    private Dao<ComponentImage, Integer> componentImageDao = null;
    private Dao<Experiment, Integer> experimentDao = null;
    private Dao<Image, Integer> imageDao = null;
    private Dao<Page, Integer> pageDao = null;
    private Dao<PurchasedOrder, Integer> purchasedOrderDao = null;
    private Dao<Card, Integer> cardDao = null;
    private Dao<PageStyle, Integer> pageStyleDao = null;
    private Dao<Product, Integer> productDao = null;
    private Dao<AddedImage, Integer> addedImageDao = null;

    /**
     * Passes no cursor factory. Android compares the version given here with the version stored in
     * the file to choose between onCreate and onUpgrade.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Deletes every row of each table but keeps the tables and their columns. All clears share one
     * try, so the first failure is logged and the tables listed after it keep their rows.
     */
    public void clearDatabase() {
        try {
            TableUtils.clearTable(connectionSource, Account.class);
            TableUtils.clearTable(connectionSource, Address.class);
            TableUtils.clearTable(connectionSource, Book.class);
            TableUtils.clearTable(connectionSource, ComponentImage.class);
            TableUtils.clearTable(connectionSource, Page.class);
            TableUtils.clearTable(connectionSource, Image.class);
            TableUtils.clearTable(connectionSource, PurchasedOrder.class);
            TableUtils.clearTable(connectionSource, Experiment.class);
            TableUtils.clearTable(connectionSource, Card.class);
            TableUtils.clearTable(connectionSource, PageStyle.class);
            TableUtils.clearTable(connectionSource, Product.class);
            TableUtils.clearTable(connectionSource, AddedImage.class);
        } catch (Exception e) {
            Log.e(TAG, "clearDatabase", e);
        }
    }

    /**
     * Closes the connection first, then drops each cached DAO, so the next getter call fetches a
     * new one through getDao instead of returning the old reference.
     */
    @Override
    public void close() {
        super.close();
        accountDao = null;
        addressDao = null;
        bookDao = null;
        componentImageDao = null;
        pageDao = null;
        purchasedOrderDao = null;
        experimentDao = null;
        imageDao = null;
        cardDao = null;
        pageStyleDao = null;
        productDao = null;
        addedImageDao = null;
    }

    /**
     * Android calls this when the file has no schema yet, and resetAllDatabase calls it after
     * dropping tables. An android.database.SQLException is rethrown, so opening the database
     * fails. A java.sql.SQLException is only logged, and the tables listed after the failing one
     * are not created.
     */
    @Override
    public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
        try {
            /**
             * creates the database the first time we use it
             */
            Log.i(TAG, "create database");
            TableUtils.createTable(connectionSource, Account.class);
            TableUtils.createTable(connectionSource, Address.class);
            TableUtils.createTable(connectionSource, Book.class);
            TableUtils.createTable(connectionSource, ComponentImage.class);
            TableUtils.createTable(connectionSource, Page.class);
            TableUtils.createTable(connectionSource, Image.class);
            TableUtils.createTable(connectionSource, PurchasedOrder.class);
            TableUtils.createTable(connectionSource, Experiment.class);
            TableUtils.createTable(connectionSource, Card.class);
            TableUtils.createTable(connectionSource, PageStyle.class);
            TableUtils.createTable(connectionSource, Product.class);
            TableUtils.createTable(connectionSource, AddedImage.class);
        } catch (android.database.SQLException ae) {
            Log.e(TAG, "onCreate", ae);
            throw new RuntimeException(ae);
        } catch (java.sql.SQLException e) {
            Log.e(TAG, "onCreate", e);
        }
    }

    /**
     * Only the branch taken and the steps invoked differ by version. Fresh installs never reach
     * this method, so the step methods below only ever run against existing files.
     */
    @Override
    public void onUpgrade(
            SQLiteDatabase db, ConnectionSource connectionSource, int oldVersion, int newVersion) {
        try {
            Log.i(TAG, "upgrade: " + oldVersion + "--" + newVersion);
            // There are no step methods below 41, so older files have their tables dropped and
            // recreated and lose their stored rows. The same reset is used if oldVersion is above
            // newVersion.
            if (oldVersion < 41 || oldVersion > newVersion) {
                resetAllDatabase(db);
            } else {
                if (oldVersion < newVersion) {
                    // Runs step i for each version crossed: going from 77 to 80 calls
                    // updateFromDatabaseVersion77, 78 and 79, in that order. Order matters because
                    // later steps can depend on earlier ones; for example, step 67 alters the
                    // page_style table that step 66 creates.
                    for (int i = oldVersion; i < newVersion; i++) {
                        String methodName = "updateFromDatabaseVersion" + i;
                        // Step names must follow this pattern exactly and take no parameters. If a
                        // step is missing, getDeclaredMethod throws NoSuchMethodException, the
                        // outer catch logs it, and every later step is skipped.
                        Method method =
                                this.getClass().getDeclaredMethod(methodName, (Class[]) null);
                        // The step methods are private, so reflection must be allowed to call
                        // them.
                        method.setAccessible(true);
                        // The null array means the step is called with no arguments. Every step
                        // here catches its own exceptions, so one failing statement does not stop
                        // the loop.
                        method.invoke(this, (Class[]) null);
                    }
                }
            }
        } catch (Exception e) {
            // Any failure is logged and not rethrown. Android then still records the new version,
            // so steps skipped by an exception are not retried on the next open.
            Log.e(TAG, "onUpgrade", e);
        }
    }

    /**
     * Returns the Database Access Object (DAO) for the Account class. It will create it or just
     * give the cached value.
     */
    public Dao<Account, Integer> getAccountDao() {
        // On SQLException the field stays null, null is returned, and the next call tries again,
        // so callers of any getter here can receive null.
        if (null == accountDao) {
            try {
                accountDao = getDao(Account.class);
            } catch (java.sql.SQLException e) {
                Log.e(TAG, "getAccountDao", e);
            }
        }
        return accountDao;
    }

    /**
     * Returns the Database Access Object (DAO) for the Address class. It will create it or just
     * give the cached value.
     */
    public Dao<Address, Integer> getAddressDao() {
        if (null == addressDao) {
            try {
                addressDao = getDao(Address.class);
            } catch (java.sql.SQLException e) {
                Log.e(TAG, "getAddressDao", e);
            }
        }
        return addressDao;
    }

    /**
     * Returns the Database Access Object (DAO) for the Book class. It will create it or just
     * give the cached value.
     */
    public Dao<Book, Integer> getBookDao() {
        if (null == bookDao) {
            try {
                bookDao = getDao(Book.class);
            } catch (java.sql.SQLException e) {
                Log.e(TAG, "getBookDao", e);
            }
        }
        return bookDao;
    }

    /**
     * Returns the Database Access Object (DAO) for the ComponentImage class. It will create it or
     * just give the cached value.
     */
    public Dao<ComponentImage, Integer> getComponentImageDao() {
        if (null == componentImageDao) {
            try {
                componentImageDao = getDao(ComponentImage.class);
            } catch (java.sql.SQLException e) {
                Log.e(TAG, "getComponentImageDao", e);
            }
        }
        return componentImageDao;
    }

    /**
     * Returns the Database Access Object (DAO) for the Experiment class. It will create it or just
     * give the cached value.
     */
    public Dao<Experiment, Integer> getExperimentDao() {
        if (null == experimentDao) {
            try {
                experimentDao = getDao(Experiment.class);
            } catch (java.sql.SQLException e) {
                Log.e(TAG, "getExperimentDao", e);
            }
        }
        return experimentDao;
    }

    /**
     * Returns the Database Access Object (DAO) for the Image class. It will create it or just
     * give the cached value.
     */
    public Dao<Image, Integer> getImageDao() {
        if (null == imageDao) {
            try {
                imageDao = getDao(Image.class);
            } catch (java.sql.SQLException e) {
                Log.e(TAG, "getImageDao", e);
            }
        }
        return imageDao;
    }

    /**
     * Returns the Database Access Object (DAO) for the Page class. It will create it or just
     * give the cached value.
     */
    public Dao<Page, Integer> getPageDao() {
        if (null == pageDao) {
            try {
                pageDao = getDao(Page.class);
            } catch (java.sql.SQLException e) {
                Log.e(TAG, "getPageDao", e);
            }
        }
        return pageDao;
    }

    /**
     * Uses the same lazy caching as the getters above, returning null when getDao fails; the Card,
     * PageStyle, Product and AddedImage getters below follow the same pattern.
     */
    public Dao<PurchasedOrder, Integer> getPurchasedOrderDao() {
        if (null == purchasedOrderDao) {
            try {
                purchasedOrderDao = getDao(PurchasedOrder.class);
            } catch (java.sql.SQLException e) {
                Log.e(TAG, "getPurchasedOrderDao", e);
            }
        }
        return purchasedOrderDao;
    }

    public Dao<Card, Integer> getCardDao() {
        if (null == cardDao) {
            try {
                cardDao = getDao(Card.class);
            } catch (java.sql.SQLException e) {
                Log.e(TAG, "getCardDao", e);
            }
        }
        return cardDao;
    }

    public Dao<PageStyle, Integer> getPageStyleDao() {
        if (null == pageStyleDao) {
            try {
                pageStyleDao = getDao(PageStyle.class);
            } catch (java.sql.SQLException e) {
                Log.e(TAG, "getPageStyleDao", e);
            }
        }
        return pageStyleDao;
    }

    public Dao<Product, Integer> getProductDao() {
        if (null == productDao) {
            try {
                productDao = getDao(Product.class);
            } catch (java.sql.SQLException e) {
                Log.e(TAG, "getProductDao", e);
            }
        }
        return productDao;
    }

    public Dao<AddedImage, Integer> getAddedImageDao() {
        if (null == addedImageDao) {
            try {
                addedImageDao = getDao(AddedImage.class);
            } catch (java.sql.SQLException e) {
                Log.e(TAG, "getAddedImageDao", e);
            }
        }
        return addedImageDao;
    }

    /**
     * Drops each listed table, with the true flag making a missing table an ignored error, then
     * recreates the schema through onCreate. Rows in the dropped tables are lost. The db argument
     * is only passed on to onCreate.
     */
    private void resetAllDatabase(SQLiteDatabase db) {
        try {
            TableUtils.dropTable(connectionSource, Account.class, true);
            TableUtils.dropTable(connectionSource, Address.class, true);
            TableUtils.dropTable(connectionSource, Book.class, true);
            TableUtils.dropTable(connectionSource, ComponentImage.class, true);
            TableUtils.dropTable(connectionSource, Page.class, true);
            TableUtils.dropTable(connectionSource, Image.class, true);
            TableUtils.dropTable(connectionSource, Card.class, true);
            TableUtils.dropTable(connectionSource, PageStyle.class, true);
            TableUtils.dropTable(connectionSource, Product.class, true);
            TableUtils.dropTable(connectionSource, AddedImage.class, true);
            onCreate(db, connectionSource);
        } catch (Exception e) {
            Log.e(TAG, "", e);
        }
    }

    /**
     * Each step adds what one schema version introduced. A column added by ALTER TABLE starts as
     * NULL in existing rows. A failing statement, such as one adding a column that already exists,
     * is logged, and the chain moves on to the next step.
     */
    private void updateFromDatabaseVersion41() {
        try {
            // SQLite accepts the single-quoted name as a table identifier here, so 'page' refers
            // to the page table.
            getPageDao().executeRaw("ALTER TABLE 'page' ADD COLUMN local_caption TEXT;");
        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion41", e);
        }
    }

    private void updateFromDatabaseVersion42() {
        try {
            getPageDao()
                    .executeRaw("ALTER TABLE 'page' ADD COLUMN local_orientation INTEGER;");
        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion42", e);
        }
    }

    private void updateFromDatabaseVersion43() {
        try {
            getPageDao().executeRaw("ALTER TABLE 'page' ADD COLUMN uploaded_size TEXT;");
        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion43", e);
        }
    }

    /**
     * createTable builds the table from the entity class's current field annotations, not from a
     * layout frozen at this version, and throws if the table already exists; that throw is only
     * logged.
     */
    private void updateFromDatabaseVersion44() {
        try {
            TableUtils.createTable(connectionSource, ComponentImage.class);
        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion44", e);
        }
    }

    private void updateFromDatabaseVersion45() {
        try {
            getPageDao().executeRaw("ALTER TABLE 'page' ADD COLUMN local_crop_rect TEXT;");
        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion45", e);
        }
    }

    private void updateFromDatabaseVersion46() {
        try {
            getPageDao().executeRaw("ALTER TABLE 'page' ADD COLUMN is_dragged INTEGER;");

        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion46", e);
        }
    }

    private void updateFromDatabaseVersion47() {
        try {
            getPageDao().executeRaw("ALTER TABLE 'page' ADD COLUMN session_id TEXT;");
        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion47", e);
        }
    }

    private void updateFromDatabaseVersion48() {
        try {
            getBookDao().executeRaw("ALTER TABLE 'book' ADD COLUMN spine_text TEXT;");

        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion48", e);
        }
    }

    /**
     * The book DAO runs the statement, but executeRaw sends the SQL as written, so the page table
     * is the one altered; the DAO only supplies the connection.
     */
    private void updateFromDatabaseVersion49() {
        try {
            getBookDao().executeRaw("ALTER TABLE 'page' ADD COLUMN source INTEGER;");
        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion49", e);
        }
    }

    private void updateFromDatabaseVersion50() {
        try {
            getBookDao().executeRaw("ALTER TABLE 'page' ADD COLUMN file_type TEXT;");

        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion50", e);
        }
    }

    private void updateFromDatabaseVersion51() {
        try {
            TableUtils.createTable(connectionSource, Image.class);
        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion51", e);
        }
    }

    // No schema change; kept so the reflective upgrade chain in onUpgrade finds a step.
    private void updateFromDatabaseVersion52() {
    }

    /**
     * Both statements share one try: if adding page.image_id throws, image.original_size is never
     * added.
     */
    private void updateFromDatabaseVersion53() {
        try {

            getAccountDao().executeRaw("ALTER TABLE 'page' ADD COLUMN image_id INTEGER;");
            getAccountDao().executeRaw("ALTER TABLE 'image' ADD COLUMN original_size TEXT;");

        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion53", e);
        }
    }

    private void updateFromDatabaseVersion54() {
        try {
            getAccountDao()
                    .executeRaw("ALTER TABLE 'image' ADD COLUMN blurry_quality INTEGER;");
        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion54", e);
        }
    }

    /**
     * Adds three book columns in order; the first one that throws leaves the columns after it
     * unadded.
     */
    private void updateFromDatabaseVersion55() {
        try {
            getAccountDao()
                    .executeRaw("ALTER TABLE 'book' ADD COLUMN title_page_thumbnail TEXT;");
            getAccountDao()
                    .executeRaw("ALTER TABLE 'book' ADD COLUMN order_count INTEGER;");
            getAccountDao()
                    .executeRaw("ALTER TABLE 'book' ADD COLUMN shared_key TEXT;");
        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion55", e);
        }
    }

    /**
     * Adds five account columns through one try, so a failure on any of them skips the ones that
     * follow.
     */
    private void updateFromDatabaseVersion56() {
        try {
            getAccountDao()
                    .executeRaw("ALTER TABLE 'account' ADD COLUMN account_type INTEGER;");
            getAccountDao()
                    .executeRaw("ALTER TABLE 'account' ADD COLUMN referred_code TEXT;");
            getAccountDao()
                    .executeRaw("ALTER TABLE 'account' ADD COLUMN book_count INTEGER;");
            getAccountDao()
                    .executeRaw("ALTER TABLE 'account' ADD COLUMN post_count INTEGER;");
            getAccountDao()
                    .executeRaw("ALTER TABLE 'account' ADD COLUMN order_count INTEGER;");
        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion56", e);
        }
    }

    /**
     * Creates the purchased-order table as step 44 does for component images, from the class's
     * current annotations.
     */
    private void updateFromDatabaseVersion57() {
        try {
            TableUtils.createTable(connectionSource, PurchasedOrder.class);
        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion57", e);
        }
    }

    private void updateFromDatabaseVersion58() {
        try {
            getImageDao()
                    .executeRaw("ALTER TABLE 'image' ADD COLUMN fit_to_page_crop_rect TEXT;");
        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion58", e);
        }
    }

    // No schema change; kept so the reflective upgrade chain in onUpgrade finds a step.
    private void updateFromDatabaseVersion59() {
    }

    /**
     * BOOLEAN is not a native SQLite type; by SQLite's type-name rules the column gets NUMERIC
     * affinity. SQLite column names are case-insensitive, so the upper-case name can be referenced
     * in any case.
     */
    private void updateFromDatabaseVersion60() {
        try {

            getImageDao()
                    .executeRaw("ALTER TABLE 'account' ADD COLUMN " +
                            "SHOW_TUTORIAL_PAGE_2 BOOLEAN;");

        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion60", e);
        }
    }

    /**
     * Creates the experiment table that getExperimentDao reads.
     */
    private void updateFromDatabaseVersion61() {
        try {
            TableUtils.createTable(connectionSource, Experiment.class);
        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion61", e);
        }
    }

    private void updateFromDatabaseVersion62() {
        try {
            getPageDao()
                    .executeRaw("ALTER TABLE 'page' ADD COLUMN caption_metadata TEXT;");
        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion62", e);
        }
    }

    private void updateFromDatabaseVersion63() {
        try {
            getPageDao()
                    .executeRaw("ALTER TABLE 'page' ADD COLUMN overlay_url TEXT;");
        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion63", e);
        }
    }

    /**
     * Alters the book table through the account DAO; only the table named in the SQL matters.
     * BOOLEAN again gives NUMERIC affinity.
     */
    private void updateFromDatabaseVersion64() {
        try {
            getAccountDao()
                    .executeRaw("ALTER TABLE 'book' ADD COLUMN has_seen_custom_text " +
                            "BOOLEAN;");
        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion64", e);
        }
    }

    private void updateFromDatabaseVersion65() {
        try {
            TableUtils.createTable(connectionSource, Card.class);
        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion65", e);
        }
    }

    /**
     * The ALTER runs first. If it throws, the page_style table is not created either, and step
     * 67's ALTER on page_style then fails as well.
     */
    private void updateFromDatabaseVersion66() {
        try {
            getPageDao().executeRaw("ALTER TABLE 'page' ADD COLUMN is_editing BOOLEAN;");
            TableUtils.createTable(connectionSource, PageStyle.class);
        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion66", e);
        }
    }

    /**
     * Alters page_style, so it relies on the table that step 66 or onCreate made. A failure on
     * page_style skips the two page columns after it.
     */
    private void updateFromDatabaseVersion67() {
        try {
            getPageDao().executeRaw("ALTER TABLE 'page_style' ADD COLUMN overlays TEXT;");
            getBookDao().executeRaw("ALTER TABLE 'page' ADD COLUMN type TEXT;");
            getBookDao()
                    .executeRaw("ALTER TABLE 'page' ADD COLUMN file_extension TEXT;");

        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion67", e);
        }
    }

    /**
     * LONG has no meaning of its own in SQLite. The type name gives NUMERIC affinity, under which
     * whole numbers are still stored as integers.
     */
    private void updateFromDatabaseVersion68() {
        try {
            getPageDao()
                    .executeRaw("ALTER TABLE 'account' ADD COLUMN lastViewedBookId LONG;");

        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion68", e);
        }
    }

    /**
     * Adds two page columns in one try; if the first throws, the second is skipped.
     */
    private void updateFromDatabaseVersion69() {
        try {
            getPageDao()
                    .executeRaw("ALTER TABLE 'page' ADD COLUMN type TEXT;");
            getPageDao()
                    .executeRaw("ALTER TABLE 'page' ADD COLUMN file_extension TEXT;");
        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion69", e);
        }
    }

    /**
     * The upper-case column name is matched case-insensitively by SQLite, as with the other
     * upper-case columns added below.
     */
    private void updateFromDatabaseVersion70() {
        try {
            getPageDao()
                    .executeRaw("ALTER TABLE 'page' ADD COLUMN LOCAL_TEMP_CAPTION TEXT;");
        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion70", e);
        }
    }

    /**
     * Adds paper_type to the book table through the page DAO, stored as TEXT.
     */
    private void updateFromDatabaseVersion71() {
        try {
            getPageDao()
                    .executeRaw("ALTER TABLE 'book' ADD COLUMN paper_type TEXT;");
        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion71", e);
        }
    }

    /**
     * Alters the address table through the page DAO, adding state_code as TEXT.
     */
    private void updateFromDatabaseVersion72() {
        try {
            getPageDao()
                    .executeRaw("ALTER TABLE 'address' ADD COLUMN state_code TEXT;");
        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion72", e);
        }
    }

    /**
     * BOOLEAN again gives NUMERIC affinity; the column name is split over two concatenated
     * literals that join into one statement.
     */
    private void updateFromDatabaseVersion73() {
        try {
            getPageDao().executeRaw("ALTER TABLE 'page' ADD COLUMN " +
                    "IS_CHANGED_COMPONENT_IMAGES BOOLEAN;");
        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion73", e);
        }
    }

    private void updateFromDatabaseVersion74() {
        try {
            getPageDao()
                    .executeRaw("ALTER TABLE 'page' ADD COLUMN " +
                            "LOCAL_FIT_TO_PAGE_TEMP_FILE TEXT;");
        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion74", e);
        }
    }

    /**
     * Adds two preview-thumbnail columns to page; if the first throws, the second is not added.
     */
    private void updateFromDatabaseVersion75() {
        try {
            getPageDao()
                    .executeRaw("ALTER TABLE 'page' ADD COLUMN " +
                            "LOCAL_PREVIEW_THUMBNAIL TEXT;");
            getPageDao()
                    .executeRaw("ALTER TABLE 'page' ADD COLUMN " +
                            "LOCAL_TEMP_PREVIEW_THUMBNAIL TEXT;");
        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion75", e);
        }
    }

    /**
     * Creates the product table from the Product class's current annotations; the call throws and
     * is logged if the table exists.
     */
    private void updateFromDatabaseVersion76() {
        try {
            TableUtils.createTable(connectionSource, Product.class);
        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion76", e);
        }
    }

    /**
     * Adds a METADATA text column to page; like the other upper-case names, it matches in any
     * case.
     */
    private void updateFromDatabaseVersion77() {
        try {
            getPageDao()
                    .executeRaw("ALTER TABLE 'page' ADD COLUMN METADATA TEXT;");
        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion77", e);
        }
    }

    /**
     * Alters component_image, which step 44 or onCreate created; a failure on source skips
     * original_size.
     */
    private void updateFromDatabaseVersion78() {
        try {
            getPageDao()
                    .executeRaw("ALTER TABLE 'component_image' ADD COLUMN source TEXT;");
            getPageDao()
                    .executeRaw("ALTER TABLE 'component_image' ADD COLUMN original_size " +
                            "TEXT;");
        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion78", e);
        }
    }

    /**
     * This is the last step. With DATABASE_VERSION at 80, the loop stops at 79, so a schema change
     * for the next version needs updateFromDatabaseVersion80 and DATABASE_VERSION raised to 81.
     */
    private void updateFromDatabaseVersion79() {
        try {
            TableUtils.createTable(connectionSource, AddedImage.class);
        } catch (Exception e) {
            Log.e(TAG, "updateFromDatabaseVersion79", e);
        }
    }
}
