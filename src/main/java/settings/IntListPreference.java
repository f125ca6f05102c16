package settings;

import android.content.SharedPreferences;

/**
 * Integer preference chosen from lists, with separate defaults for landscape and portrait. Values
 * are plain Integer objects, so both defaults must be Integer for the casts to hold.
 */
public final class IntListPreference extends Preference {
    public final Integer[] valuesLandscape;
    public final Integer[] valuesPortrait;
    public final Integer[] values;
    public final Integer[] labels;
    public final String lookupKey;

    /**
     * The lookup key stands in as the summary.
     */
    @Override
    public String getSummary() {
        return lookupKey;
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
        String summaryKey,
        String key,
        String id,
        Integer defaultLandscape,
        Integer defaultPortrait,
        Integer[] valuesLandscape,
        Integer[] valuesPortrait,
        Integer[] labels,
        Integer[] values,
        String lookupKey
    ) {
        super(summaryKey, key, id, defaultLandscape, defaultPortrait);
        this.valuesLandscape = valuesLandscape;
        this.valuesPortrait = valuesPortrait;
        this.labels = labels;
        this.values = values;
        this.lookupKey = lookupKey;
    }
}
