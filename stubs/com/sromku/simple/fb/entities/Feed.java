// Stand-in for Simple Facebook's Feed (see SimpleFacebook): a post to share, made with its Builder.
package com.sromku.simple.fb.entities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds a post's message, description and link, filled in place by the Builder's setters; toJson
 * leaves out any field still null.
 */
public class Feed {
    private String message;
    private String description;
    private String link;

    public String getMessage() {
        return message;
    }

    public String getLink() {
        return link;
    }

    /** The Graph API fields of a me/feed post. */
    public JSONObject toJson() {
        JSONObject json = new JSONObject();
        try {
            json.put("message", message).put("description", description).put("link", link);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }

    public static class Builder {
        private final Feed feed = new Feed();

        public Builder setMessage(String message) {
            feed.message = message;
            return this;
        }

        public Builder setDescription(String description) {
            feed.description = description;
            return this;
        }

        public Builder setLink(String link) {
            feed.link = link;
            return this;
        }

        public Feed build() {
            return feed;
        }
    }
}
