package me.taldenex.simpleprints.database.table;

/**
 * One row of the drawer menu: a named item, or a separator line.
 */
public class HamburgerMenuItem {

    private String itemName;
    private boolean isASeparator;

    public HamburgerMenuItem(String itemName, boolean isASeparator) {
        this.itemName = itemName;
        this.isASeparator = isASeparator;
    }

    public String getItemName() {
        return itemName;
    }

    public boolean isASeparator() {
        return isASeparator;
    }
}
