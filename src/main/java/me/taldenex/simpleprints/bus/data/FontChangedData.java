package me.taldenex.simpleprints.bus.data;

/**
 * Carries the file path of the font picked for the cover caption, e.g. "fonts/Lato.ttf".
 */
public class FontChangedData {

    private String fontName;

    public FontChangedData(String fontName) {
        this.fontName = fontName;
    }

    public String getFontName() {
        return fontName;
    }
}
