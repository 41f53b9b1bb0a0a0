/*
 * Holds everything needed to place one book print order: the book, a single recipient, contact
 * details, payment identifiers, price, paper options and a gift-box flag. Its Jackson annotations
 * set the JSON property names the object carries when serialized, and the book and price are
 * excluded from that JSON. The constructor fixes the book, recipient and book type. The caller
 * then fills contact and payment fields through setters before isValid can pass. The order type,
 * project type and project size are not stored but derived on each call from bookType.getType().
 */
package me.taldenex.simpleprints.database.table;

import android.text.TextUtils;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.stripe.android.model.Token;

import java.io.Serializable;

import me.taldenex.simpleprints.data.model.BookType;
import me.taldenex.simpleprints.data.model.PaperType;
import me.taldenex.simpleprints.util.StringUtil;

public class Order implements Serializable {
    private static final String TAG = Order.class.getSimpleName();

    private Book mBook;
    private String mCardholder;
    private String mCouponCode;
    private String mCustomerId;
    private String mEmail;
    private BookType bookType;
    private String mPhone;
    private int mQuantity;
    private Recipient mRecipient;
    /**
     * Only the token's id leaves this object, through getStripeToken; the token object itself is
     * kept locally.
     */
    private Token mStripeToken;
    private float mTotalPrice;
    private int paperUpgrade;
    private PaperType paperType;
    private boolean hasGiftBox;
    private String sourceId;

    /**
     * The recipient must be non-null, because its quantity is read here; a null recipient throws a
     * NullPointerException.
     */
    public Order(Book book, Recipient recipient, BookType bookType) {
        mBook = book;
        this.bookType = bookType;
        mRecipient = recipient;
        mQuantity = 0;

        // The int is copied once, so changing the recipient's quantity afterwards does not change
        // this order's quantity.
        mQuantity = recipient.getQuantity();
    }


    @JsonIgnore
    public Book getBook() {
        return mBook;
    }

    /**
     * Sent as "tree_id" and taken from the book's pk; a null book throws a NullPointerException
     * here.
     */
    @JsonProperty("tree_id")
    public long getBookId() {
        return mBook.getPk();
    }

    @JsonProperty("cardholder_name")
    public String getCardholder() {
        return mCardholder;
    }

    @JsonProperty("coupon_code")
    public String getCouponCode() {
        return mCouponCode;
    }

    public String getCustomerId() {
        return mCustomerId;
    }

    @JsonProperty("email")
    public String getEmail() {
        return mEmail;
    }

    /**
     * Maps SOFT_COVER_8_8 to 0 and HARD_COVER_8_8 to 1, and every other type, for example
     * HARD_COVER_12_12, falls through to 3. A null bookType throws a NullPointerException at
     * getType().
     */
    @JsonProperty("order_type")
    public int getOrderType() {
        switch (bookType.getType()) {

            case SOFT_COVER_8_8:
                return 0;
            case HARD_COVER_8_8:
                return 1;

        }
        return 3;
    }

    @JsonProperty("phone_number")
    public String getPhone() {
        return mPhone;
    }

    @JsonProperty("quantity")
    public int getQuantity() {
        return mQuantity;
    }

    public Recipient getRecipient() {
        return mRecipient;
    }

    @JsonProperty("stripe_token")
    public String getStripeToken() {
        // Serializes as null when no token has been set, otherwise as the token's id string.
        return ((mStripeToken != null) ? (mStripeToken.getId()) : (null));
    }

    /**
     * Excluded from JSON, so the price stays client-side.
     */
    @JsonIgnore
    public float getTotalPrice() {
        return mTotalPrice;
    }

    @JsonProperty("paper_upgrade")
    public int getPaperUpgrade() {
        return paperUpgrade;
    }

    @JsonProperty("paper_upgrade")
    public void setPaperUpgrade(int paperUpgrade) {
        this.paperUpgrade = paperUpgrade;
    }

