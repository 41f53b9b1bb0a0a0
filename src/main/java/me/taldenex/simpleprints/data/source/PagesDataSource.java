package me.taldenex.simpleprints.data.source;

import me.taldenex.simpleprints.database.table.Page;

/**
 * Removal takes the member's auth key along with the page, and returns nothing.
 */
public interface PagesDataSource {
    void removePage(String authKey, Page page);
}
