/*
 * Loads fonts from app assets on first request and keeps them in a static map, so each Font is
 * created once and reused. Font maps an int code to an enum constant and an asset path. DEFAULT
 * has no asset and resolves to the system default typeface. A failed load returns null and stores
 * nothing, so the next call tries again.
 */
package com.briletec.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public final class TypefaceCache {

    private static final HashMap<Font, Typeface> cache = new HashMap<Font, Typeface>();

    public static Typeface get(Context context, Font font) {
        Typeface typeface;
        // Stored values are never null, because failures are not cached.
        if (cache.containsKey(font)) {
            typeface = cache.get(font);
        } else {
            try {
                String asset = font.getAsset();
                if (asset == null) {
                    typeface = Typeface.DEFAULT;
                } else {
                    typeface = Typeface.createFromAsset(context.getAssets(), asset);
                }
                cache.put(font, typeface);
            } catch (Exception e) {
                // Leaving the cache untouched lets a later call retry this font.
                typeface = null;
            }
        }
        return typeface;
    }

    public enum Font {
        DEFAULT(0),
        COMFORTAA(1),
        COMFORTAA_LIGHT(2),
        COMFORTAA_BOLD(3);

        final int type;

        Font(int type) {
            this.type = type;
        }

        public int getValue() {
            return type;
        }

        /**
         * The path is picked by the int code: code 0 gives null, which get turns into
         * Typeface.DEFAULT.
         */
        public String getAsset() {
            String name;
            switch (type) {
                case 1:
                    name = "fonts/Comfortaa-Regular_0.ttf";
                    break;
                case 2:
                    name = "fonts/Comfortaa-Light_0.ttf";
                    break;
                case 3:
                    name = "fonts/Comfortaa-Bold_0.ttf";
                    break;
                default:
                    name = null;
            }
            return name;
        }

        /**
         * Inverse of getValue. Any code outside 0 to 3, such as 7 or -1, falls back to DEFAULT.
         */
        public static Font get(int type) {
            Font font;
            switch (type) {
                case 0:
                    font = DEFAULT;
                    break;
                case 1:
                    font = COMFORTAA;
                    break;
                case 2:
                    font = COMFORTAA_LIGHT;
                    break;
                case 3:
                    font = COMFORTAA_BOLD;
                    break;
                default:
                    font = DEFAULT;
            }
            return font;
        }
    }

}
