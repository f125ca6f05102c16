/*
 * Persists a Color as its int in SharedPreferences, using one default for both orientations. Each
 * load wraps the stored int in a new Color.
 */
package ru.dorvovio.dgvisualizer.settings;

import android.content.SharedPreferences;

public class SettingColor extends Setting<Color>
{
    SettingColor(String name, String info, String key, Color default_value)
    {
        super(name, info, key, default_value, default_value);
    }

    @Override
    protected Color get_saved_value(SharedPreferences prefs, String key, Color default_value)
    {
        // A missing key yields the default's int, wrapped in a fresh Color.
        return new Color(prefs.getInt(key, default_value.get_value()));
    }

    @Override
    protected void save_value(SharedPreferences.Editor editor, String key, Color value)
    {
        editor.putInt(key, value.get_value());
    }
}
