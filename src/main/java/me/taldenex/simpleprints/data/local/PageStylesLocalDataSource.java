/*
 * Page style storage keyed by page: it creates a style, fetches or deletes the style of a page,
 * and moves a style to another page. It is kept as one lazily created instance. Every method
 * fetches the database page-style service from the service registry by TAG when called and
 * forwards its arguments unchanged, so that service must be registered first.
 */
package me.taldenex.simpleprints.data.local;

import android.content.Context;

import me.taldenex.simpleprints.database.datasource.PageStyleDataSource;
import me.taldenex.simpleprints.database.table.PageStyle;
import me.taldenex.simpleprints.registry.ServiceRegistry;

public class PageStylesLocalDataSource {
    private static final String TAG = PageStylesLocalDataSource.class.getSimpleName();

    private static PageStylesLocalDataSource INSTANCE = null;

    public static PageStylesLocalDataSource getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new PageStylesLocalDataSource(context);
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    private Context context;

    private PageStylesLocalDataSource(Context context) {
        super();
        this.context = context;
    }

    /**
     * Works from the page's id, not the style's id.
     */
    public void deletePageStyleByPageId(long pageId) {
        ((PageStyleDataSource) ServiceRegistry.getService(PageStyleDataSource.TAG)).deletePageStyleByPageId(pageId);
    }

    public void createPageStyle(PageStyle pageStyle) {
        ((PageStyleDataSource) ServiceRegistry.getService(PageStyleDataSource.TAG)).createPageStyle(pageStyle);
    }

    public PageStyle getPageStyleByPageId(long pageId) {
        return ((PageStyleDataSource) ServiceRegistry.getService(PageStyleDataSource.TAG)).getPageStyleByPageId(pageId);
    }

    /**
     * Argument order is the style's own id first, then the page id it should point to.
     */
    public void updatePageId(long pageStyleId, long pageId) {
        ((PageStyleDataSource) ServiceRegistry.getService(PageStyleDataSource.TAG)).updatePageId(pageStyleId, pageId);
    }
}
