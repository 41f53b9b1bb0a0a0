/*
 * Builds and reads small Jackson JSON payloads for analytics. One method turns a book id into a
 * single-key JSON object. The other reads a session id from a response. Both log failures and
 * return null.
 */
package me.taldenex.simpleprints.parser;

import android.util.Log;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class AnalyticsParser {
	
	public final static String TAG = AnalyticsParser.class.getSimpleName();

	/**
	 * Builds the analytics metadata JSON holding the book pk.
	 */
	public String createAnalyticsMetadataFromBookId(Long bookLocalId) {
		String json = null;
		try {
			Map<String, String> map = new HashMap<String, String>();
			// The id is stored as a string, so 42 becomes {"book.pk":"42"}.
			map.put("book.pk", bookLocalId.toString());
			
			ObjectMapper mapper = new ObjectMapper();
			json = mapper.writeValueAsString(map);
			
		} catch (JsonProcessingException e) {
			Log.e(TAG, "createAnalyticsMetadataFromBookId", e);
		}
		return json;
	}

	/**
	 * Reads the session id from the "id" field of the response.
	 */
	public String parseAnalyticsSessionIdFromHttpResponse(String response) {
        try {
            ObjectMapper mapper = new ObjectMapper();
            mapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            // When "id" is absent, path gives a missing node, and asText on it returns an empty
            // string rather than null. Only unreadable text reaches the null return.
            return mapper.readTree(response).path("id").asText();
        } catch (IOException e) {
            Log.e(TAG, "parseAnalyticsSessionIdFromHttpResponse", e);
        }
        return null;
    }

}
