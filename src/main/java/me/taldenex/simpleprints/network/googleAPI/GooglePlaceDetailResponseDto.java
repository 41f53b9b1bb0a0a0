/*
 * Wraps the top-level "result" object of a place-details JSON response so that Gson can map it to
 * a GooglePlaceResult, which toString then prints.
 */
package me.taldenex.simpleprints.network.googleAPI;

import com.google.gson.annotations.SerializedName;

public class GooglePlaceDetailResponseDto {

    @SerializedName("result")
    private GooglePlaceResult result;

    public GooglePlaceResult getResult() {
        return result;
    }

    public void setResult(GooglePlaceResult result) {
        this.result = result;
    }

    @Override
    public String toString() {
        return "GooglePlaceDetailResponseDto{" +
                "result=" + result +
                '}';
    }
}
