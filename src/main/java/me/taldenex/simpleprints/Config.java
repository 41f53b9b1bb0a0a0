package me.taldenex.simpleprints;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import me.taldenex.simpleprints.database.table.LocalImage;

/**
 * App-wide constants, plus the image selection shared between the album screens.
 */
public class Config {

    public static class extra {
        public static List<LocalImage> SELECTED_LOCAL_IMAGES = new ArrayList<>();
    }

    public static class permission {
        public static final String[] FACEBOOK_PERMISSION = {"public_profile", "email", "user_photos"};
    }

    public static class activity {
        public static final boolean HIDE_HOLIDAY_DELIVERY_NOTIFICATION = false;
    }

    /**
     * Cover caption: drag threshold in pixels, and for each current font the size factor to apply
     * when switching to another font (keyed by the new font's file).
     */
    public static class coverText {
        public static final float SCROLL_THRESHOLD = 10f;
        public static final Map<String, Float> LATO_NEXT_SCALE = new HashMap<>();
        public static final Map<String, Float> HELLO_BEAUTIFUL_SCALE = new HashMap<>();
        public static final Map<String, Float> ROCK_SALT_SCALE = new HashMap<>();

        static {
            LATO_NEXT_SCALE.put("fonts/Lato.ttf", 1.0f);
            LATO_NEXT_SCALE.put("fonts/HelloBeautiful.otf", 1.154f);
            LATO_NEXT_SCALE.put("fonts/RockSalt.ttf", 0.692f);
            HELLO_BEAUTIFUL_SCALE.put("fonts/Lato.ttf", 0.867f);
            HELLO_BEAUTIFUL_SCALE.put("fonts/HelloBeautiful.otf", 1.0f);
            HELLO_BEAUTIFUL_SCALE.put("fonts/RockSalt.ttf", 0.6f);
            ROCK_SALT_SCALE.put("fonts/Lato.ttf", 1.445f);
            ROCK_SALT_SCALE.put("fonts/HelloBeautiful.otf", 1.667f);
            ROCK_SALT_SCALE.put("fonts/RockSalt.ttf", 1.0f);
        }
    }
}
