package me.taldenex.simpleprints.database.table;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The member's previous order: contact details and a summary of the card used. Read from JSON by
 * LastOrderParser.
 */
public class LastOrder implements Serializable {

    @JsonProperty("customer_id")
    private String customerId;
    @JsonProperty("email")
    private String email;
    @JsonProperty("phone_number")
    private String phoneNumber;
    @JsonProperty("card_holder_name")
    private String cardHolderName;
    @JsonProperty("last4")
    private String last4;
    @JsonProperty("exp_month")
    private int expMonth;
    @JsonProperty("exp_year")
    private int expYear;

    public String getCustomerId() {
        return customerId;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public String getCardHolderName() {
        return cardHolderName;
    }

    /**
     * The card number as shown in the form, e.g. "**** **** **** 4242".
     */
    public String getLast4WithStars() {
        return "**** **** **** " + last4;
    }

    public int getExpMonth() {
        return expMonth;
    }

    public int getExpYear() {
        return expYear;
    }
}
