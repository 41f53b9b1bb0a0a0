package me.taldenex.simpleprints.bus.data;

/**
 * Carries the colour resource id picked for the cover caption.
 */
public class FontColorChangedData {

    private int color;

    public FontColorChangedData(int color) {
        this.color = color;
    }

    public int getColor() {
        return color;
    }
}
