package me.taldenex.simpleprints.database.table;

import java.util.UUID;

/**
 * In-memory state of the running app process. The id is new for every process, so pages stamped
 * with an older id are known to come from an earlier run.
 */
public class Session {

    private static final Session INSTANCE = new Session();

    private final String id = UUID.randomUUID().toString();
    private String analyticsSessionId;
    private String instagramToken;
    private String email;
    private String phone;

    public static Session getInstance() {
        return INSTANCE;
    }

    public String getId() {
        return id;
    }

    public String getAnalyticsSessionId() {
        return analyticsSessionId;
    }

    public void setAnalyticsSessionId(String analyticsSessionId) {
        this.analyticsSessionId = analyticsSessionId;
    }

    public void deleteAnalyticsSessionId() {
        analyticsSessionId = null;
    }

    public String getInstagramToken() {
        return instagramToken;
    }

    public void setInstagramToken(String instagramToken) {
        this.instagramToken = instagramToken;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Forgets the contact details entered at checkout once an order is placed.
     */
    public void clearPaymentData() {
        email = null;
        phone = null;
    }
}
