package me.taldenex.simpleprints.network.googleAPI;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Wraps a geocode response; only the "results" array is mapped.
 */
public class GoogleCorrectPlaceDetailResponseDto {

    @SerializedName("results")
    private List<GooglePlaceResult> results;

    public List<GooglePlaceResult> getResults() {
        return results;
    }
}
