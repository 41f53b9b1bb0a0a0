/*
 * Mediates page operations for a photo-book editor between local storage, page-style records and
 * the book network service, as a lazily created singleton. Local reads and writes go straight to
 * the injected data sources, while page-style lookups, page deletion and every server call fetch
 * their services from ServiceRegistry at call time. Before a page is sent to the server, a bleed
 * string is computed from its crop rectangle, orientation, caption and type, and a JSON metadata
 * object is built from the page or parsed from it. Network results come back through listener
 * wrappers that forward success and failure unchanged.
 */
package me.taldenex.simpleprints.data.repository;

import android.graphics.Rect;
import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Preconditions;

import java.util.List;

import me.taldenex.simpleprints.data.local.ComponentImagesLocalDataSource;
import me.taldenex.simpleprints.data.local.PageStylesLocalDataSource;
import me.taldenex.simpleprints.data.local.PagesLocalDataSource;
import me.taldenex.simpleprints.data.source.AccountDataSource;
import me.taldenex.simpleprints.database.datasource.PageDataSource;
import me.taldenex.simpleprints.database.datasource.PageStyleDataSource;
import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.ComponentImage;
import me.taldenex.simpleprints.database.table.Image;
import me.taldenex.simpleprints.database.table.LocalImage;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.database.table.PageStyle;
import me.taldenex.simpleprints.listener.OnCreateNewPageListener;
import me.taldenex.simpleprints.listener.OnDeletePageListener;
import me.taldenex.simpleprints.listener.OnModifyPageListener;
import me.taldenex.simpleprints.network.BookNetwork;
import me.taldenex.simpleprints.registry.ServiceRegistry;
import me.taldenex.simpleprints.util.ImageUtil;

import org.json.JSONArray;
import org.json.JSONObject;

public class PagesRepository {

    private final static String TAG = "PagesRepository";

    /**
     * Shared instance; once it is set, getInstance ignores its arguments until destroyInstance
     * clears it.
     */
    private static PagesRepository INSTANCE = null;

    private final AccountDataSource accountLocalDataSource;

    private final PagesLocalDataSource pagesLocalDataSource;
    private final PageStylesLocalDataSource pageStylesLocalDataSource;
    private final ComponentImagesLocalDataSource componentImagesLocalDataSource;

    /**
     * Read once in the constructor; each server request uses this object's auth key, so a
     * different stored account is only picked up after destroyInstance and a new getInstance.
     */
    private final Account account;

