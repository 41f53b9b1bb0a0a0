/*
 * Supports editing a cover caption. It packages caption settings as JSON, picks a contrasting
 * shadow color, computes a per-font minimum text size and reads a view's position on screen.
 * Colors and sizes come from app resources through the stored context.
 */
package me.taldenex.simpleprints.business;

import android.content.Context;
import android.util.Log;
import android.view.View;

import me.taldenex.simpleprints.R;
import me.taldenex.simpleprints.util.ImageUtil;
import me.taldenex.simpleprints.util.ResourceUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class CoverPhotoBusiness {
    public static final String TAG = "CoverPhotoBusiness";
    private Context context;

    public CoverPhotoBusiness(Context context) {
        this.context = context;
    }

    public JSONObject getCaptionMetaDataJson(String text, int textColor, float textSize, float txtPositionX, float txtPositionY, String typefaceFile) {
        JSONObject captionMetaDataJson = null;

        try {
            // An empty caption produces no metadata, so the caller gets null. A JSONException also
            // yields null after being logged.
            if (!"".equals(text)) {
                captionMetaDataJson = new JSONObject();
                captionMetaDataJson.put("text", text);
                captionMetaDataJson.put("textColor", textColor);
                captionMetaDataJson.put("textSize", textSize);
                captionMetaDataJson.put("textPositionX", txtPositionX);
                captionMetaDataJson.put("textPositionY", txtPositionY);
                captionMetaDataJson.put("typefaceFile", typefaceFile);
            }
        } catch (JSONException e) {
            Log.e(TAG, "getCaptionMetaDataJson", e);
            captionMetaDataJson = null;
        }

        return captionMetaDataJson;
    }

    public int getShadowColor(int color) {
        // Only an exact match with the white resource color gets a black shadow; every other color
        // gets white.
        if (color == ResourceUtil.getColor(context, R.color.white)) {
            return ResourceUtil.getColor(context, R.color.black);
        } else {
            return ResourceUtil.getColor(context, R.color.white);
        }
    }

    public float getMinFontSizeInSp(String mTypefaceFile) {
        // The minimum starts 6 sp below the default caption size converted from pixels, then two
        // of the listed fonts scale it. For example, a 20 sp default gives 14, which becomes about
        // 16.16 for the first font and about 9.69 for the second. The other listed fonts and
        // unlisted files keep 14.
        int defaultTextSize = (int) context.getResources().getDimension(R.dimen.edit_cover_caption_text_size);
        float minCaptionTextSizeInSp = ImageUtil.getScaledPixelFromPixel(context,
                defaultTextSize) - 6;
        // some fonts get a scaled minimum size
        int fontType = -1;
        switch (mTypefaceFile) {
            case "fonts/HelloBeautiful.otf":
                fontType = 0;
                break;
            case "fonts/RockSalt.ttf":
                fontType = 1;
                break;
            case "fonts/Lato.ttf":
                fontType = 2;
                break;
            case "fonts/DancingScriptBold.ttf":
                fontType = 3;
                break;
            case "fonts/ZillaSlabBold.ttf":
                fontType = 4;
                break;
        }

        switch (fontType) {
            case 0:
                minCaptionTextSizeInSp *= 1.154f;
                break;
            case 1:
                minCaptionTextSizeInSp *= 0.692f;
                break;
        }

        return minCaptionTextSizeInSp;
    }

    public int[] getTopLeftPointOfView(View view) {
        // getLocationOnScreen fills index 0 with x and index 1 with y, in screen coordinates.
        int[] position = new int[2];
        view.getLocationOnScreen(position);
        return position;
    }
}
