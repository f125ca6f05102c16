/*
 * An int setting with one default for both orientations, wrapped in IntValue; readValue unwraps
 * the default and returns a fresh IntValue, so the default must be a non-null IntValue.
 */
package settings;

import android.content.SharedPreferences;

public final class IntPreference extends Preference {
    @Override
    public final Object readValue(SharedPreferences prefs, String key, Object defaultValue) {
        final int value = ((IntValue) defaultValue).value;
        return new IntValue(prefs.getInt(key, value));
    }

    @Override
    public final void writeValue(SharedPreferences.Editor editor, String key, Object value) {
        editor.putInt(key, ((IntValue) value).value);
    }

    public IntPreference(
        String title,
        String info,
        String id,
        IntValue defaultValue
    ) {
        super(title, info, id, defaultValue, defaultValue);
    }
}
