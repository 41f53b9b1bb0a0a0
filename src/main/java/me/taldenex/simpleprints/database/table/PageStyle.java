/*
 * Stores the styling of one page as an ORMLite row in the "page_style" table, linked to its page
 * through pageId. Text alignment, text case and auto-wrap are stored as plain ints with defaults
 * taken from the private constants. Overlays are kept as a raw JSON array string. toJSONObject
 * turns the row into a JSONObject and expands that string into real nested JSON arrays and
 * objects.
 */
package me.taldenex.simpleprints.database.table;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable(tableName = "page_style")
public class PageStyle implements Serializable {
    private static final String TAG = PageStyle.class.getSimpleName();

    /**
     * Column names shared by the field annotations, so queries can refer to columns without
     * repeating the literal strings.
     */
    public static class Fields {
        public static final String ID = "id";
        public static final String TEXT_ALIGN = "text_align";
        public static final String TEXT_CASE = "text_case";
        public static final String AUTO_WRAP = "auto_wrap";
        public static final String BLEED = "bleed";
        public static final String PAGE_ID = "page_id";
        public static final String OVERLAYS = "overlays";
    }

    private static final int TEXT_ALIGN_LEFT = 0;

    private static final int TEXT_CASE_UPPERCASE = 0;

    private static final int AUTO_WRAP_ON = 1;

    /**
     * Generated by the database on insert; allowGeneratedIdInsert also lets an explicitly set id
     * be written.
     */
    @DatabaseField(generatedId = true, canBeNull = false, allowGeneratedIdInsert = true, columnName = Fields.ID)
    private long id;
    @DatabaseField(columnName = Fields.TEXT_ALIGN)
    private int textAlign = TEXT_ALIGN_LEFT;
    @DatabaseField(columnName = Fields.TEXT_CASE)
    private int textCase = TEXT_CASE_UPPERCASE;
    @DatabaseField(columnName = Fields.AUTO_WRAP)
    private int autoWrap = AUTO_WRAP_ON;
    @DatabaseField(columnName = Fields.BLEED)
    private String bleed;
    /**
     * Stays -1 until setPageId is called, so a style not yet tied to a page is stored with -1.
     */
    @DatabaseField(columnName = Fields.PAGE_ID)
    private long pageId = -1;
    /**
     * Kept as a JSON array string; toJSONObject is the only place it is parsed.
     */
    @DatabaseField(columnName = Fields.OVERLAYS)
    private String overlays;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public int getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(int textAlign) {
        this.textAlign = textAlign;
    }

    public int getTextCase() {
        return textCase;
    }

    public void setTextCase(int textCase) {
        this.textCase = textCase;
    }

    public int getAutoWrap() {
        return autoWrap;
    }

    public void setAutoWrap(int autoWrap) {
        this.autoWrap = autoWrap;
    }

    public String getBleed() {
        return bleed;
    }

    public void setBleed(String bleed) {
        this.bleed = bleed;
    }

    public long getPageId() {
        return pageId;
    }

    public void setPageId(long pageId) {
        this.pageId = pageId;
    }

    public String getOverlays() {
        return overlays;
    }

    public void setOverlays(String overlays) {
        this.overlays = overlays;
    }

    /**
     * Writes the three int settings and bleed, and adds "overlays" only when the overlay string is
     * non-null. id and pageId are left out of the result. A malformed overlay string, an element
     * that is not an object, or unparseable metadata throws from the org.json parsers.
     */
    public JSONObject toJSONObject() throws Exception {
        JSONObject jsonObject = new JSONObject();

        jsonObject.put("text_align", textAlign);
        jsonObject.put("text_case", textCase);
        jsonObject.put("auto_wrap", autoWrap);
        // With org.json, putting a null value removes the key, so a null bleed leaves "bleed" out
        // of the object.
        jsonObject.put("bleed", bleed);

        if(overlays != null) {
            JSONArray jsonArray = new JSONArray();
            JSONArray jsonArrayMain = new JSONArray(overlays);

            for(int indx=0; indx<jsonArrayMain.length(); ++indx) {
                // Re-parsing each element from its string form gives a fresh JSONObject. Elements
                // must be JSON objects, or this throws.
                JSONObject jsonObjectTemp = new JSONObject(jsonArrayMain.get(indx).toString());
                if(jsonObjectTemp.has("metadata")) {
                    // Metadata may be stored either as a nested object or as a string holding
                    // JSON. Both end up as a nested JSONObject. For example, the string
                    // "{\"k\":1}" becomes the object {"k":1}.
                    jsonObjectTemp.put("metadata", new JSONObject(jsonObjectTemp.get("metadata").toString()));
                }
                jsonArray.put(jsonObjectTemp);
            }

            jsonObject.put("overlays", jsonArray);
        }

        return jsonObject;
    }

    @Override
    public String toString() {
        return "PageStyle{" +
                "id=" + id +
                ", textAlign=" + textAlign +
                ", textCase=" + textCase +
                ", autoWrap=" + autoWrap +
                ", bleed='" + bleed + '\'' +
                ", overlays='" + overlays + '\'' +
                ", pageId=" + pageId +
                '}';
    }
}
