/*
 * An integer setting that also carries per-orientation preset lists, min/max pairs and an optional
 * display suffix, picked by the same portrait test as the values. Storage uses SharedPreferences
 * ints.
 */
package ru.dorvovio.dgvisualizer.settings;

import android.content.SharedPreferences;

public class SettingInteger extends Setting<Integer>
{
    private final String suffix;
    /**
     * Each list holds preset values offered for that orientation, for example 8, 16, 32 in
     * portrait for the band count.
     */
    private final Integer[] list_values_landscape, list_values_portrait;
    /**
     * Two-element arrays holding minimum then maximum, for example {1, 128}.
     */
    private final Integer[] minmax_landscape, minmax_portrait;

    SettingInteger(String name, String info, String key, Integer default_value_portrait, Integer default_value_landscape, Integer[] list_values_portrait, Integer[] list_values_landscape, Integer[] minmax_portrait, Integer[] minmax_landscape, String suffix)
    {
        super(name, info, key, default_value_portrait, default_value_landscape);

        this.list_values_landscape = list_values_landscape;
        this.list_values_portrait = list_values_portrait;
        this.minmax_landscape = minmax_landscape;
        this.minmax_portrait = minmax_portrait;
        this.suffix = suffix;
    }

    /**
     * Null when the value is shown without a suffix.
     */
    public String get_suffix()
    {
        return suffix;
    }

    @Override
    protected Integer get_saved_value(SharedPreferences prefs, String key, Integer default_value)
    {
        return prefs.getInt(key, default_value);
    }

    @Override
    protected void save_value(SharedPreferences.Editor editor, String key, Integer value)
    {
        editor.putInt(key, value);
    }

    public Integer[] get_list(int orientation)
    {
        // Non-portrait orientations get the landscape list, matching get_value.
        return (is_portrait(orientation) ? list_values_portrait : list_values_landscape);
    }

    public Integer[] get_minmax(int orientation)
    {
        return (is_portrait(orientation) ? minmax_portrait : minmax_landscape);
    }
}
