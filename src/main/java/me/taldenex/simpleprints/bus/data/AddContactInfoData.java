package me.taldenex.simpleprints.bus.data;

/**
 * Carries the contact email and phone to fill into checkout.
 */
public class AddContactInfoData {

    private String email;
    private String phone;

    public AddContactInfoData(String email, String phone) {
        this.email = email;
        this.phone = phone;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }
}
