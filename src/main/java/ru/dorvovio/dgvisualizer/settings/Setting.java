/*
 * Base class for a persisted setting that keeps a separate value for portrait and landscape. The
 * constructor builds one SharedPreferences key per orientation and loads each stored value,
 * falling back to the defaults; set_value updates the field and writes the key. Subclasses supply
 * only the typed read and write. Context, billing and shared display texts are static and must be
 * set through set_context_and_billing before any setting is constructed.
 */
package ru.dorvovio.dgvisualizer.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;

import java.lang.ref.WeakReference;

import ru.dorvovio.dgvisualizer.R;
import ru.dorvovio.dgvisualizer.billing.Billing;

public abstract class Setting<T>
{
    /**
     * Localized texts filled by set_context_and_billing; null until then.
     */
    public static String TEXT_VALUE_FALSE, TEXT_VALUE_TRUE;
    protected static String TEXT_INFO_PURCHASABLE;

    protected static Billing billing;

    public static Billing get_billing()
    {
        return billing;
    }

    static void set_context_and_billing(Context context, Billing billing)
    {
        TEXT_VALUE_FALSE = context.getString(R.string.Setting__text_value_false);
        TEXT_VALUE_TRUE = context.getString(R.string.Setting__text_value_true);
        TEXT_INFO_PURCHASABLE = context.getString(R.string.Setting__text_info_purchasable);

        Setting.billing = billing;
        // Held weakly, so this static field alone does not keep the context alive.
        Setting.context = new WeakReference<>(context);
    }

    private static WeakReference<Context> context;

    protected final String info;
    protected final T default_value_landscape;
    protected final T default_value_portrait;

    private final String name;
    private final String preference_landscape;
    private final String preference_portrait;

    protected T value_landscape;
    protected T value_portrait;

    protected Setting(String name, String info, String key, T default_value_portrait, T default_value_landscape)
    {
        this.info = info;
        this.default_value_landscape = default_value_landscape;
        this.default_value_portrait = default_value_portrait;

        this.name = name;
        // For key "band_num" this gives "preferences_band_num_LANDSCAPE"; the portrait key ends in
        // "_PORTRAIT".
        this.preference_landscape = Preferences.PREFIX + key + Preferences.SUFFIX_LANDSCAPE;
        this.preference_portrait = Preferences.PREFIX + key + Preferences.SUFFIX_PORTRAIT;

        // Needs set_context_and_billing to have run, since the static context is read here.
        SharedPreferences preferences = context.get().getSharedPreferences(Preferences.NAME, Context.MODE_PRIVATE);

        value_landscape = get_saved_value(preferences, preference_landscape, default_value_landscape);
        value_portrait = get_saved_value(preferences, preference_portrait, default_value_portrait);
    }

    public T get_default(int orientation)
    {
        return is_portrait(orientation) ? default_value_portrait : default_value_landscape;
    }

    public CharSequence get_info()
    {
        return info;
    }

    public String get_name()
    {
        return name;
    }

    /**
     * Uses the device orientation at the time of the call, so the same setting can return
     * different values after rotation.
     */
    public T get_value()
    {
        return get_value(get_orientation());
    }

    public T get_value(int orientation)
    {
        // Any orientation other than portrait, including undefined, maps to the landscape value.
        return is_portrait(orientation) ? value_portrait : value_landscape;
    }

    public void set_value(T value, int orientation)
    {
        SharedPreferences.Editor editor = context.get().getSharedPreferences(Preferences.NAME, Context.MODE_PRIVATE).edit();

        if (is_portrait(orientation))
        {
            this.value_portrait = value;

            save_value(editor, preference_portrait, value);
        }
        else
        {
            this.value_landscape = value;

            save_value(editor, preference_landscape, value);
        }

        // apply writes in the background, while the field above already holds the new value.
        editor.apply();
    }

    protected int get_orientation()
    {
        Configuration configuration = context.get().getResources().getConfiguration();

        return configuration.orientation;
    }

    /**
     * Null means no suffix; SettingInteger returns its own.
     */
    public String get_suffix()
    {
        return null;
    }

    protected abstract T get_saved_value(SharedPreferences prefs, String key, T default_value);

    protected boolean is_portrait(int orientation)
    {
        return orientation == Configuration.ORIENTATION_PORTRAIT;
    }

    protected abstract void save_value(SharedPreferences.Editor editor, String key, T value);
}
