/*
 * Holds a main text, the spans matched inside it and a secondary text, parsed by Gson from the
 * main_text and secondary_text keys and printed together by toString.
 */
package me.taldenex.simpleprints.network.googleAPI;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StructuredFormatting {

    @SerializedName("main_text")
    private String mainText;

    private List<MatchedSubstring> mainTextMatchedSubstrings;

    @SerializedName("secondary_text")
    private String secondaryText;

    public String getMainText() { return mainText; }
    public void setMainText(String value) { this.mainText = value; }

    public List<MatchedSubstring> getMainTextMatchedSubstrings() { return mainTextMatchedSubstrings; }
    public void setMainTextMatchedSubstrings(List<MatchedSubstring> value) { this.mainTextMatchedSubstrings = value; }

    public String getSecondaryText() { return secondaryText; }
    public void setSecondaryText(String value) { this.secondaryText = value; }

    @Override
    public String toString() {
        return "StructuredFormatting{" +
                "mainText='" + mainText + '\'' +
                ", mainTextMatchedSubstrings=" + mainTextMatchedSubstrings +
                ", secondaryText='" + secondaryText + '\'' +
                '}';
    }
}
