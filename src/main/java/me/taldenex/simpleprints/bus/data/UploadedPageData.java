package me.taldenex.simpleprints.bus.data;

import me.taldenex.simpleprints.database.table.Page;

/**
 * Carries the page whose upload has just finished.
 */
public class UploadedPageData {

    private Page page;

    public UploadedPageData(Page page) {
        this.page = page;
    }

    public Page getPage() {
        return page;
    }
}
