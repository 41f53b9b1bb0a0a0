/*
 * Holds the weekday_text array from a Gson-parsed opening-hours object as a list of strings, read
 * and replaced through one getter and setter.
 */
package me.taldenex.simpleprints.network.googleAPI;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class GoogleOpeningHours {

    @SerializedName("weekday_text")
    private ArrayList<String> openingHoursText;

    public ArrayList<String> getOpeningHoursText() {
        return openingHoursText;
    }

    public void setOpeningHoursText(ArrayList<String> openingHoursText) {
        this.openingHoursText = openingHoursText;
    }
}
