/*
 * Shows one preference as a row with its title and a rendering of its current value. The value's
 * type, captured at construction, picks the rendering: Boolean as the shared true/false text,
 * Integer as a number with an optional suffix, IntValue as a background color. updateValueText
 * rereads setting.currentValue() on each call, so calling it after the preference changes
 * refreshes the row.
 */
package app.settings;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import ru.dorvovio.dgvisualizer.R;
import settings.IntValue;
import settings.Preference;

public final class SettingItemView extends FrameLayout {
    
    public LinearLayout container;
    
    public ViewGroup.MarginLayoutParams params;
    
    public Preference setting;
    
    public View shade;
    
    /**
     * Snapshot taken at construction; later only its type is consulted, while shown text comes
     * from currentValue().
     */
    public Object value;
    
    public LinearLayout layout;
    
    public TextView valueView;
    
    public View colorView;
    
    public SettingItemView(Context context, Preference setting) {
        super(context);
        this.setting = setting;
        value = setting.currentValue();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        FrameLayout root = (FrameLayout) inflater.inflate(R.layout.settings_item_view, this, true);
        ((TextView) root.findViewById(R.id.settings_item_view__tv_text)).setText(this.setting.title);
        valueView = (TextView) root.findViewById(R.id.settings_item_view__tv_value);
        colorView = root.findViewById(R.id.settings_item_view__v_value);
        set_value(context);
        // Distinguishes this row from SectionView, which uses the "section" tag.
        setTag("item");
        container = (LinearLayout) root.findViewById(R.id.settings_item_view__ll);
        params = new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT, 
                LayoutParams.WRAP_CONTENT);
        shade = root.findViewById(R.id.settings_item_view__shade);
    }
    
    public final void updateValueText() {
        if(value instanceof Boolean) {
            boolean flag = ((Boolean) setting.currentValue()).booleanValue();
            // true shows textValueTrue, false shows textValueFalse.
            valueView.setText((flag) ? Preference.textValueTrue : Preference.textValueFalse);
        }
        else if(value instanceof Integer) {
            String str = Integer.toString(((Integer) setting.currentValue()).intValue());
            String suffix = setting.getSuffix();
            // A non-null suffix is appended as is: 30 and " ms" give "30 ms".
            if(suffix != null) str += suffix;
            valueView.setText(str);
        }
        else if(value instanceof IntValue) {
            // The color goes onto valueView's background, while colorView only carries the border
            // drawable set by set_value.
            int color = ((IntValue) setting.currentValue()).value;
            valueView.setBackgroundColor(color);
        }
    }

    /**
     * Adds the border drawable only for color values, with the same API-level choice of
     * getDrawable and background setter as elsewhere, then fills in the value.
     */
    private void set_value(Context context) {
        if(value instanceof IntValue) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                colorView.setBackground(getResources().getDrawable(R.drawable.view_color_border, null));
            }
            else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                colorView.setBackgroundDrawable(getResources().getDrawable(R.drawable.view_color_border));
            }
            else {
                colorView.setBackground(getResources().getDrawable(R.drawable.view_color_border));
            }
        }
        updateValueText();
    }
}
