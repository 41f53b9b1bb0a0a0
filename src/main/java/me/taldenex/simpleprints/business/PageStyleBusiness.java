/*
 * Reads, edits and stores the per-page style record kept by a PageStyleDataSource taken from
 * ServiceRegistry. The style's overlays field is JSON array text whose entries carry url, type,
 * enabled and metadata. calculatePageOverlay replaces every entry of one overlay type with a new
 * entry, and the caption-type entry's metadata is what the text-overlay checks read back.
 * calculatePageBleed turns a page's crop rectangle into a four-number bleed string. Both writers
 * get the style through getPageStyle, which yields a new style when none is stored, save it with
 * setPageStyle, which creates or updates it, and then set it on the page.
 */
package me.taldenex.simpleprints.business;

import android.text.TextUtils;
import android.util.Log;

import me.taldenex.simpleprints.database.datasource.PageStyleDataSource;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.Overlay;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.database.table.PageStyle;
import me.taldenex.simpleprints.registry.ServiceRegistry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageStyleBusiness {
    public static final String TAG = "PageStyleBusiness";

    /**
     * Looked up once at construction; every read and write below goes through it.
     */
    private PageStyleDataSource pageStyleDataSource;

    public PageStyleBusiness() {
        this.pageStyleDataSource = (PageStyleDataSource) ServiceRegistry.getService(PageStyleDataSource.TAG);
    }

    /**
     * Keeps each stored overlay whose type differs from overlay's, appends overlay as a new entry,
     * saves the result and sets the style on page. When overlay has no URL, calculateOverlay
     * yields null, so the saved overlays field becomes null.
     */
    public void calculatePageOverlay(Page page, Overlay overlay) {
        PageStyle pageStyle = getPageStyle(page);
        if (pageStyle == null) return;

        // Null when the style has no overlays yet or reading them fails; calculateOverlay then
        // starts a fresh array.
        JSONArray allOverlays = getNotToBeUpdatedOverlays(pageStyle, overlay);
        String overlayString = calculateOverlay(allOverlays, overlay);

        pageStyle.setOverlays(overlayString);
        setPageStyle(pageStyle, page);
        
        page.setCustomPageStyle(pageStyle);
    }
    public PageStyle getPageStyleByPageId(long pageId) {
        return pageStyleDataSource.getPageStyleByPageId(pageId);
    }

    /**
     * Returns the metadata of the first caption-type overlay, parsed into its own JSONObject
     * because calculateOverlay stores it as text. Returns null for a null style, no overlays, no
     * caption entry, or any parse failure.
     */
    public JSONObject getTextOverlayMetadata (PageStyle pageStyle) {
        try {
            if (pageStyle == null || pageStyle.getOverlays() == null) {
                return null;
            }

            JSONArray jsonArray = new JSONArray(pageStyle.getOverlays());
            for (int i = 0; i < jsonArray.length(); i++) {
                // Entries may be JSON objects or JSON text (calculateOverlay appends text), so
                // each is turned into a string and parsed again.
                JSONObject overlay = new JSONObject(jsonArray.get(i).toString());
                if (isTextOverlay(overlay) && overlay.has("metadata") && overlay.get("metadata") != null) {
                    return new JSONObject(overlay.get("metadata").toString());
                }
            }
        }catch (Exception e) {
            Log.e(TAG, "getTextOverlayMetadata", e);
        }

        return null;
    }

    /**
     * Same test as getTextOverlayMetadata, but it loads the style from the data source by the
     * page's id and answers only whether caption metadata exists.
     */
    public boolean isTextOverlayPresent(Page page) {
        try {
            PageStyle pageStyle = pageStyleDataSource.getPageStyleByPageId(page.getId());
            if (pageStyle == null || pageStyle.getOverlays() == null) {
                return false;
            }

            JSONArray jsonArray = new JSONArray(pageStyle.getOverlays());
            for (int i = 0; i < jsonArray.length(); i ++) {
                JSONObject overlay = new JSONObject(jsonArray.get(i).toString());
                if (isTextOverlay(overlay) && overlay.has("metadata") && overlay.get("metadata") != null) {
                    return true;
                }
            }
        }catch (JSONException e) {
            Log.e(TAG, "isTextOverlayPresent", e);
        }
        return false;
    }

    /**
     * Stores a bleed computed from the page's crop rectangle and original size; when the page does
     * not qualify, the bleed is saved as null.
     */
    public void calculatePageBleed(Page page){
        PageStyle pageStyle = getPageStyle(page);
        if (pageStyle == null) return;

        String bleed = calculateBleedFromCropRect(page.getCropRect(), page.getOriginalWidth(), page.getOriginalHeight(), page);
        pageStyle.setBleed(bleed);
        setPageStyle(pageStyle, page);

        page.setCustomPageStyle(pageStyle);
    }

    /**
     * Builds a new array of every stored overlay whose type differs from overlay's type, so those
     * entries survive the replacement done by calculateOverlay. Returns null for empty overlays or
     * on any error, such as unparseable text.
     */
    private JSONArray getNotToBeUpdatedOverlays(PageStyle pageStyle, Overlay overlay) {
        try {
            if (TextUtils.isEmpty(pageStyle.getOverlays())) {
                return null;
            }

            JSONArray allOverlays = new JSONArray(pageStyle.getOverlays());
            JSONArray notToBeUpdatedOverlays = new JSONArray();
            for (int i = 0; i < allOverlays.length(); i++) {
                JSONObject overlayObj = new JSONObject(allOverlays.get(i).toString());
                // If type is not equal, then don't need to update it.
                if (!(overlayObj.has("type") && overlayObj.get("type").equals(overlay.getType().toString()))) {
                    notToBeUpdatedOverlays.put(overlayObj);
                }
            }

            return notToBeUpdatedOverlays;
        } catch (Exception e) {
            Log.e(TAG, "getAllOverlays", e);
            return null;
        }
    }

    /**
     * Appends overlay to allOverlays as one JSON text element and returns the whole array as text.
     * A null overlay or an empty URL gives null, as does any exception, for example one raised
     * from a null metadata.
     */
    private String calculateOverlay(JSONArray allOverlays, Overlay overlay) {
        try {
            if (overlay == null || TextUtils.isEmpty(overlay.getUrl())) return null;

            // A null input array is replaced with an empty one so the new entry still has a place.
            if (allOverlays == null || allOverlays.length() == 0) {
                allOverlays = new JSONArray();
            }
            JSONObject overlayObj = new JSONObject();
            overlayObj.put("url", overlay.getUrl());
            overlayObj.put("type", overlay.getType());
            overlayObj.put("enabled", overlay.isEnabled());
            overlayObj.put("metadata", overlay.getMetadata().toString());
            // The entry is stored in its text form, which is why the readers above re-parse each
            // element.
            allOverlays.put(overlayObj.toString());

            return allOverlays.toString();
        } catch (Exception e) {
            Log.e(TAG, "calculateOverlay", e);
            return null;
        }
    }

    /**
     * A page id below zero marks a style not yet in the database: it is tied to page and created.
     * Any other id updates the stored row.
     */
    private void setPageStyle(PageStyle pageStyle, Page page) {
        if (pageStyle.getPageId() < 0) {
            pageStyle.setPageId(page.getId());
            pageStyleDataSource.createPageStyle(pageStyle);
        } else {
            pageStyleDataSource.updatePageStyle(pageStyle);
        }
    }

    /**
     * Never null for a non-null page, because it falls back to a new PageStyle when nothing is
     * stored for the page id.
     */
    public PageStyle getPageStyle(Page page){
        if(page == null) {
            return null;
        }
        
        long pageId = page.getId();
        PageStyle pageStyle = pageStyleDataSource.getPageStyleByPageId(pageId);

        if (pageStyle == null) {
            pageStyle = new PageStyle();
        }

        return pageStyle;
    }

    /**
    * Generate a custom padding from the cropRect to eventually create a larger caption frame.
    */
    private String calculateBleedFromCropRect(String cropRect, int width, int height, Page page){
        // There is no bleed unless there is a crop rectangle, the page is FIT_TO_PAGE and it has a
        // caption.
        if (TextUtils.isEmpty(cropRect) || page.getType() != Page.Type.FIT_TO_PAGE || TextUtils.isEmpty(page.getCaption())) {
            return null;
        }

        try {
            // cropRect is read as four comma-separated integers; fewer parts or a non-number
            // throws, is logged and gives null.
            String[] cropArray = cropRect.split(",");
            // E.g. "0,100,800,600": cropHeight = |600+100| = 700, cropWidth = |0+800| = 800,
            // squareCropHeight = |600-100| = 500.
            int cropHeight = Math.abs(Integer.parseInt(cropArray[3]) + Integer.parseInt(cropArray[1]));
            int cropWidth =  Math.abs(Integer.parseInt(cropArray[0]) + Integer.parseInt(cropArray[2]));
            int squareCropHeight = Math.abs(Integer.parseInt(cropArray[3]) - Integer.parseInt(cropArray[1]));

            // The original width and height pick the shape: wider is landscape, taller is
            // portrait, equal is square.
            if (width > height){
                return getCustomPaddingForLandscapeImage(cropHeight);
            } else if (width < height){
                return getCustomPaddingForPortraitImage(cropWidth);
            }else{
                return getCustomPaddingForSquareImage(squareCropHeight);
            }
        }catch (Exception e){
            Log.e(TAG, "calculateBleedFromCropRect", e);
        }
        return null;
    }

    /**
    * A landscape image can be bled on the top as well as the botton
    */
    private String getCustomPaddingForLandscapeImage(int cropHeight) {
        // Result order is bottom, middle, top, middle, each truncated to int. For cropHeight 700:
        // bottom 70, top 140, middle (70+140)/2 = 105, giving "70,105,140,105".
        float bottomTopRatio =  0.1F;
        float commonParameter = (float)cropHeight;
        float bottomBleed = commonParameter * bottomTopRatio;
        float topBleed =  commonParameter * 0.2F;
        return String.format("%d,%d,%d,%d", (int) bottomBleed, (int) ((bottomBleed + topBleed)/2),(int) topBleed,(int) ((bottomBleed + topBleed)/2));
    }

    /**
    * A portrait image can be cropped on leyt as well as the right
    */
    private String getCustomPaddingForPortraitImage(int cropWidth){
        // For cropWidth 800: left 80, right 240, middle 160, giving "80,160,240,160" in left,
        // middle, right, middle order.
        float thisBleedRatio = 0.1F;
        float commonParameter = (float)cropWidth;
        float leftBleed = commonParameter * thisBleedRatio;
        float rightBleed = commonParameter * 0.3F;
        return String.format("%d,%d,%d,%d", (int)leftBleed, (int)((leftBleed+rightBleed)/2),(int)rightBleed,(int)((leftBleed+rightBleed)/2));
    }
    
    /**
    * A square can be bled on the top as well as the botton
    */
    private String getCustomPaddingForSquareImage(int cropHeight){
        // Same layout as the landscape case but with 0.3 for the top; for 500: bottom 50, top 150,
        // middle 100, giving "50,100,150,100".
        float thisBleedRatio = 0.1F;
        float commonParameter = (float)cropHeight;
        float bottomBleed = commonParameter * thisBleedRatio;
        float topBleed =  commonParameter * 0.3F;
        return String.format("%d,%d,%d,%d", (int) bottomBleed, (int) ((bottomBleed + topBleed)/2),(int) topBleed,(int) ((bottomBleed + topBleed)/2));

    }

    /**
     * Determine if an overlay is of text type
     */
    private boolean isTextOverlay(JSONObject overlay) {
        boolean isTextOverlay = false;
        try {
            // Only a type of exactly "caption" marks a text overlay; a missing type gives false.
            if (overlay.has("type") && overlay.get("type").toString().equals("caption")) {
                isTextOverlay = true;
            }
        }catch (Exception e) {
            Log.e(TAG, "isTextOverlay", e);
        }
        return isTextOverlay;
    }

    // Checks whether the cover of the book still has no custom text.
    public boolean isBookMissingCoverText(Book book) {
        // Only the page at order 1 is checked; a book without such a page is not reported as
        // missing text.
        Page page = book.getPageByOrder(1);
        if (page == null) return false;

        PageStyle pageStyle = getPageStyleByPageId(page.getId());
        JSONObject metadata = getTextOverlayMetadata(pageStyle);

        // Once the book has seen custom text, this always answers false.
        if (!book.hasSeenCustomText()) {
            try {
                // Missing metadata, an empty text value, or no text key at all (getString then
                // throws) each count as missing.
                if (metadata == null || TextUtils.isEmpty(metadata.getString("text"))) return true;
            }catch (JSONException e) {
                Log.i(TAG, "isBookMissingCoverText", e);
                return true;
            }
        }

        return false;
    }
}
