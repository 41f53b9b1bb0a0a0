/*
 * Turns server account responses into an Account, and pulls user-facing messages out of error and
 * password-reset responses. parse first maps the JSON onto Account with Jackson, ignoring unknown
 * fields. It then reads the same text again with org.json to fill in the auth key and an optional
 * default book. The message helpers return null instead of throwing when the text has an
 * unexpected shape. getMessageOfResetPassword falls back to the error-array form.
 */
package me.taldenex.simpleprints.parser;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;

import me.taldenex.simpleprints.database.table.Account;
import me.taldenex.simpleprints.database.table.Book;

import org.json.JSONArray;
import org.json.JSONObject;

public class AccountParser implements Parser<Account> {
    public final static String TAG = AccountParser.class.getSimpleName();

    @Override
    public Account parse(String httpResponse) throws Exception {
        ObjectMapper objectMapper = new ObjectMapper();
        objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
        Account account = objectMapper.readValue(httpResponse, Account.class);

        JSONObject obj = new JSONObject(httpResponse);
        // The auth key is the id of the first element of "auth_key". A missing or empty array
        // throws out of parse, unlike the default book below.
        JSONArray authKeys = obj.getJSONArray("auth_key");
        String authKey = authKeys.getJSONObject(0).getString("id");
        account.setAuthKey(authKey);

        // Any failure while reading the default book is logged, and the account is returned
        // without one.
        try {
            if (obj.has("default_book") && !obj.isNull("default_book")) {

                JSONObject defaultBookObj = obj.getJSONObject("default_book");
                if (defaultBookObj != null) {
                    Book book = new Book();
                    book.setPk(defaultBookObj.getLong("id"));
                    book.setName(defaultBookObj.getString("name"));
                    book.setCreatedAt(defaultBookObj.getLong("created_at"));
                    // Pages and orders start empty, the posts count at 0 and the thumbnail blank.
                    // Only the other fields come from the response.
                    book.setPages(new ArrayList<>());
                    book.setPreviewUrl(defaultBookObj.getString("book_preview_url"));
                    book.setSharedKey(defaultBookObj.getString("shared_key"));
                    book.setTitlePageThumbnail("");
                    book.setSpineText(defaultBookObj.getString("spine_text"));
                    book.setPostsCount(0);
                    book.setOrders(new ArrayList<>());

                    account.setDefaultBook(book);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "parse", e);
        }

        return account;
    }


    public String getErrorMessage(String httpResponse) {
        try {
            // Expects an array whose first object carries an "error" string. Any other shape
            // returns null.
            JSONArray array = new JSONArray(httpResponse);
            return array.getJSONObject(0).getString("error");
        } catch (Exception e) {
            Log.e(TAG, "getErrorMessage", e);
            return null;
        }
    }

    public String getMessageOfResetPassword(String httpResponse) {
        try {
            JSONObject obj = new JSONObject(httpResponse);
            return obj.getString("message");
        } catch (Exception e) {
            Log.e(TAG, "getMessageOfResetPassword", e);
            return getErrorMessageOfResetPassword(httpResponse);
        }
    }

    private String getErrorMessageOfResetPassword(String httpResponse) {
        try {
            JSONArray array = new JSONArray(httpResponse);
            return array.getJSONObject(0).getString("error");
        } catch (Exception e) {
            Log.e(TAG, "getErrorMessageOfResetPassword", e);
            return null;
        }
    }
}
