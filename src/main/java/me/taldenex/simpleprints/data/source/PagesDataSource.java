package me.taldenex.simpleprints.data.source;

import me.taldenex.simpleprints.database.table.Page;

/**
 * Removal takes a host along with the page, and returns nothing.
 */
public interface PagesDataSource {
    void removePage(String host, Page page);
}
