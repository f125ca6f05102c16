/*
 * Builds every application setting as a static object from localized strings and default values.
 * init must run before any field here is read, and it first hands the context and billing to
 * Setting, because each Setting constructor loads its saved values through that context. Integer
 * settings take separate portrait and landscape defaults, preset lists and min/max pairs; boolean
 * and color settings share one default across both orientations.
 */
package ru.dorvovio.dgvisualizer.settings;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import ru.dorvovio.dgvisualizer.R;
import ru.dorvovio.dgvisualizer.billing.Billing;

public final class AppSettings
{
    /**
     * All fields stay null until init has run.
     */
    public static SettingBoolean AMPLITUDE_AVERAGING, AMPLITUDE_LINEAR;
    public static SettingInteger BAND_DELIMITER, BAND_NUM;
    public static SettingBoolean BAND_VALUE_MAX, BAND_VALUE_MEAN;
    public static SettingBoolean BUTTON_HIDDEN, BUTTON_LONG_CLICK_OPENS_MENU;
    public static SettingInteger FRONT_SMOOTHING;
    public static SettingBoolean INPUT_MICROPHONE;
    public static SettingInteger NOISE_REDUCTION;
    public static SettingBoolean OPENGL_RENDERER;
    public static SettingBoolean SCREEN_ALWAYS_ON;
    public static SettingInteger SPEED_FALL, SPEED_UPDATE;

    public static SettingColor COLOR_EMPTY, COLOR_FILL;
    public static SettingColor COLOR_MAX, COLOR_MEAN, COLOR_SPACE;

