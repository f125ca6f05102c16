/*
 * A stored on/off setting with one value per screen orientation, optionally tied to a list of
 * effects. Passing effects registers the preference in Settings.registry.preferences. isActive()
 * resets true values when the "input_microphone" feature is absent. getSummaryText() appends an
 * italic note built from the shared static texts.
 */
package settings;

import common.EffectOption;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

import java.util.ArrayList;
import java.util.HashSet;

public final class BooleanPreference extends Preference {
    public final EffectOption[] effects;

    @Override
    public boolean isActive(HashSet featureMask) {
        // The result is true only if a reset hit the current orientation's value; with an empty
        // effects array nothing is reset.
        boolean currentPortrait = contextRef.get().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT;
        boolean changed = false;

        for (EffectOption effect : effects) {
            // A true value, with "input_microphone" missing from featureMask, is replaced by a
            // default and saved through setValue.
            if (((Boolean) portraitValue)
                    && !featureMask.contains("input_microphone")) {
                setValue(defaultLandscape, Configuration.ORIENTATION_PORTRAIT);
                changed |= currentPortrait;
            }
            if (((Boolean) landscapeValue)
                    && !featureMask.contains("input_microphone")) {
                setValue(defaultPortrait, Configuration.ORIENTATION_LANDSCAPE);
                changed |= !currentPortrait;
            }
        }

        return changed;
    }

    /**
     * With no effects, the summary is just the info text. Otherwise the info text, a blank line,
     * then an italic line naming the effects.
     */
    public CharSequence getSummaryText() {
        if ((null == effects) || effects.length == 0)
            return info;

        String[] labels = new String[effects.length];

        // Every entry is the same textValueTrue, once per effect. Two effects give "\"L\", \"L\""
        // inside textInfoPurchasable.
        for (int i = 0; i < effects.length; ++i)
            labels[i] = textValueTrue;

        // textInfoPurchasable is used as a format string with one argument, the quoted,
        // comma-joined labels, and the italic span then covers the whole line.
        SpannableString spannable = new SpannableString(
            String.format(textInfoPurchasable, "\"" + TextUtils.join("\", \"", labels) + '\"')
        );

        spannable.setSpan(new StyleSpan(Typeface.ITALIC), 0, spannable.length(),
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        );

        return TextUtils.concat(info, "\n\n", spannable);
    }

    public BooleanPreference(
        String title,
        String info,
        String id,
        Boolean defaultValue,
        EffectOption[] effects
    ) {
        super(title, info, id, defaultValue, defaultValue);
        this.effects = effects;

        // Any non-null effects, even an empty array, registers the preference;
        // registry.preferences must be an ArrayList at runtime or the cast throws.
        if ((null != effects))
            ((ArrayList) Settings.registry.preferences).add(this);
    }

    @Override
    public final Object readValue(SharedPreferences prefs, String key, Object defaultValue) {
        // The default must be a non-null Boolean, or the cast and unboxing throw.
        return prefs.getBoolean(key, (Boolean) defaultValue);
    }

    @Override
    public final void writeValue(SharedPreferences.Editor editor, String key, Object value) {
        editor.putBoolean(key, (Boolean) value);
    }
}
