/*
 * Plain value holder with no database annotations. The type can only be caption, and metadata
 * carries whatever extra settings the caller attaches.
 */
package me.taldenex.simpleprints.database.table;

import org.json.JSONObject;

/**
 * An image laid over a page (the cover caption), stored as JSON inside PageStyle.overlays.
 */
public class Overlay {

    /**
     * The constant is lowercase, so name() and valueOf() use exactly "caption".
     */
    public enum Type {
        caption
    }

    private String url;
    private Type type;
    private boolean enabled;
    private JSONObject metadata;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public JSONObject getMetadata() {
        return metadata;
    }

    /**
     * Keeps the caller's object itself, so later changes to it show through here.
     */
    public void setMetadata(JSONObject metadata) {
        this.metadata = metadata;
    }
}
