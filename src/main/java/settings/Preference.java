/*
 * Base for settings that keep one value per screen orientation in the private SharedPreferences
 * file, under keys "preferences_<id>_LANDSCAPE" and "preferences_<id>_PORTRAIT". Subclasses only
 * convert values through readValue and writeValue. The static contextRef must hold a live Context
 * before any constructor, currentValue() or setValue() runs. Any orientation other than portrait
 * is handled as landscape.
 */
package settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import app.billing.BillingManager;

import java.lang.ref.WeakReference;
import java.util.HashSet;

public abstract class Preference {
    public final String landscapeKey;
    public final String portraitKey;

    public Object landscapeValue;
    public Object portraitValue;
    public final Object defaultLandscape;
    public final Object defaultPortrait;

    public final String info;
    public final String title;
    public static String textValueFalse;
    public static String textValueTrue;
    public static String textInfoPurchasable;
    public static WeakReference<Context> contextRef;
    public static BillingManager registryEntry;

    public boolean isActive(HashSet featureMask) {
        return false;
    }

    public String getSuffix() {
        return null;
    }

    public final Object currentValue() {
        // Uses the orientation at call time, so the result changes after a rotation.
        return valueFor(contextRef.get().getResources().getConfiguration().orientation);
    }

    public final Object defaultFor(int orientation) {
        return orientation == Configuration.ORIENTATION_PORTRAIT
                ? defaultLandscape
                : defaultPortrait
        ;
    }

    public final Object valueFor(int orientation) {
        return orientation == Configuration.ORIENTATION_PORTRAIT
               ? portraitValue
               : landscapeValue
        ;
    }

    public final void setValue(Object value, int orientation) {
        SharedPreferences.Editor prefsEditor = contextRef.get()
                .getSharedPreferences("ru.dorvovio.dgvisualizer.PREFERENCES", Context.MODE_PRIVATE).edit();

        String key;
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            portraitValue = value;
            key = portraitKey;
        } else {
            landscapeValue = value;
            key = landscapeKey;
        }

        // The field is updated first, then the write is queued; apply() commits in the background
        // while this object already holds the new value.
        writeValue(prefsEditor, key, value);

        prefsEditor.apply();
    }

    public abstract Object readValue(SharedPreferences prefs, String key, Object defaultValue);

    public abstract void writeValue(SharedPreferences.Editor editor, String key, Object value);

    /**
     * readValue is called from here, before a subclass constructor body runs, so an override must
     * use only its arguments and never subclass fields.
     */
    public Preference(String title, String info, String id, Object defaultLandscape, Object defaultPortrait) {
        this.title = title;
        this.info = info;
        this.defaultPortrait = defaultPortrait;
        this.defaultLandscape = defaultLandscape;

        landscapeKey = "preferences_" + id + "_LANDSCAPE";
        portraitKey = "preferences_" + id + "_PORTRAIT";

        SharedPreferences prefs = contextRef.get()
                .getSharedPreferences("ru.dorvovio.dgvisualizer.PREFERENCES", Context.MODE_PRIVATE);

        landscapeValue = readValue(prefs, this.landscapeKey, this.defaultPortrait);
        portraitValue = readValue(prefs, this.portraitKey, this.defaultLandscape);
    }
}
