// Stand-in for Simple Facebook's Photo (see SimpleFacebook): one album photo as the Graph API gives it.
package com.sromku.simple.fb.entities;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Photo {
    private final String id;
    private final String picture;
    private final List<ImageSource> imageSources = new ArrayList<>();

    /** From a photo object with the fields id, picture and images. */
    public Photo(JSONObject json) {
        id = json.optString("id");
        picture = json.optString("picture");
        JSONArray images = json.optJSONArray("images");
        for (int i = 0; images != null && i < images.length(); i++) {
            JSONObject image = images.optJSONObject(i);
            imageSources.add(new ImageSource(image.optInt("width"), image.optString("source")));
        }
    }

    public String getId() {
        return id;
    }

    public String getPicture() {
        return picture;
    }

    public List<ImageSource> getImageSources() {
        return imageSources;
    }

    public static class ImageSource {
        private final int width;
        private final String source;

        ImageSource(int width, String source) {
            this.width = width;
            this.source = source;
        }

        public int getWidth() {
            return width;
        }

        public String getSource() {
            return source;
        }
    }
}
