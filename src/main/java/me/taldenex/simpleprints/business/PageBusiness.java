/*
 * Gathers the distinct image URLs used by a list of pages and wraps single-row updates on pages.
 * getImagesFromPages keeps only pages that have a preview thumbnail. For each of those it asks
 * getUrlsOfPage for its URLs, which come from the page's component images or, failing that, from
 * the page itself. It then drops duplicates and builds one LocalImage per URL. The remaining
 * methods pass straight to PageDataSource and return its result.
 */
package me.taldenex.simpleprints.business;

import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.database.datasource.ComponentImageDataSource;
import me.taldenex.simpleprints.database.datasource.PageDataSource;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.ComponentImage;
import me.taldenex.simpleprints.database.table.LocalImage;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.registry.ServiceRegistry;

public class PageBusiness extends BaseBusiness {
    public static final String TAG = PageBusiness.class.getSimpleName();

    private PageDataSource pageDataSource;
    private ComponentImageDataSource componentImageDataSource;

    /**
     * Both data sources are resolved once, at construction.
     */
    public PageBusiness() {
        this.componentImageDataSource = (ComponentImageDataSource) ServiceRegistry.
                getService(ComponentImageDataSource.TAG);
        this.pageDataSource = (PageDataSource) ServiceRegistry.
                getService(PageDataSource.TAG);

    }

    /**
     * A page counts as empty when it is null or has no preview thumbnail URL.
     */
    private boolean isEmptyPage(Page page){
        return page == null || TextUtils.isEmpty(page.getPreviewThumbnailUrl());
    }

    /**
     * URLs keep first-seen order across pages. A null pageList throws when the loop starts.
     */
    public List<LocalImage> getImagesFromPages(List<Page> pageList){
        List<String> imageUrlsOfEmptyPage = new ArrayList<>();
        for (Page pageListItem : pageList) {
            if(!isEmptyPage(pageListItem)){
                for (String url : getUrlsOfPage(pageListItem)) {
                    // Empty URLs are dropped and repeats are kept once. For example, pages with
                    // [u1, u2] and [u2, u3] give [u1, u2, u3].
                    if (!TextUtils.isEmpty(url) && !imageUrlsOfEmptyPage.contains(url)) {
                        imageUrlsOfEmptyPage.add(url);
                    }
                }

            }
        }

        List<LocalImage> imagesFromEmptyPages = new ArrayList<>();
        LocalImage image;

        if(imageUrlsOfEmptyPage.size() > 0){
            for(String imageUrl : imageUrlsOfEmptyPage){
                Log.i(TAG, imageUrl);
                // Each URL becomes a LocalImage whose base URL is set to the same string.
                image = new LocalImage(imageUrl, 0);
                image.setBaseUrl(imageUrl);
                imagesFromEmptyPages.add(image);
            }
        }

        return imagesFromEmptyPages;
    }

    /**
     * Runs one component-image query per page. For each component, the local URL is preferred and
     * the server URL is the fallback. A page with no components contributes its own local URL or,
     * failing that, its base URL. Entries may be empty, and the caller filters those out.
     */
    private List<String> getUrlsOfPage(Page page) {
        List<String> urlSet  = new ArrayList<>();
        List<ComponentImage> componentImageList = componentImageDataSource.getComponentImagesOfPage(page.getId());
        if (componentImageList != null && componentImageList.size() > 0) {
            String imageUrl;
            for (ComponentImage item : componentImageList) {
                imageUrl = item.getLocalUrl();
                if (TextUtils.isEmpty(imageUrl)) {
                    imageUrl = item.getServerUrl();
                }
                urlSet.add(imageUrl);
            }
        } else {
            String url = page.getLocalUrl();
            if (TextUtils.isEmpty(url)) {
                url = page.getBaseURL();
            }
            urlSet.add(url);
        }
        return urlSet;
    }

    public Page getPageById(long pageId) {
        return pageDataSource.getPageById(pageId);
    }

    public List<Page> getPagesOfBook(Book book) {
        return pageDataSource.getPagesOfBook(book);
    }

    /**
     * This and the update methods below return PageDataSource's boolean unchanged.
     */
    public boolean updateCaption(long pageId, String localCaption) {
        return pageDataSource.updateCaption(pageId, localCaption);
    }

    public boolean updateLocalTempCaption(long pageId, String localTempCaption) {
        return pageDataSource.updateLocalTempCaption(pageId, localTempCaption);
    }

    public boolean updateIsEditing(long pageId, boolean IsEditing) {
        return pageDataSource.updateIsEditing(pageId, IsEditing);
    }

    public boolean updatePageStyle(long pageId, Page.Type type) {
        return pageDataSource.updatePageStyle(pageId, type);
    }

    public boolean updateLocalFitToPageTempFile(long pageId, String localFile) {
        return pageDataSource.updateLocalFitToPageTempFile(pageId, localFile);
    }

    public boolean updateLocalPreviewThumbnailUrl(long pageId, String localFile) {
        return pageDataSource.updateLocalPreviewThumbnailUrl(pageId, localFile);
    }

    public boolean updateLocalTempPreviewThumbnailUrl(long pageId, String localFile) {
        return pageDataSource.updateLocalTempPreviewThumbnailUrl(pageId, localFile);
    }
}
