/*
 * Answers questions about caption overlays stored in a page's style as a JSON array string.
 * isTextOverlayPresent and getTextOverlayMetadata both scan that array for the first overlay whose
 * type is "caption" and that has a "metadata" key; isBookMissingCoverText uses the metadata of the
 * book's page with order 1 to decide whether the cover still lacks text. Parse errors are logged
 * and turned into false or null rather than thrown. One shared instance is kept by getInstance and
 * cleared by destroyInstance.
 */
package me.taldenex.simpleprints.data.repository;

import android.text.TextUtils;
import android.util.Log;

import com.google.common.base.Preconditions;

import me.taldenex.simpleprints.data.local.PageStylesLocalDataSource;
import me.taldenex.simpleprints.data.source.AccountDataSource;
import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.database.table.PageStyle;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageStylesRepository {
    private static final String TAG = "PageStylesRepository";
    private static PageStylesRepository INSTANCE = null;
    private final AccountDataSource accountLocalDataSource;
    private final PageStylesLocalDataSource pageStylesLocalDataSource;

    private final Account account;

    public static PageStylesRepository getInstance(AccountDataSource accountLocalDataSource, PageStylesLocalDataSource pageStylesLocalDataSource) {
        if (INSTANCE == null) {
            INSTANCE = new PageStylesRepository(accountLocalDataSource, pageStylesLocalDataSource);
        }
        return INSTANCE;
    }

    public static void destroyInstance() {
        INSTANCE = null;
    }

    // Prevent direct instantiation.
    private PageStylesRepository(AccountDataSource accountLocalDataSource, PageStylesLocalDataSource pageStylesLocalDataSource) {
        this.accountLocalDataSource = Preconditions.checkNotNull(accountLocalDataSource);
        this.pageStylesLocalDataSource = Preconditions.checkNotNull(pageStylesLocalDataSource);
        // The account is read once here and kept for the life of the instance.
        this.account = accountLocalDataSource.getAccount();
    }

    public boolean isTextOverlayPresent(Page page) {
        try {
            // True only when some caption overlay has a "metadata" key; a caption without
            // metadata, a missing style or a null overlay string gives false. Malformed JSON is
            // logged and also gives false.
            PageStyle pageStyle = pageStylesLocalDataSource.getPageStyleByPageId(page.getId());
            if (pageStyle != null && pageStyle.getOverlays() != null) {
                JSONArray allOverLays = new JSONArray(pageStyle.getOverlays());
                for (int i = 0; i < allOverLays.length(); i++) {
                    JSONObject overlay = new JSONObject(allOverLays.get(i).toString());
                    if (isTextOverlay(overlay)) {
                        if (overlay.has("metadata") && overlay.get("metadata") != null) {
                            return true;
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Log.e(TAG, "isTextOverlayPresent", e);
        }

        return false;
    }

    private boolean isTextOverlay(JSONObject overlay) {
        try {
            // An overlay counts as text only when its "type" value, turned into a string, equals
            // "caption" exactly.
            return overlay.has("type") && overlay.get("type").toString().equals("caption");
        } catch (Exception e) {
            Log.e(TAG, "isTextOverlay", e);
        }

        return false;
    }

    // 书籍是否失去封面文字
    public boolean isBookMissingCoverText(Book book) {
        // A book without a page of order 1 is never reported as missing cover text.
        Page page = book.getPageByOrder(1);
        if (page == null) return false;

        PageStyle pageStyle = pageStylesLocalDataSource.getPageStyleByPageId(page.getId());
        JSONObject metadata = getTextOverlayMetadata(pageStyle);
        // Once the user has seen the custom text, the answer is false whatever the cover holds.
        // Otherwise it is false only when the caption metadata has a non-empty "text"; no
        // metadata, an empty text or a missing "text" key (whose JSONException is logged) all give
        // true.
        if (!book.hasSeenCustomText()) {
            if (metadata != null) {
                try {
                    if (!TextUtils.isEmpty(metadata.getString("text"))) {
                        return false;
                    }
                } catch (JSONException e) {
                    Log.i(TAG, "isBookMissingCoverText", e);
                }
            }

            return true;
        }

        return false;
    }

    private JSONObject getTextOverlayMetadata(PageStyle pageStyle) {
        JSONObject textOverlay = null;
        try {
            // Returns a copy of the first caption overlay's metadata, or null when there is no
            // style, no caption with metadata, or any exception while parsing.
            if (pageStyle != null && pageStyle.getOverlays() != null) {
                JSONArray overlays = new JSONArray(pageStyle.getOverlays());
                for (int i = 0; i < overlays.length(); i++) {
                    JSONObject overlay = new JSONObject(overlays.get(i).toString());
                    if (isTextOverlay(overlay)) {
                        if (overlay.has("metadata") && overlay.get("metadata") != null) {
                            textOverlay = new JSONObject(overlay.get("metadata").toString());
                            break;
                        }
                    }
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "getTextOverlayMetadata", e);
        }

        return textOverlay;
    }
}
