/*
 * Carries one flag for whether a gift box is present; it is false until the constructor sets it
 * and can be changed afterwards through the setter.
 */
package me.taldenex.simpleprints.bus.data;

public class AddGiftBoxData {
    private static final String TAG = "AddGiftBoxData";

    private boolean hasGiftBox = false;

    public AddGiftBoxData(boolean hasGiftBox) {
        this.hasGiftBox = hasGiftBox;
    }

    public boolean isHasGiftBox() {
        return hasGiftBox;
    }

    public void setHasGiftBox(boolean hasGiftBox) {
        this.hasGiftBox = hasGiftBox;
    }

    @Override
    public String toString() {
        return "AddGiftBoxData{" +
                "hasGiftBox=" + hasGiftBox +
                '}';
    }
}
