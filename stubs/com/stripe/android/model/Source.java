// Stand-in for the Stripe Android SDK's Source model (billing service, not available here).
package com.stripe.android.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Source {

    private final String mId;
    private final String mJson;

    private Source(String id, String json) {
        mId = id;
        mJson = json;
    }

    /** Returns null unless the text is a JSON object with "object": "source" and an "id". */
    public static Source fromString(String json) {
        try {
            JSONObject object = new JSONObject(json);
            String id = object.optString("id");
            if (!"source".equals(object.optString("object")) || id.isEmpty()) {
                return null;
            }
            return new Source(id, json);
        } catch (JSONException e) {
            return null;
        }
    }

    public String getId() {
        return mId;
    }

    @Override
    public String toString() {
        return mJson;
    }
}
