/*
 * Describes one purchased print order as it arrives in JSON from the server and as stored through
 * ORMLite field annotations. The local id is generated by the database, and the JSON "id" is kept
 * separately in pk. Recipients arrive as a JSON list. The list is flattened into the space-joined
 * recipients string whenever the list is set or read, and that string is what gets persisted.
 * getOrderStateText turns the numeric state into a display label.
 */
package me.taldenex.simpleprints.database.table;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.List;

public class PurchasedOrder implements Serializable {
    private static final String TAG = PurchasedOrder.class.getSimpleName();

    public static class Fields {
        public static final String ID = "id";
        public static final String PK = "pk";
        public static final String PRINT_STATUS_LINK = "print_status_link";
        public static final String ORDER_STATE = "order_state";
        public static final String CREATED_AT = "created_at";
        public static final String QUANTITY = "quantity";
        public static final String ORDER_TYPE = "order_type";
        public static final String RECIPIENTS = "recipients";
        public static final String BOOK_PK = "book_pk";
    }

    /**
     * Local database id, distinct from the JSON "id", which lands in pk.
     */
    @DatabaseField(generatedId = true, canBeNull = false, allowGeneratedIdInsert = true, columnName = Fields.ID)
    private long id;
    @DatabaseField(columnName = Fields.PRINT_STATUS_LINK)
    private long pk;
    @DatabaseField(columnName = Fields.PK)
    private String printStatusLink;
    @DatabaseField(columnName = Fields.ORDER_STATE)
    private int orderState = 0;
    @DatabaseField(columnName = Fields.CREATED_AT)
    private String createdAt;
    @DatabaseField(columnName = Fields.QUANTITY)
    private int quantity;
    @DatabaseField(columnName = Fields.ORDER_TYPE)
    private int orderType;
    @DatabaseField(columnName = Fields.RECIPIENTS)
    private String recipients;
    @DatabaseField(columnName = Fields.BOOK_PK)
    private long bookPk;

    /**
     * Has no database annotation, so it is not persisted; after loading from the database it stays
     * null and only the flattened recipients string is available.
     */
    private List<String> recipientsList;


    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    @JsonProperty("id")
    public long getPk() {
        return pk;
    }

    @JsonProperty("id")
    public void setPk(long pk) {
        this.pk = pk;
    }

    @JsonProperty("print_status_link")
    public String getPrintStatusLink() {
        return printStatusLink;
    }

    @JsonProperty("print_status_link")
    public void setPrintStatusLink(String printStatusLink) {
        this.printStatusLink = printStatusLink;
    }

    @JsonProperty("order_state")
    public int getOrderState() {
        return orderState;
    }

    @JsonProperty("order_state")
    public void setOrderState(int orderState) {
        this.orderState = orderState;
    }

    @JsonProperty("created_at")
    public String getCreatedAt() {
        return createdAt;
    }

    @JsonProperty("created_at")
    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    @JsonProperty("quantity")
    public int getQuantity() {
        return quantity;
    }

    @JsonProperty("quantity")
    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    @JsonProperty("order_type")
    public int getOrderType() {
        return orderType;
    }

    @JsonProperty("order_type")
    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    /**
     * Reading the list first rebuilds the recipients string from it. When the list is null, this
     * overwrites any string set through setRecipients with "".
     */
    @JsonProperty("recipients")
    public List<String> getRecipientsList() {
        recipients = getRecipientsText();
        return recipientsList;
    }

    /**
     * Flattens the incoming list straight away, so the persisted string matches the JSON
     * recipients.
     */
    @JsonProperty("recipients")
    public void setRecipientsList(List<String> recipientsList) {
        this.recipientsList = recipientsList;
        recipients = getRecipientsText();
    }

    public String getRecipients() {
        return recipients;
    }

    public void setRecipients(String recipients) {
        this.recipients = recipients;
    }

    /**
     * Joins the list items with single spaces and no trailing space. For example, ["A", "B", "C"]
     * gives "A B C", and a null or empty list gives "".
     */
    public String getRecipientsText() {
        String recipientsText = "";

        if(recipientsList != null && recipientsList.size() > 0) {
            // Stops one short of the end so the last item can be appended without a separator.
            for(int i=0; i<recipientsList.size()-1; ++i) {
                recipientsText += recipientsList.get(i) + " ";
            }
            recipientsText += recipientsList.get(recipientsList.size()-1);
        }

        return recipientsText;
    }

    public long getBookPk() {
        return bookPk;
    }

    public void setBookPk(long bookPk) {
        this.bookPk = bookPk;
    }

    /**
     * States 1 to 5 have their own labels, and any other value, including the default 0, reads as
     * "PENDING".
     */
    public String getOrderStateText() {
        switch(orderState) {
            case 1:
                return "PRINTING";
            case 2:
                return "SHIPPING";
            case 3:
                return "ERROR";
            case 4:
                return "CANCELED";
            case 5:
                return "DELIVERED";
            default:
                return "PENDING";
        }
    }


    @Override
    public String toString() {
        return "PurchasedOrder{" +
                "id=" + id +
                ", pk=" + pk +
                ", printStatusLink='" + printStatusLink + '\'' +
                ", orderState=" + orderState +
                ", createdAt='" + createdAt + '\'' +
                ", quantity=" + quantity +
                ", orderType=" + orderType +
                ", recipients='" + recipients + '\'' +
                ", recipientsList=" + recipientsList +
                ", bookPk=" + bookPk +
                '}';
    }
}
