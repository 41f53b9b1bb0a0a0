/*
 * Converts server book JSON into Book objects with their pages, page styles and purchased orders.
 * parse maps a single book with Jackson. parseBooks walks a JSON array and hands each element to
 * parseBookFromJsonObject, which reads fields by hand, builds orders with Jackson and adds one
 * Page per post. A page's "style" becomes a PageStyle, and an older single "overlay" entry is
 * rebuilt into the "overlays" array form. Failures inside a book, page or style are logged,
 * leaving a partly filled book or a null page or style instead of throwing.
 */
package me.taldenex.simpleprints.parser;

import android.text.TextUtils;
import android.util.Log;

import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.database.table.Book;
import me.taldenex.simpleprints.database.table.Overlay;
import me.taldenex.simpleprints.database.table.Page;
import me.taldenex.simpleprints.database.table.PageStyle;
import me.taldenex.simpleprints.database.table.PurchasedOrder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BookParser implements Parser<Book> {
	
	public final static String TAG = BookParser.class.getSimpleName();

	@Override
	public Book parse(String httpResponse) throws Exception {
        ObjectMapper mapper = new ObjectMapper();
        mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        return mapper.readValue(httpResponse, new TypeReference<Book>() {
        });
	}

	public List<Book> parseBooks(String httpResponse) throws Exception {
		List<Book> books = new ArrayList<>();
		// A response that is not a JSON array throws to the caller. Books keep the array order.
		JSONArray array = new JSONArray(httpResponse);
		for (int i = 0; i < array.length(); i++) {
			JSONObject bookObj = array.getJSONObject(i);
			books.add(parseBookFromJsonObject(bookObj));
		}
		return books;
	}

	public Book parseBookFromJsonObject(JSONObject obj) throws Exception {
		Book book = new Book();
        // A missing field stops the filling at that point, and the book keeps only the fields set
        // before it. For example, without "spine_text" it has pk, preview url, name and post
        // count, but no orders or pages.
        try {

            long bookId = obj.getLong("id");
            book.setPk(bookId);
            book.setPreviewUrl(obj.getString("book_preview_url"));
            book.setName(obj.getString("name"));
            book.setPostsCount(obj.getInt("post_count"));
            book.setSpineText(obj.getString("spine_text"));
            book.setSharedKey(obj.getString("shared_key"));
            book.setOrderCount(obj.getInt("order_count"));
            book.setCreatedAt(obj.getLong("created_at"));
            // Orders are parsed before the posts, so a failing post list still leaves the orders
            // set.
            book.setOrders(parseOrdersOfBook(obj.getJSONArray("purchased_orders"), bookId));

            JSONArray posts = obj.getJSONArray("posts");
            for (int i = 0; i < posts.length(); i++) {
                JSONObject photoObj = posts.getJSONObject(i);
                // Pages are added in the order of the posts array. The "order" value is stored but
                // not used for sorting here.
                book.addPage(parsePageFromJsonObject(photoObj));
            }
        } catch (Exception e) {
            Log.e(TAG, "parseBookFromJsonObject", e);
        }
		return book;
	}

	/**
	 * Parses one post of a book into a Page; returns null on malformed JSON.
	 */
	private Page parsePageFromJsonObject(JSONObject obj) throws Exception {
		try {
			Page photo = new Page();
            photo.setPk(obj.getString("id"));
            photo.setCaption(obj.getString("caption"));
            photo.setOrder(obj.getInt("order"));
            photo.setOriginalSize(obj.getString("original_size"));
            photo.setCropRect(obj.getString("crop_rect"));
            photo.setRotateAngle(obj.getInt("rotate_angle"));
            photo.setUpdatedAt(obj.getString("updated_at"));
            photo.setBaseURL(obj.getString("image_url"));
            photo.setCropURL(obj.getString("crop_url"));
            photo.setPreviewThumbnailUrl(obj.getString("preview_url"));
            if (obj.has("style") && !obj.isNull("style")) {
                // The style is read before the title-page caption is cleared below. So a legacy
                // overlay on page 1 still receives the original caption text.
                photo.setCustomPageStyle(getCustomPageStyle(photo, obj.getJSONObject("style")));
            }

            // Don't show caption of TitlePage
            if (photo.getOrder() == 1 && !TextUtils.isEmpty(photo.getCaption())) {
                photo.setCaption("");
            }

            // Metadata is kept as its JSON text, not split into fields.
            if (obj.has("metadata") && !obj.isNull("metadata")) {
                photo.setMetadata(obj.getJSONObject("metadata").toString());
            }

            return photo;
        } catch (JSONException e) {
            Log.e(TAG, "BookParser", e);
            return null;
        }
    }


	/**
	 * Builds the page style; an old single "overlay" is converted to the "overlays" form.
	 */
	private PageStyle getCustomPageStyle(Page page, JSONObject styleObj) {
        try {
            PageStyle style = new PageStyle();
            // Each style key is optional, so absent keys leave the PageStyle defaults.
            if (styleObj.has("text_align")) style.setTextAlign(styleObj.getInt("text_align"));
            if (styleObj.has("text_case")) style.setTextCase(styleObj.getInt("text_case"));
            if (styleObj.has("auto_wrap")) style.setAutoWrap(styleObj.getInt("auto_wrap"));
            if (styleObj.has("bleed")) style.setBleed(styleObj.getString("bleed"));

            // The "overlays" array takes precedence. The legacy "overlay" is read only when
            // "overlays" is absent altogether. An explicit null "overlays" leaves the overlays
            // unset.
            if (styleObj.has("overlays")) {
                try {
                    if (!styleObj.isNull("overlays")) {
                        style.setOverlays(styleObj.getJSONArray("overlays").toString());
                    }
                } catch (JSONException e) {
                    Log.i(TAG, "overlays == null: " + styleObj);
                }
            } else if (styleObj.has("overlay")) {
                JSONArray array = populateOverlaysForBackwardCompatibility(
                        page,
                        styleObj.getJSONObject("overlay"));
                if (array != null && array.length() > 0) {
                    style.setOverlays(array.toString());
                }
            }
            return style;
        } catch (Exception e) {
            Log.e(TAG, "addCustomPageStyle", e);
            return null;
        }
    }

	/**
	 * Wraps one legacy overlay as a one-element array. Its "metadata" string is parsed, the page
	 * caption is put into it as "text", and the entry becomes an enabled caption overlay with the
	 * legacy url. Returns null if url or metadata is missing, or if the metadata is not valid
	 * JSON.
	 */
	private JSONArray populateOverlaysForBackwardCompatibility(Page page, JSONObject styleObj) {
        try {
            JSONArray array = new JSONArray();
            JSONObject obj = new JSONObject();

            Overlay overlay = new Overlay();
            JSONObject metadata = new JSONObject(styleObj.getString("metadata"));
            metadata.put("text", page.getCaption());
            overlay.setUrl(styleObj.getString("url"));
            overlay.setType(Overlay.Type.caption);
            overlay.setEnabled(true);
            overlay.setMetadata(metadata);

            obj.put("url", overlay.getUrl());
            obj.put("type", overlay.getType());
            obj.put("enabled", overlay.isEnabled());
            obj.put("metadata", overlay.getMetadata().toString());
            // The entry is added as the JSON text of the object, not as a nested object.
            array.put(obj.toString());
            return array;
        } catch (Exception e) {
            Log.e(TAG, "populateOverlaysForBackwardCompatibility", e);
        }
        return null;
    }

	/**
	 * Parses the purchased orders of a book; returns null when there are none.
	 */
	private List<PurchasedOrder> parseOrdersOfBook(JSONArray jsonArray, long bookId) throws Exception {
        List<PurchasedOrder> orders = null;
		// A null or empty array gives null, not an empty list. Each order parsed from a non-empty
		// array gets the book's pk through setBookPk.
		if (jsonArray != null && jsonArray.length() > 0) {
            ObjectMapper mapper = new ObjectMapper();
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            orders = mapper.readValue(
                    jsonArray.toString(),
                    new TypeReference<List<PurchasedOrder>>() {
                    });
            for (PurchasedOrder order : orders) {
                order.setBookPk(bookId);
            }
		}

		return orders;
	}

}
