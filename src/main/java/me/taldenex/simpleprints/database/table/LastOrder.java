package me.taldenex.simpleprints.database.table;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The member's previous order: the customer and contact details. Read from JSON by
 * LastOrderParser.
 */
public class LastOrder implements Serializable {

    @JsonProperty("customer_id")
    private String customerId;
    @JsonProperty("email")
    private String email;
    @JsonProperty("phone_number")
    private String phoneNumber;

    public String getCustomerId() {
        return customerId;
    }

    public String getEmail() {
        return email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
