package settings;

import common.PreferenceStore;
import android.content.res.Resources;
import android.os.Build;

/**
 * Global preference holders, assigned elsewhere and shared app-wide.
 */
public abstract class Settings {
    public static BooleanPreference colorPortrait;
    public static BooleanPreference colorLandscape;

    public static IntListPreference bandCountPortrait;
    public static IntListPreference bandCountLandscape;
    public static IntListPreference smoothing;

    public static IntListPreference gainPortrait;
    public static BooleanPreference gainLandscape;

    public static BooleanPreference barWidth;
    public static BooleanPreference fullscreen;
    public static BooleanPreference overlay;

    public static BooleanPreference micEnabledPortrait;

    public static IntListPreference gravityPortrait;

    public static IntListPreference micEnabledLandscape;

    public static IntListPreference gravityLandscape;

    public static BooleanPreference showBarsPortrait;
    public static BooleanPreference showBarsLandscape;

    public static IntListPreference touch;
    public static IntListPreference particles;

    public static IntPreference theme;
    public static IntPreference background;
    public static IntPreference rotation;
    public static IntPreference decayRate;
    public static IntPreference peakHold;

    /**
     * Must exist before any BooleanPreference with effects is built, because that constructor adds
     * itself to this registry's preferences list.
     */
    public static final PreferenceStore registry = new PreferenceStore();

    /**
     * Resources.getColor(int, Theme) exists only from API 23. Older devices fall back to the
     * deprecated one-argument overload. A null theme resolves the color without theme attributes.
     */
    @SuppressWarnings("deprecation")
    public static int getColorCompat(Resources resources, int color) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? resources.getColor(color, null)
                : resources.getColor(color)
        ;
    }
}
