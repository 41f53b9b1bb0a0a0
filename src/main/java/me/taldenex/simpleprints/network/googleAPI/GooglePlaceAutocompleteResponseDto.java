package me.taldenex.simpleprints.network.googleAPI;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Wraps a place-autocomplete response; only the "predictions" array is mapped.
 */
public class GooglePlaceAutocompleteResponseDto {

    @SerializedName("predictions")
    private List<Prediction> predictions;

    public List<Prediction> getPredictions() {
        return predictions;
    }
}
