/*
 * Carries a single Page that can be replaced after construction through the setter.
 */
package me.taldenex.simpleprints.bus.data;

import me.taldenex.simpleprints.database.table.Page;

public class DropTopBarPageToCollage {
    private static final String TAG = "DropTopBarPageToCollage";

    private Page addedPage;

    public DropTopBarPageToCollage(Page addedPage) {
        this.addedPage = addedPage;
    }

    public Page getAddedPage() {
        return addedPage;
    }

    public void setAddedPage(Page addedPage) {
        this.addedPage = addedPage;
    }

    /**
     * The text includes the page's own toString output, so how much of the page appears depends on
     * Page.
     */
    @Override
    public String toString() {
        return "DropTopBarPageToCollage{" +
                "addedPage=" + addedPage +
                '}';
    }
}
