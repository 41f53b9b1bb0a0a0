/*
 * Maps one user account to the "account" table through ORMLite and to JSON through Jackson. The
 * shared Fields constants name both the table columns and the JSON keys. The server's JSON "id"
 * goes into pk, while the local primary key id is set separately by the caller. isNewAccount
 * combines the login flag, the post and order counters, and the in-memory default book. The
 * default book is not a column, so it has to be attached after loading.
 */
package me.taldenex.simpleprints.database.table;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * <p>
 * Store user's information.
 * </p>
 */
@DatabaseTable(tableName = "account")
public class Account implements Serializable {

    private static final String TAG = Account.class.getSimpleName();

    public static class Fields {
        public static final String ID = "id";
        public static final String ACCESS_TOKEN = "access_token";
        public static final String ACCOUNT_TYPE = "account_type";
        public static final String AUTH_KEY = "auth_key";
        public static final String EMAIL = "email";
        public static final String FACEBOOK_ID = "facebook_id";
        public static final String NAME = "name";
        public static final String PK = "pk";
        public static final String BOOK_COUNT = "book_count";
        public static final String POST_COUNT = "post_count";
        public static final String ORDER_COUNT = "order_count";
        public static final String REFERRED_CODE = "referred_code";
        public static final String IS_FIRST_LOGIN = "is_first_login";
        public static final String SHOW_TUTORIAL_PAGE_2 = "SHOW_TUTORIAL_PAGE_2";
        public static final String LAST_VIEWED_BOOK_ID = "lastViewedBookId";
    }

    /**
     * Primary key with id = true rather than generatedId, so ORMLite never assigns it. The caller
     * must set a distinct value before the row is created.
     */
    @DatabaseField(id = true, columnName = Fields.ID, canBeNull = false)
    private long id;
    @DatabaseField(columnName = Fields.ACCESS_TOKEN)
    private String accessToken;
    @DatabaseField(columnName = Fields.ACCOUNT_TYPE)
    private int accountType;
    @DatabaseField(columnName = Fields.AUTH_KEY)
    private String authKey;
    private Book defaultBook;
    @DatabaseField(columnName = Fields.EMAIL)
    private String email;
    @DatabaseField(columnName = Fields.FACEBOOK_ID)
    private String facebookId;
    @DatabaseField(columnName = Fields.NAME)
    private String name;
    /**
     * Defaults to true for a new object. When ORMLite reads a row, the stored column value
     * replaces it.
     */
    @DatabaseField(columnName = Fields.IS_FIRST_LOGIN)
    private boolean isFirstLogin = true;
    /**
     * Holds the server-side identifier as text. It is bound to JSON "id" through getPk/setPk,
     * which keeps it apart from the numeric local id.
     */
    @DatabaseField(columnName = Fields.PK)
    private String pk;
    @DatabaseField(columnName = Fields.BOOK_COUNT)
    private int bookCount;
    @DatabaseField(columnName = Fields.POST_COUNT)
    private int postCount;
    @DatabaseField(columnName = Fields.ORDER_COUNT)
    private int orderCount;
    @DatabaseField(columnName = Fields.REFERRED_CODE)
    private String referredCode;
    /**
     * Defaults to true. Its column name keeps the upper-case spelling of the constant.
     */
    @DatabaseField(columnName = Fields.SHOW_TUTORIAL_PAGE_2)
    private boolean showTutorialPage2 = true;
    @DatabaseField(columnName = Fields.LAST_VIEWED_BOOK_ID)
    private long lastViewedBookId;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @JsonProperty(Fields.ACCESS_TOKEN)
    public String getAccessToken() {
        return accessToken;
    }

    @JsonProperty(Fields.ACCESS_TOKEN)
    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    @JsonProperty(Fields.ACCOUNT_TYPE)
    public int getAccountType() {
        return accountType;
    }

    @JsonProperty(Fields.ACCOUNT_TYPE)
    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public String getAuthKey() {
        return authKey;
    }

