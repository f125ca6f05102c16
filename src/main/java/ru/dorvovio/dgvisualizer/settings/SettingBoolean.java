/*
 * A boolean setting whose values can be locked behind purchases. Every read first runs
 * check_purchasable_values, which resets any orientation holding a locked value that billing does
 * not report as bought back to that orientation's default, saving the reset. get_info appends an
 * italic note naming the locked values when purchases are listed. Orientation handling and storage
 * come from Setting.
 */
package ru.dorvovio.dgvisualizer.settings;

import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;

public class SettingBoolean extends Setting<Boolean>
{
    private final PurchaseBoolean[] list_purchasable;

    SettingBoolean(String name, String info, String key, Boolean default_value, PurchaseBoolean[] list_purchasable)
    {
        // The single default is used for both portrait and landscape.
        super(name, info, key, default_value, default_value);

        this.list_purchasable = list_purchasable;
    }

    public CharSequence get_info()
    {
        if (list_purchasable == null)
            return super.get_info();
        else
        {
            // Collects the display text of each locked value, such as TEXT_VALUE_TRUE for a
            // PurchaseBoolean holding true.
            String[] s = new String[list_purchasable.length];
            for (int i = 0; i < list_purchasable.length; i++)
                s[i] = list_purchasable[i].get_value() ? TEXT_VALUE_TRUE : TEXT_VALUE_FALSE;

            // The list is quoted and comma-joined, so two entries look like "a", "b", then put
            // into the TEXT_INFO_PURCHASABLE format.
            SpannableString ss = new SpannableString(String.format(TEXT_INFO_PURCHASABLE, "\"" + TextUtils.join("\", \"", s) + "\""));
            ss.setSpan(new StyleSpan(Typeface.ITALIC), 0, ss.length(), Spanned
                    .SPAN_EXCLUSIVE_EXCLUSIVE);

            // Info text, a blank line, then the italic purchase note.
            return TextUtils.concat(info, "\n\n", ss);
        }
    }

    /**
     * The check runs before each read, so a purchase lost or never made shows up as the default
     * instead.
     */
    public Boolean get_value()
    {
        check_purchasable_values();

        return super.get_value();
    }

    public Boolean get_value(int orientation)
    {
        check_purchasable_values();

        return super.get_value(orientation);
    }

    @Override
    protected Boolean get_saved_value(SharedPreferences prefs, String key, Boolean default_value)
    {
        return prefs.getBoolean(key, default_value);
    }

    @Override
    protected void save_value(SharedPreferences.Editor editor, String key, Boolean value)
    {
        editor.putBoolean(key, value);
    }

    public PurchaseBoolean[] get_purchasable()
    {
        return list_purchasable;
    }

    public void set_value(Boolean value)
    {
        set_value(value, get_orientation());
    }

    // Resets values that require a purchase the user has not made
    private void check_purchasable_values()
    {
        // A null list means nothing is locked, so no billing lookup happens.
        if (list_purchasable != null)
            for (PurchaseBoolean pb : list_purchasable)
            {
                boolean b = pb.get_value();
                // Example: portrait holds true, the purchase holds true and is not bought, so
                // portrait is reset to its default and saved; landscape is only reset if it also
                // holds true.
                if ((b == value_portrait || b == value_landscape) && !get_billing().is_purchased(pb.get_id()))
                {
                    if (b == value_portrait)
                        set_value(default_value_portrait, Configuration.ORIENTATION_PORTRAIT);

                    if (b == value_landscape)
                        set_value(default_value_landscape, Configuration.ORIENTATION_LANDSCAPE);
                }
            }
    }
}