    public static PagesRepository getInstance(
            AccountDataSource accountLocalDataSource,
            PagesLocalDataSource pagesLocalDataSource,
            PageStylesLocalDataSource pageStylesLocalDataSource,
            ComponentImagesLocalDataSource componentImagesLocalDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new PagesRepository(accountLocalDataSource, pagesLocalDataSource,
                    pageStylesLocalDataSource, componentImagesLocalDataSource);
        }
        return INSTANCE;
    }

    /**
     * Clearing lets the next getInstance build a fresh repository with new data sources and reread
     * the account.
     */
    public static void destroyInstance() {
        INSTANCE = null;
    }

    // Prevent direct instantiation.
    private PagesRepository(AccountDataSource accountLocalDataSource,
                            PagesLocalDataSource pagesLocalDataSource,
                            PageStylesLocalDataSource pageStylesLocalDataSource,
                            ComponentImagesLocalDataSource componentImagesLocalDataSource) {
        // checkNotNull throws NullPointerException for a missing source, so construction fails at
        // once rather than on first use.
        this.accountLocalDataSource = Preconditions.checkNotNull(accountLocalDataSource);
        this.pagesLocalDataSource = Preconditions.checkNotNull(pagesLocalDataSource);
        this.pageStylesLocalDataSource = Preconditions.checkNotNull(pageStylesLocalDataSource);
        this.componentImagesLocalDataSource = Preconditions.checkNotNull(componentImagesLocalDataSource);

        account = this.accountLocalDataSource.getAccount();
    }

    public void createPage(Page page) {
        pagesLocalDataSource.createPage(page);
    }

    public void updateOrderOfPage(long pageId, int newLocalOrder) {
        pagesLocalDataSource.updateOrderOfPage(pageId, newLocalOrder);
    }

    public void updateMetadataOfPage(String pagePk, String metadata) {
        pagesLocalDataSource.updateMetadataOfPage(pagePk, metadata);
    }

    /**
     * The state is set on the passed object before the write, so the caller's instance matches
     * what is stored.
     */
    public void updatePageWithState(Page page, Page.State state) {
        page.setState(state);
        pagesLocalDataSource.updateStateOfPage(page);
    }

    public void updatePageWithType(Page page, Page.Type type) {
        page.setType(type);
        pagesLocalDataSource.updateTypeOfPage(page);
    }

    public Page getPageById(long pageId) {
        return pagesLocalDataSource.getPageById(pageId);
    }

    public Page getPageByPk(String pagePk) {
        return pagesLocalDataSource.getPageByPk(pagePk);
    }

    public void updatePage(Page page, boolean hasOrder) {
        pagesLocalDataSource.updatePage(page, hasOrder);
    }

    /**
     * Sends a new page to the server without saving anything locally. The style comes from the
     * page's own custom style or a blank PageStyle, its bleed is recomputed, and the metadata may
     * be null (see calculateMetadataOfPage). The listener must be non-null because both outcomes
     * are forwarded to it.
     */
    public void createNewPage(Page page, final OnCreateNewPageListener listener) {
        PageStyle pageStyle = page.getCustomPageStyle();
        if (pageStyle == null) {
            pageStyle = new PageStyle();
        }
        // Bleed may be set to null when no padding rule applies.
        pageStyle.setBleed(
                calculateBleedFromCropRect(page.getCropRect(), page.getOriginalWidth(), page.getOriginalHeight(), page));

        JSONObject metadata = calculateMetadataOfPage(page);

        BookNetwork bookNetwork = (BookNetwork) ServiceRegistry.getService(BookNetwork.TAG);

        bookNetwork.createNewPage(account.getAuthKey(), page, pageStyle, metadata, new OnCreateNewPageListener() {
            @Override
            public void onSuccess(Page page) {
                listener.onSuccess(page);
            }

            @Override
            public void onFailed(Throwable error) {
                listener.onFailed(error);
            }
        });
    }

    /**
     * Metadata comes from one of two sources: single-image pages get a fresh object built from
     * their fields, and any other page has its stored metadata string parsed as JSON. Returns null
     * for a null page, for an empty or unparsable stored string, or for any exception while
     * building.
     */
    public JSONObject calculateMetadataOfPage(Page page) {
        Log.e(TAG, "calculateMetadataOfPage: " + page);
        if (page != null && page.isSingleImage()) {
            JSONObject metadata = null;

            try {
                metadata = new JSONObject();

                JSONArray photos = new JSONArray();
                JSONObject collage = new JSONObject();
                // collage_type is 0 for FULL_PAGE and 1 for every other type, including
                // FIT_TO_PAGE.
                if (page.getType() == Page.Type.FULL_PAGE) {
                    collage.put("collage_type", 0);
                } else {
                    collage.put("collage_type", 1);
                }

                JSONObject photo1 = new JSONObject();
                photo1.put("rotate", 0);
                photo1.put("target", 0);

                // Prefer the attached image's S3 link, and fall back to the page's base URL when
                // no Image object is attached.
                Image image = page.getBaseImage();
                if (image != null) {
                    photo1.put("url", image.getS3Link());
                } else {
                    photo1.put("url", page.getBaseURL());
                }
                photo1.put("crop", page.getCropRect());
                photo1.put("originalSize", page.getOriginalSize());

                List<ComponentImage> componentImages = page.getComponentImages();
                // Only the first component image's pivot and zoom are recorded; when there are
                // none, these keys are left out.
                if (componentImages != null && componentImages.size() > 0) {
                    ComponentImage componentImage = componentImages.get(0);
                    photo1.put("pivotX", componentImage.getPivotX());
                    photo1.put("pivotY", componentImage.getPivotY());
                    photo1.put("zoom_factor", componentImage.getZoomFactor());
                }

                photos.put(photo1);

                JSONObject template = new JSONObject();
                // Types other than FIT_TO_PAGE and FULL_PAGE get no "class" key.
                if (page.getType() == Page.Type.FIT_TO_PAGE) {
                    template.put("class", "fit_to_page");
                }
                if (page.getType() == Page.Type.FULL_PAGE) {
                    template.put("class", "full_bleed");
                }
                // cover_type is written as the string "1" or "0", not as a number.
                if (page.isCoverPage()) {
                    template.put("cover_type", "1");
                } else {
                    template.put("cover_type", "0");
                }
                // The size string is fixed, whatever the page's original dimensions.
                template.put("size", "2500,2500");

                metadata.put("collage", collage);
                metadata.put("photos", photos);
                metadata.put("template", template);

                Log.e(TAG, "calculateMetadataOfPage: " + metadata);
            } catch (Exception e) {
                Log.e(TAG, "calculateMetadataOfPage", e);
                return null;
            }

            return metadata;
        } else {
            if (page != null && !TextUtils.isEmpty(page.getMetadata())) {
                try {
                    return new JSONObject(page.getMetadata());
                } catch (Exception e) {
                    Log.e(TAG, "calculateMetadataOfPage", e);
                }
            }
        }
        return null;
    }

    /**
     * Removes the page's style record first, keyed by page id, then the page itself; the return
     * value is whatever PageDataSource.deletePage reports. The style step is skipped for a null
     * page, but the page deletion call still runs.
     */
    public boolean deletePage(Page page) {
        PageStyleDataSource pageStyleDataSource
                = (PageStyleDataSource) ServiceRegistry.getService(PageStyleDataSource.TAG);
        PageDataSource pageDataSource = (PageDataSource) ServiceRegistry.getService(PageDataSource.TAG);

        if (page != null) {
            pageStyleDataSource.deletePageStyleByPageId(page.getId());
        }
        return pageDataSource.deletePage(page);
    }

    /**
     * Only asks the server to delete the page; local rows are left to deletePage.
     */
    public void deletePageOnServer(final Page page, final OnDeletePageListener listener) {
        BookNetwork bookNetwork = (BookNetwork) ServiceRegistry.getService(BookNetwork.TAG);

        bookNetwork.deletePage(account.getAuthKey(), page, new OnDeletePageListener() {
            @Override
            public void onSuccess(Boolean result) {
                listener.onSuccess(result);
            }

            @Override
            public void onFailed(Throwable error) {
                listener.onFailed(error);
            }
        });
    }

    /**
     * calculatePageBleed must run first. It loads or creates the stored style, refreshes its
     * bleed, saves it and sets it as the page's custom style, which is what is read and sent next.
     */
    public void modifyPage(final Page page, final OnModifyPageListener listener) {
        calculatePageBleed(page);

        PageStyle pageStyle = page.getCustomPageStyle();

        BookNetwork bookNetwork = (BookNetwork) ServiceRegistry.getService(BookNetwork.TAG);

        bookNetwork.modifyPage(account.getAuthKey(), page, pageStyle, new OnModifyPageListener() {
            @Override
            public void onSuccess(Page page) {
                listener.onSuccess(page);
            }

            @Override
            public void onFailed(Throwable error) {
                listener.onFailed(error);
            }
        });
    }

    /**
     * Sends the page as it is, without recomputing its bleed or style.
     */
    public void modifyMetadataOfPage(final Page page, final OnModifyPageListener listener) {
        BookNetwork bookNetwork = (BookNetwork) ServiceRegistry.getService(BookNetwork.TAG);

        bookNetwork.modifyMetadataOfPage(account.getAuthKey(), page, new OnModifyPageListener() {
            @Override
            public void onSuccess(Page page) {
                listener.onSuccess(page);
            }

            @Override
            public void onFailed(Throwable error) {
                listener.onFailed(error);
            }
        });
    }

    /**
     * The style is persisted here, created or updated through setPageStyle, as well as attached to
     * the page. The early return only happens for a null page, since getPageStyle otherwise always
     * returns a style.
     */
    public void calculatePageBleed(Page page) {
        PageStyle pageStyle = getPageStyle(page);
        if (pageStyle == null) {
            return;
        }

        pageStyle.setBleed(
                calculateBleedFromCropRect(page.getCropRect(), page.getOriginalWidth(), page.getOriginalHeight(), page));

        setPageStyle(pageStyle, page);

        page.setCustomPageStyle(pageStyle);
    }

    /**
     * Never null for a non-null page: when no style is stored, a new unsaved PageStyle is
     * returned. The registry lookup happens before the null check.
     */
    public PageStyle getPageStyle(Page page) {
        PageStyleDataSource pageStyleDataSource
                = (PageStyleDataSource) ServiceRegistry.getService(PageStyleDataSource.TAG);
        if (page == null) {
            return null;
        }
        PageStyle pageStyle = pageStyleDataSource.getPageStyleByPageId(page.getId());
        if (pageStyle == null) {
            pageStyle = new PageStyle();
        }
        return pageStyle;
    }

    /**
     * Pages that are single-image or have no caption get custom padding only when they are
     * FIT_TO_PAGE with both a crop rect and a caption, which in practice means a single-image page
     * with a caption; otherwise the result is null. The remaining pages, multi-image with a
     * caption, use collage padding based on originalWidth.
     */
    private String calculateBleedFromCropRect(String cropRect, int originalWidth, int originalHeight, Page page) {
        if (page.isSingleImage() || TextUtils.isEmpty(page.getCaption())) {
            if (!TextUtils.isEmpty(cropRect) && page.getType() == Page.Type.FIT_TO_PAGE
                    && !TextUtils.isEmpty(page.getCaption())) {
                try {
                    // The crop rect is read as "left,top,right,bottom". Fewer than four parts or a
                    // non-integer part throws, which is logged and yields null.
                    String[] points = cropRect.split(",");
                    int top = Integer.parseInt(points[1]);
                    int bottom = Integer.parseInt(points[3]);

                    int left = Integer.parseInt(points[0]);
                    int right = Integer.parseInt(points[2]);
                    // The original size's orientation picks the formula: landscape uses
                    // |bottom+top|, portrait |left+right| and square |bottom-top|. For example,
                    // 1000x600 with crop "0,100,800,500" passes 600 to the landscape helper.
                    if (originalWidth > originalHeight) {
                        return getCustomPaddingForLandscapeImage(Math.abs(bottom + top));
                    } else if (originalWidth < originalHeight) {
                        return getCustomPaddingForPortraitImage(Math.abs(left + right));
                    } else {
                        return getCustomPaddingForSquareImage(Math.abs(bottom - top));
                    }
                } catch (Exception e) {
                    Log.e(TAG, "calculateBleedFromCropRect", e);
                }
            }

            return null;
        } else {
            // Collage
            Rect rect = ImageUtil.getPaddingOfCollage(originalWidth);
            // Formatted from the Rect in the order top,left,bottom,right.
            return rect.top + "," + rect.left + "," + rect.bottom + "," + rect.right;
        }
    }

    /**
     * Top is 20% and bottom is 10% of the crop height, and the string is bottom, their average,
     * top, their average. For 600: top 120, bottom 60, result "60,90,120,90".
     */
    private String getCustomPaddingForLandscapeImage(int imageCropHeight) {
        float top = imageCropHeight * 0.2f;
        float bottom = imageCropHeight * 0.1f;
        return String.format("%d,%d,%d,%d", (int) bottom, (int) ((bottom + top) / 2), (int) top, (int) ((bottom
                + top)
                / 2));
    }

    /**
     * Left is 30% and right is 10% of the crop width, written as right, average, left, average.
     * For 600: "60,120,180,120".
     */
    private String getCustomPaddingForPortraitImage(int imageCropWidth) {
        float left = imageCropWidth * 0.3f;
        float right = imageCropWidth * 0.1f;
        return String.format("%d,%d,%d,%d", (int) right, (int) ((right + left) / 2), (int) left, (int) ((right + left) / 2));
    }

    /**
     * Top is 10% and bottom is 30% of the crop height, written as top, average, bottom, average.
     * For 500: "50,100,150,100". The int casts truncate toward zero.
     */
    private String getCustomPaddingForSquareImage(int imageCropHeight) {
        float top = imageCropHeight * 0.1f;
        float bottom = imageCropHeight * 0.3f;
        return String.format("%d,%d,%d,%d", (int) top, (int) ((bottom + top) / 2), (int) bottom, (int) ((bottom + top)
                / 2));
    }

    /**
     * A negative page id marks a style not yet linked to a page: it is given this page's id and
     * inserted; otherwise the existing row is updated.
     */
    private void setPageStyle(PageStyle pageStyle, Page page) {
        PageStyleDataSource pageStyleDataSource
                = (PageStyleDataSource) ServiceRegistry.getService(PageStyleDataSource.TAG);
        if (pageStyle.getPageId() < 0) {
            pageStyle.setPageId(page.getId());
            pageStyleDataSource.createPageStyle(pageStyle);
        } else {
            pageStyleDataSource.updatePageStyle(pageStyle);
        }
    }

    /**
     * Builds and saves a replacement page from an edited image, then moves the previous page's
     * custom style and component images onto it. previousPage, openFaceImage and book are
     * dereferenced, so none of them may be null. The previous page's records are re-pointed, not
     * copied, so afterward they belong to the new page.
     */
    public Page createNewEditingPage(Page previousPage, Image openFaceImage, int position,
                                     Book book, String openFaceImagePath, String metadataOfPage) {
        List<ComponentImage> cImages =
                componentImagesLocalDataSource.getComponentImagesOfPage(previousPage.getId());

        LocalImage localImage = new LocalImage(openFaceImage.getDisplayLink(), 0, true);
        localImage.setImage(openFaceImage);

        Page page = book.createPageToUpload(localImage, position);
        page.setCropRect(openFaceImage.getCropRect());
        page.setComponentImages(cImages);
        page.setCaption(previousPage.getCaption());
        page.setType(previousPage.getType());
        page.setSource(Page.Source.COLLAGE);
        page.setBaseImage(openFaceImage);
        page.setChangedComponentImages(previousPage.isChangedComponentImages());
        page.setLocalPreviewThumbnailUrl(openFaceImagePath);
        page.setMetadata(metadataOfPage);

        // The page is saved before its id is used below for the style and component image updates.
        pagesLocalDataSource.createPage(page);

        PageStyle customPageStyle = previousPage.getCustomPageStyle();
        if (customPageStyle != null) {
            // The page id is changed both in memory and in storage, so the style object and its
            // stored row agree.
            customPageStyle.setPageId(page.getId());
            page.setCustomPageStyle(customPageStyle);
            pageStylesLocalDataSource.updatePageId(customPageStyle.getId(), page.getId());
        }

        if (cImages != null && cImages.size() > 0) {

            // Each component image's page id is changed in place and written back one by one.
            for (ComponentImage componentImage : cImages) {
                componentImage.setPageId(page.getId());
                componentImagesLocalDataSource.updateComponentImage(componentImage);
            }
        }

        return page;
    }

    public List<Page> getAvailablePageList(long bookId) {
        return pagesLocalDataSource.getAvailablePageList(bookId);
    }
}