    public static void init(Context context, Billing billing)
    {
        // Must come before the constructors below, which read SharedPreferences through the
        // context stored here.
        Setting.set_context_and_billing(context, billing);

        AMPLITUDE_AVERAGING = new SettingBoolean(context.getString(R.string.Common__AmplitudeAveraging), context.getString(R.string.Common__AmplitudeAveraging_info), "amplitude_averaging", true, null);
        AMPLITUDE_LINEAR = new SettingBoolean(context.getString(R.string.Common__AmplitudeLinear), context.getString(R.string.Common__AmplitudeLinear_info), "amplitude_linear", false, null);
        // The arguments after the key are the portrait default, landscape default, portrait preset
        // list, landscape preset list, portrait min/max and landscape min/max; here both
        // orientations default to 1 within 0 to 2.
        BAND_DELIMITER = new SettingInteger(context.getString(R.string.Common__BandDelimiter), context.getString(R.string.Common__BandDelimiter_info), "band_delimiter", 1, 1, new Integer[] {0, 2}, new Integer[] {0, 2}, new Integer[] {0, 2}, new Integer[] {0, 2}, context.getString(R.string.Common__BandDelimiter_suffix));
        // Portrait defaults to 24 bands with presets 8, 16, 32 and a range of 1 to 128, while
        // landscape defaults to 64 with presets 32, 48, 96 and a range of 1 to 256.
        BAND_NUM = new SettingInteger(context.getString(R.string.Common__BandNum), context.getString(R.string.Common__BandNum_info), "band_num", 24, 64, new Integer[] {8, 16, 32}, new Integer[] {32, 48, 96}, new Integer[] {1, 128}, new Integer[] {1, 256}, null);
        BAND_VALUE_MAX = new SettingBoolean(context.getString(R.string.Common__BandValueMax), context.getString(R.string.Common__BandValueMax_info), "band_value_max", true, null);
        BAND_VALUE_MEAN = new SettingBoolean(context.getString(R.string.Common__BandValueMean), context.getString(R.string.Common__BandValueMean_info), "band_value_mean", true, null);
        BUTTON_HIDDEN = new SettingBoolean(context.getString(R.string.Common__ButtonHidden), context.getString(R.string.Common__ButtonHidden_info), "button_hidden", false, null);
        BUTTON_LONG_CLICK_OPENS_MENU = new SettingBoolean(context.getString(R.string.Common__ButtonLongClickOpensMenu), context.getString(R.string.Common__ButtonLongClickOpensMenu_info), "button_long_click_opens_menu", false, null);
        FRONT_SMOOTHING = new SettingInteger(context.getString(R.string.Common__FrontSmoothing), context.getString(R.string.Common__FrontSmoothing_info), "front_smoothing", 100, 100, new Integer[] {0, 50, 150}, new Integer[] {0, 50, 150}, new Integer[] {0, 300}, new Integer[] {0, 300}, null);
        // The value true is tied to purchase id "input_microphone"; until billing reports it
        // bought, SettingBoolean resets a true value back to the default false.
        INPUT_MICROPHONE = new SettingBoolean(context.getString(R.string.Common__InputMicrophone), context.getString(R.string.Common__InputMicrophone_info), "input_microphone", false, new PurchaseBoolean[] {new PurchaseBoolean("input_microphone", true)});
        NOISE_REDUCTION = new SettingInteger(context.getString(R.string.Common__NoiseReduction), context.getString(R.string.Common__NoiseReduction_info), "noise_reduction", 1, 1, new Integer[] {0, 2}, new Integer[] {0, 2}, new Integer[] {0, 2}, new Integer[] {0, 2}, null);
        OPENGL_RENDERER = new SettingBoolean(context.getString(R.string.Common__OpenGLRenderer), context.getString(R.string.Common__OpenGLRenderer_info), "opengl_renderer", true, null);
        SCREEN_ALWAYS_ON = new SettingBoolean(context.getString(R.string.Common__ScreenAlwayson), context.getString(R.string.Common__ScreenAlwayson_info), "screen_always_on", true, null);
        // Portrait defaults to 150 and landscape to 200, both within 0 to 500, and the row text
        // adds a localized suffix.
        SPEED_FALL = new SettingInteger(context.getString(R.string.Common__SpeedFall), context.getString(R.string.Common__SpeedFall_info), "speed_fall", 150, 200, new Integer[] {0, 100, 200}, new Integer[] {0, 250, 300}, new Integer[] {0, 500}, new Integer[] {0, 500}, context.getString(R.string.Common__SpeedFall_suffix));
        SPEED_UPDATE = new SettingInteger(context.getString(R.string.Common__SpeedUpdate), context.getString(R.string.Common__SpeedUpdate_info), "speed_update", 60, 60, new Integer[] {30, 40, 50}, new Integer[] {30, 40, 50}, new Integer[] {20, 240}, new Integer[] {20, 240}, context.getString(R.string.Common__SpeedUpdate_suffix));

        Resources res = context.getResources();
        // Each color default is resolved once from resources and used for both orientations.
        COLOR_EMPTY = new SettingColor(context.getString(R.string.Common__ColorEmpty), context.getString(R.string.Common__ColorEmpty_info), "color_empty", new Color(get_color(res, R.color.grey)));
        COLOR_FILL = new SettingColor(context.getString(R.string.Common__ColorFill), context.getString(R.string.Common__ColorFill_info), "color_fill", new Color(get_color(res, R.color.main)));
        COLOR_MAX = new SettingColor(context.getString(R.string.Common__ColorMax), context.getString(R.string.Common__ColorMax_info), "color_max", new Color(get_color(res, R.color.main_V75)));
        COLOR_MEAN = new SettingColor(context.getString(R.string.Common__ColorMean), context.getString(R.string.Common__ColorMean_info), "color_mean", new Color(get_color(res, R.color.main_V50)));
        COLOR_SPACE = new SettingColor(context.getString(R.string.Common__ColorSpace), context.getString(R.string.Common__ColorSpace_info), "color_space", new Color(get_color(res, R.color.black)));
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private static int get_color(Resources res, int i)
    {
        // From API 23 the overload with a theme argument is used, here with a null theme; older
        // releases use the single-argument form.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ? res.getColor(i, null) : res.getColor(i);
    }

    /**
     * Only static members are used, so the class is never instantiated.
     */
    private AppSettings() {}
}
