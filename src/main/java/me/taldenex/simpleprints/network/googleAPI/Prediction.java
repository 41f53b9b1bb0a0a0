/*
 * Holds one Gson-mapped autocomplete suggestion: the text shown for it and its place id, both read
 * through getters and left null when the JSON lacks them.
 */
package me.taldenex.simpleprints.network.googleAPI;

import com.google.gson.annotations.SerializedName;

/**
 * One place suggestion from the autocomplete response.
 */
public class Prediction {

    @SerializedName("description")
    private String description;

    @SerializedName("place_id")
    private String placeId;

    public String getDescription() {
        return description;
    }

    public String getPlaceId() {
        return placeId;
    }
}