    public PaperType getPaperType() {
        return paperType;
    }

    public void setPaperType(PaperType paperType) {
        this.paperType = paperType;
    }

    /**
     * The checks run in order, and the first failing one returns false. Quantity must be positive
     * and a recipient must be present. The email must be non-empty and pass
     * StringUtil.isValidEmail. A phone number is required only when isOptionalPhone is false. For
     * example, quantity 2 with a valid email, isOptionalPhone true, no phone and only a customer
     * id set returns true.
     */
    public boolean isValid(boolean isOptionalPhone) {
        if (mQuantity <= 0) {
            return false;
        }
        if (mRecipient == null) {
            return false;
        }
        if (TextUtils.isEmpty(mEmail)) {
            return false;
        }
        if (!StringUtil.isValidEmail(mEmail)) {
            return false;
        }
        if (!isOptionalPhone && TextUtils.isEmpty(mPhone)) {
            return false;
        }
        // Passes when at least one of sourceId or mCustomerId is non-empty; when both are null or
        // empty the order is invalid.
        if (!(TextUtils.isEmpty(sourceId) && TextUtils.isEmpty(mCustomerId))) {
            return true;
        }
        return false;
    }

    @JsonProperty("cardholder_name")
    public void setCardholder(String name) {
        mCardholder = name;
    }

    @JsonProperty("coupon_code")
    public void setCouponCode(String coupon) {
        mCouponCode = coupon;
    }

    public void setCustomerId(String customerId) {
        mCustomerId = customerId;
    }

    @JsonProperty("email")
    public void setEmail(String email) {
        mEmail = email;
    }

    @JsonProperty("phone_number")
    public void setPhone(String phone) {
        mPhone = phone;
    }

    @JsonProperty("stripe_token")
    public void setStripeToken(Token token) {
        mStripeToken = token;
    }

    @JsonIgnore
    public void setTotalPrice(float price) {
        mTotalPrice = price;
    }

    /**
     * HARD_COVER_8_8 and HARD_COVER_12_12 get their own labels, and every other type, including
     * soft cover, reads as "soft cover book".
     */
    public String getProjectType() {
        switch (bookType.getType()) {
            case HARD_COVER_8_8:
                return "hard cover book 8 x 8";
            case HARD_COVER_12_12:
                return "hard cover book 12 x 12";
            default:
                return "soft cover book";
        }
    }

    /**
     * Only HARD_COVER_12_12 gives "12x12"; every other type, soft or hard, reports "8x8".
     */
    public String getProjectSize() {
        switch (bookType.getType()) {
            case HARD_COVER_12_12:
                return "12x12";
            default:
                return "8x8";
        }
    }

    public boolean isHasGiftBox() {
        return hasGiftBox;
    }

    public void setHasGiftBox(boolean hasGiftBox) {
        this.hasGiftBox = hasGiftBox;
    }

    public String getSourceId() {
        return sourceId;
    }

    public void setSourceId(String sourceId) {
        this.sourceId = sourceId;
    }


    public BookType getBookType() {
        return bookType;
    }

    public void setBookType(BookType bookType) {
        this.bookType = bookType;
    }

    @Override
    public String toString() {
        return "Order{" +
                "mBook=" + mBook +
                ", mCardholder='" + mCardholder + '\'' +
                ", mCouponCode='" + mCouponCode + '\'' +
                ", mCustomerId='" + mCustomerId + '\'' +
                ", mEmail='" + mEmail + '\'' +
                ", bookType=" + bookType +
                ", mPhone='" + mPhone + '\'' +
                ", mQuantity=" + mQuantity +
                ", mRecipient=" + mRecipient +
                ", mStripeToken=" + mStripeToken +
                ", mTotalPrice=" + mTotalPrice +
                ", paperUpgrade=" + paperUpgrade +
                ", paperType=" + paperType +
                ", hasGiftBox=" + hasGiftBox +
                ", sourceId='" + sourceId + '\'' +
                '}';
    }
}
