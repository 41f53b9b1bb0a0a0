/*
 * Wraps one Page.Type value that is given at construction and can only be read afterwards, because
 * no setter exists.
 */
package me.taldenex.simpleprints.bus.data;

import me.taldenex.simpleprints.database.table.Page;

public class ChangePageTypeData {
    private static final String TAG = "ChangePageTypeData";

    private Page.Type type;

    public ChangePageTypeData(Page.Type type) {
        this.type = type;
    }

    public Page.Type getType() {
        return type;
    }
}
