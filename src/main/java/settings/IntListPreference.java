/*
 * An int setting with separate landscape and portrait defaults, each orientation carrying its own
 * preset list and range array, plus a suffix for display. Values go through SharedPreferences
 * getInt and putInt, so the defaults must be non-null Integers.
 */
package settings;

import android.content.SharedPreferences;

public final class IntListPreference extends Preference {
    public final Integer[] presetsPortrait;
    public final Integer[] presetsLandscape;
    public final Integer[] rangeLandscape;
    public final Integer[] rangePortrait;
    public final String suffix;

    /**
     * The suffix is shown after the value.
     */
    @Override
    public String getSuffix() {
        return suffix;
    }

    @Override
    public final Object readValue(SharedPreferences prefs, String key, Object defaultValue) {
        return prefs.getInt(key, (Integer) defaultValue);
    }

    @Override
    public final void writeValue(SharedPreferences.Editor editor, String key, Object value) {
        editor.putInt(key, (Integer) value);
    }

    public IntListPreference(
        String title,
        String info,
        String id,
        Integer defaultLandscape,
        Integer defaultPortrait,
        Integer[] presetsPortrait,
        Integer[] presetsLandscape,
        Integer[] rangePortrait,
        Integer[] rangeLandscape,
        String suffix
    ) {
        // super reads both stored values before the preset, range and suffix fields below are set.
        super(title, info, id, defaultLandscape, defaultPortrait);
        this.presetsPortrait = presetsPortrait;
        this.presetsLandscape = presetsLandscape;
        this.rangePortrait = rangePortrait;
        this.rangeLandscape = rangeLandscape;
        this.suffix = suffix;
    }
}
