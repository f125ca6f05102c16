/*
 * Names the SharedPreferences file and the key parts that settings combine as PREFIX + key +
 * orientation suffix, plus a few standalone public keys.
 */
package ru.dorvovio.dgvisualizer.settings;

public final class Preferences
{
    public static final String NAME = "ru.dorvovio.dgvisualizer.PREFERENCES";

    /**
     * Package-private because only Setting builds orientation keys from these parts.
     */
    static final String PREFIX = "preferences_";
    static final String SUFFIX_LANDSCAPE = "_LANDSCAPE";
    static final String SUFFIX_PORTRAIT = "_PORTRAIT";

    public static final String PREFERENCES_APP_VER = "preferences_app_ver";
    public static final String PREFERENCES_COLOR_HEX = "preferences_color_hex";
    public static final String PREFERENCES_WELCOME = "preferences_welcome";

    private Preferences() {}
}
