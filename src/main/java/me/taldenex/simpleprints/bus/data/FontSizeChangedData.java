package me.taldenex.simpleprints.bus.data;

/**
 * Carries whether the cover caption font should grow (true) or shrink (false).
 */
public class FontSizeChangedData {

    private boolean increasing;

    public FontSizeChangedData(boolean increasing) {
        this.increasing = increasing;
    }

    public boolean isIncreasing() {
        return increasing;
    }
}
