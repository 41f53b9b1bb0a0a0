package me.taldenex.simpleprints.bus.data;

/**
 * Carries the URL of the top-bar image dropped onto a collage.
 */
public class DropTopBarUrlToCollage {

    private String url;

    public DropTopBarUrlToCollage(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
