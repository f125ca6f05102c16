/*
 * Static holders for the app's preferences plus the shared PreferenceStore that BooleanPreference
 * adds itself to; each preference field stays null until assigned.
 */
package settings;

import common.PreferenceStore;
import android.content.res.Resources;
import android.os.Build;

public abstract class Settings {
    public static BooleanPreference buttonHidden;
    public static BooleanPreference bandValueMean;

    public static IntListPreference bandDelimiter;
    public static IntListPreference amplitudeScale;
    public static IntListPreference frontSmoothing;

    public static IntListPreference noiseReduction;
    public static BooleanPreference inputMicrophone;

    public static BooleanPreference buttonLongClickOpensMenu;
    public static BooleanPreference openglRenderer;
    public static BooleanPreference screenAlwaysOn;

    public static BooleanPreference bandValueMax;

    public static IntListPreference speedUpdate;

    public static IntListPreference bandNum;

    public static IntListPreference speedFall;

    public static BooleanPreference amplitudeLinear;
    public static BooleanPreference amplitudeAveraging;

    public static IntListPreference touch;
    public static IntListPreference particles;

    public static IntPreference colorSpace;
    public static IntPreference colorMean;
    public static IntPreference colorMax;
    public static IntPreference colorEmpty;
    public static IntPreference colorFill;

    /**
     * Created once when the class loads and shared by every preference that registers itself.
     */
    public static final PreferenceStore registry = new PreferenceStore();

    @SuppressWarnings("deprecation")
    public static int getColorCompat(Resources resources, int color) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
                ? resources.getColor(color, null)
                : resources.getColor(color)
        ;
    }
}