    public void setAuthKey(String authKey) {
        this.authKey = authKey;
    }

    public Book getDefaultBook() {
        return defaultBook;
    }

    public void setDefaultBook(Book defaultBook) {
        this.defaultBook = defaultBook;
    }

    @JsonProperty(Fields.EMAIL)
    public String getEmail() {
        return email;
    }

    @JsonProperty(Fields.EMAIL)
    public void setEmail(String email) {
        this.email = email;
    }

    @JsonProperty(Fields.FACEBOOK_ID)
    public String getFacebookId() {
        return facebookId;
    }

    @JsonProperty(Fields.FACEBOOK_ID)
    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    @JsonProperty(Fields.NAME)
    public String getName() {
        return name;
    }

    @JsonProperty(Fields.NAME)
    public void setName(String name) {
        this.name = name;
    }

    public boolean isFirstLogin() {
        return isFirstLogin;
    }

    public void setIsFirstLogin(boolean isFirstLogin) {
        this.isFirstLogin = isFirstLogin;
    }

    /**
     * Binds JSON key "id" (Fields.ID) to pk, not to the id field. A server response therefore
     * never changes the local primary key.
     */
    @JsonProperty(Fields.ID)
    public String getPk() {
        return pk;
    }

    @JsonProperty(Fields.ID)
    public void setPk(String pk) {
        this.pk = pk;
    }

    @JsonProperty(Fields.BOOK_COUNT)
    public int getBookCount() {
        return bookCount;
    }

    @JsonProperty(Fields.BOOK_COUNT)
    public void setBookCount(int bookCount) {
        this.bookCount = bookCount;
    }

    @JsonProperty(Fields.POST_COUNT)
    public int getPostCount() {
        return postCount;
    }

    @JsonProperty(Fields.POST_COUNT)
    public void setPostCount(int postCount) {
        this.postCount = postCount;
    }

    @JsonProperty(Fields.ORDER_COUNT)
    public int getOrderCount() {
        return orderCount;
    }

    @JsonProperty(Fields.ORDER_COUNT)
    public void setOrderCount(int orderCount) {
        this.orderCount = orderCount;
    }

    @JsonProperty(Fields.REFERRED_CODE)
    public String getReferredCode() {
        return referredCode;
    }

    @JsonProperty(Fields.REFERRED_CODE)
    public void setReferredCode(String referredCode) {
        this.referredCode = referredCode;
    }

    /**
     * True only if all four conditions hold, with counts of zero or below counting as none.
     * Example: isFirstLogin true, postCount 0, orderCount 0 and defaultBook set gives true. The
     * same account just read from the database has defaultBook null and gives false.
     */
    public boolean isNewAccount() {
        return isFirstLogin && postCount <= 0 && orderCount <= 0
                && defaultBook != null;
    }

    public long getLastViewedBookId() {
        return lastViewedBookId;
    }

    public void setLastViewedBookId(long lastViewedBookId) {
        this.lastViewedBookId = lastViewedBookId;
    }

    /**
     * Lists every field. defaultBook is printed through Book.toString, which leaves out its pages
     * and orders.
     */
    @Override
    public String toString() {
        return "Account{" +
                "id=" + id +
                ", accessToken='" + accessToken + '\'' +
                ", accountType=" + accountType +
                ", authKey='" + authKey + '\'' +
                ", defaultBook=" + defaultBook +
                ", email='" + email + '\'' +
                ", facebookId='" + facebookId + '\'' +
                ", name='" + name + '\'' +
                ", isFirstLogin=" + isFirstLogin +
                ", pk='" + pk + '\'' +
                ", bookCount=" + bookCount +
                ", postCount=" + postCount +
                ", orderCount=" + orderCount +
                ", referredCode='" + referredCode + '\'' +
                ", showTutorialPage2=" + showTutorialPage2 +
                ", lastViewedBookId=" + lastViewedBookId +
                '}';
    }
}
