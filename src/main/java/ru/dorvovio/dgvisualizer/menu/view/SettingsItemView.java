/*
 * A list row for one setting: it shows the setting's name and current value, and when opened it
 * swaps the value display for an editor body picked by the value's runtime type. The caller
 * constructs the row, calls open to edit, then close(force) to leave editing, which re-reads the
 * setting so the row shows what the editor saved. shade toggles an overlay view on the row. The
 * editor bodies must implement SettingsItemInterface, because close casts the body to it.
 */
package ru.dorvovio.dgvisualizer.menu.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.dorvovio.dgvisualizer.R;
import ru.dorvovio.dgvisualizer.settings.Color;
import ru.dorvovio.dgvisualizer.settings.Setting;
import ru.dorvovio.dgvisualizer.settings.SettingBoolean;
import ru.dorvovio.dgvisualizer.settings.SettingColor;
import ru.dorvovio.dgvisualizer.settings.SettingInteger;

public class SettingsItemView extends FrameLayout
{
    private Setting setting;
    /**
     * Value read once at construction and used only for its runtime class, which selects both the
     * editor body and the display format.
     */
    private Object type;
    private TextView tv_value;
    private View v_value;

    private LinearLayout ll;

    private View body;
    private ViewGroup.MarginLayoutParams mlp;

    private View shade;

    /**
     * Keeps the row from being built without a Setting.
     */
    private SettingsItemView(Context context)
    {
        super(context);
    }

    public SettingsItemView(Context context, Setting setting)
    {
        super(context);

        this.setting = setting;
        type = setting.get_value();

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the inflater returns this view, so the cast holds and the lookups
        // below search the inflated children.
        FrameLayout frameLayout = (FrameLayout) inflater.inflate(R.layout.settings_item_view, this, true);

        TextView tv_text = (TextView) frameLayout.findViewById(R.id.settings_item_view__tv_text);
        tv_text.setText(this.setting.get_name());

        tv_value = (TextView) frameLayout.findViewById(R.id.settings_item_view__tv_value);
        v_value = frameLayout.findViewById(R.id.settings_item_view__v_value);

        // Must run after tv_value and v_value are assigned, since it writes into them.
        set_value(context);

        // Rows carry the tag "item", while section headers carry "section".
        setTag("item");
        ll = (LinearLayout) frameLayout.findViewById(R.id.settings_item_view__ll);
        // Shared layout params for whichever body is added to ll: full width, height wrapped to
        // content.
        mlp = new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        shade = frameLayout.findViewById(R.id.settings_item_view__shade);
    }

    public void open()
    {
        // The casts depend on a Boolean value coming from a SettingBoolean, an Integer from a
        // SettingInteger and a Color from a SettingColor, as AppSettings builds them.
        if (type instanceof Boolean)
            body = new SettingsItemBooleanView(getContext(), (SettingBoolean) setting);
        else if (type instanceof Integer)
            body = new SettingsItemIntegerView(getContext(), (SettingInteger) setting);
        else if (type instanceof Color)
            body = new SettingsItemColorView(getContext(), (SettingColor) setting);

        ll.addView(body, mlp);

        // The inline value display is hidden while the editor body is shown, and restored by
        // close.
        tv_value.setVisibility(GONE);
        v_value.setVisibility(GONE);
    }

    /**
     * Returns false and leaves the editor open when the body reports changes and force is false;
     * with force true, edits are discarded by closing anyway.
     */
    public boolean close(boolean force)
    {
        if (((SettingsItemInterface) body).changed() && !force)
            return false;

        ((SettingsItemInterface) body).close();
        body = null;

        ll.removeAllViews();

        // Re-read from the setting because the editor may have stored a new value.
        update_value(getContext());

        tv_value.setVisibility(VISIBLE);
        v_value.setVisibility(VISIBLE);

        return true;
    }

    public void shade(boolean b)
    {
        shade.setVisibility(b ? VISIBLE : GONE);
    }

    @SuppressWarnings("deprecation")
    @SuppressLint("NewApi")
    private void set_value(Context context)
    {
        // Color rows get a bordered drawable on v_value; the three branches pick the background
        // and getDrawable calls each API level supports.
        if (type instanceof Color)
        {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1)
            {
                v_value.setBackground(getResources().getDrawable(R.drawable.view_color_border,
                        null));
            }
            else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
            {
                v_value.setBackground(getResources().getDrawable(R.drawable.view_color_border));
            }
            else
            {
                v_value.setBackgroundDrawable(getResources().getDrawable(
                        R.drawable.view_color_border));
            }
        }

        update_value(context);
    }

    private void update_value(Context context)
    {
        // Reads setting.get_value() again rather than using the cached value, so the text follows
        // the current orientation's stored value.
        if (type instanceof Boolean)
        {
            boolean b = (Boolean) setting.get_value();

            tv_value.setText(b ? Setting.TEXT_VALUE_TRUE : Setting.TEXT_VALUE_FALSE);
        }
        else if (type instanceof Integer)
        {
            // For example 60 with a suffix s shows "60" followed by s; with a null suffix it shows
            // just "60".
            String value = Integer.toString((Integer) setting.get_value());

            String suffix = setting.get_suffix();
            if (suffix != null)
                value = value + suffix;

            tv_value.setText(value);
        }
        else if (type instanceof Color)
        {
            Color color = (Color) setting.get_value();
            int value = color.get_value();

            tv_value.setBackgroundColor(value);
        }
    }
}
