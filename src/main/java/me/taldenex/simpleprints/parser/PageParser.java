/*
 * Builds Page objects by reading named fields out of a Jackson tree. parse handles a single page
 * object, and parseListOfPages applies the same field mapping to each child of the root. Absent
 * keys do not fail the parse; they leave empty text or zero in the page.
 */
package me.taldenex.simpleprints.parser;

import android.util.Log;

import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.util.ArrayList;
import java.util.List;

import me.taldenex.simpleprints.database.table.Page;

public class PageParser implements Parser<Page> {
    public static final String TAG = PageParser.class.getSimpleName();

    public List<Page> parseListOfPages(final String pages) {
        try {
            List<Page> pageList = new ArrayList<>();
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            JsonNode jsonNodeRoot = objectMapper.readTree(pages);
            // Iterating a JsonNode yields the elements of an array root and the field values of an
            // object root. A scalar root yields nothing, which gives an empty list.
            for (JsonNode jsonNode : jsonNodeRoot) {
                pageList.add(parsePageFromNode(jsonNode));
            }
            return pageList;
        } catch (Exception e) {
            Log.e(TAG, "parseListOfPages", e);
            return null;
        }
    }

    private Page parsePageFromNode(JsonNode jsonNode) throws Exception {
        // findPath returns the first match in a depth-first search, which may sit in a nested
        // object when the page lacks that key itself. A key found nowhere gives a missing node,
        // whose asText is empty and whose asInt is 0.
        Page page = new Page();
        page.setPk(jsonNode.findPath("id").asText());
        page.setCaption(jsonNode.findPath("caption").asText());
        page.setOrder(jsonNode.findPath("order").asInt());
        page.setOriginalSize(jsonNode.findPath("original_size").asText());
        page.setCropRect(jsonNode.findPath("crop_rect").asText());
        page.setRotateAngle(jsonNode.findPath("rotate_angle").asInt());
        page.setUpdatedAt(jsonNode.findPath("updated_at").asText());
        page.setBaseURL(jsonNode.findPath("image_url").asText());
        page.setCropURL(jsonNode.findPath("crop_url").asText());
        page.setPreviewThumbnailUrl(jsonNode.findPath("preview_url").asText());
        return page;
    }

    @Override
    public Page parse(final String s) {
        try {
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
            JsonNode jsonNode = objectMapper.readTree(s);
            return parsePageFromNode(jsonNode);
        } catch (Exception e) {
            Log.e(TAG, "parse", e);
            return null;
        }
    }
}
