/*
 * Carries a map of ShippingOptions keyed by string.
 */
package me.taldenex.simpleprints.bus.data;

import java.util.HashMap;

import me.taldenex.simpleprints.database.table.ShippingOptions;

public class ShippingMethodData {
    private static final String TAG = "ShippingMethodData";

    private HashMap<String, ShippingOptions> optionsHashMap = new HashMap<>();

    /**
     * The passed map replaces the empty default, so a null argument leaves the field null.
     */
    public ShippingMethodData(HashMap<String, ShippingOptions> optionsHashMap) {
        this.optionsHashMap = optionsHashMap;
    }

    /**
     * Returns the stored map itself, so changes the caller makes to it are seen by every other
     * holder of this object.
     */
    public HashMap<String, ShippingOptions> getOptionsHashMap() {
        return optionsHashMap;
    }

    public void setOptionsHashMap(HashMap<String, ShippingOptions> optionsHashMap) {
        this.optionsHashMap = optionsHashMap;
    }

    @Override
    public String toString() {
        return "ShippingMethodData{" +
                "optionsHashMap=" + optionsHashMap +
                '}';
    }
}
