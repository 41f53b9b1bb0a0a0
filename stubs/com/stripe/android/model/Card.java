// Stand-in for the old Stripe Android SDK's Card model (billing service, not available here).
// Checks card fields locally: Luhn number, unexpired month/year, 3-4 digit CVC.
package com.stripe.android.model;

import java.util.Calendar;

public class Card {

    private final String mNumber;
    private final Integer mExpMonth;
    private final Integer mExpYear;
    private final String mCvc;

    public Card(String number, Integer expMonth, Integer expYear, String cvc) {
        mNumber = number;
        mExpMonth = expMonth;
        mExpYear = expYear;
        mCvc = cvc;
    }

    public boolean validateNumber() {
        if (mNumber == null) {
            return false;
        }
        String digits = mNumber.replaceAll("[\\s-]", "");
        if (!digits.matches("\\d{13,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < digits.length(); i++) {
            int digit = digits.charAt(digits.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit *= 2;
                if (digit > 9) {
                    digit -= 9;
                }
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }

    public boolean validateExpiryDate() {
        if (mExpMonth == null || mExpYear == null || mExpMonth < 1 || mExpMonth > 12) {
            return false;
        }
        Calendar now = Calendar.getInstance();
        int year = now.get(Calendar.YEAR);
        return mExpYear > year || (mExpYear == year && mExpMonth >= now.get(Calendar.MONTH) + 1);
    }

    public boolean validateCVC() {
        return mCvc != null && mCvc.trim().matches("\\d{3,4}");
    }
}
