/*
 * Runs a color picker screen that starts from a color passed in the launching intent and keeps
 * three displays of the current color in step: the ColorPickerView, the red, green and blue text
 * fields, and the selected hex label with its swatch. setColor records selectedColor and rewrites
 * these displays, with its two flags choosing whether the picker and the fields are rewritten. The
 * fields show components in hex or decimal according to hexMode, which is read from shared
 * preferences in onCreate. Listener objects created in onCreate hold this activity and use its
 * public fields and methods.
 */
package ru.dorvovio.dgvisualizer.menu;

import common.ColorPickerCallback;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import menu.ColorPickerActionListener;
import menu.ColorPickerToggleListener;
import menu.ColorTextWatcher;

import app.settings.ColorPickerView;

import ru.dorvovio.dgvisualizer.R;

public class ColorPickerActivity extends Activity {
    public static final int NONE = 0;

    /**
     * Radix flag shared by formatComponent and parseComponent: true means base 16, false means
     * base 10.
     */
    public boolean hexMode;
    /**
     * Set to true only while setColor or toggleHexMode is writing the fields itself, and set back
     * to false right after.
     */
    public boolean updatingFields;
    public int selectedColor;
    public TextView selectedHexView;
    public View selectedSwatchView;
    public EditText redField;
    public EditText greenField;
    public EditText blueField;
    public TextView hexToggleView;
    public ColorPickerView picker;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.color_picker_activity);

        Intent intent = getIntent();
        // A missing extra falls back to opaque black for both colors.
        int initialColor = intent.getIntExtra("color_picker_initial_color", 0xFF000000);
        int defaultColor = intent.getIntExtra("color_picker_default_color", 0xFF000000);

        TextView initialHexView = findViewById(R.id.color_picker_activity__tv_initial);
        // Drops the top two hex digits (alpha) for display, e.g. 0xFF336699 gives "ff336699", then
        // "336699". Alpha is set to FF first so the string always has eight digits.
        String initialHex = Integer.toHexString(initialColor | 0xFF000000).substring(2).toUpperCase();
        initialHexView.setText(initialHex);
        findViewById(R.id.color_picker_activity__v_initial).setBackgroundColor(initialColor);

        selectedHexView = findViewById(R.id.color_picker_activity__tv_selected);
        selectedSwatchView = findViewById(R.id.color_picker_activity__v_selected);

        // The picker is built with the initial color already set, so the setColor call at the end
        // of onCreate does not need to push it again.
        picker = new ColorPickerView(this, initialColor);
        picker.set_listener(new ColorPickerCallback(this));
        LinearLayout pickerLayout = findViewById(R.id.color_picker_activity__color_picker);
        pickerLayout.addView(picker);

        redField = findViewById(R.id.color_picker_activity__et_r);
        greenField = findViewById(R.id.color_picker_activity__et_g);
        blueField = findViewById(R.id.color_picker_activity__et_b);
        redField.addTextChangedListener(new ColorTextWatcher(this));
        greenField.addTextChangedListener(new ColorTextWatcher(this));
        blueField.addTextChangedListener(new ColorTextWatcher(this));
        hexToggleView = findViewById(R.id.color_picker_activity__tv_hex);
        hexToggleView.setOnClickListener(new ColorPickerToggleListener(this, 0));
        hexMode = getSharedPreferences("ru.dorvovio.dgvisualizer.PREFERENCES", Context.MODE_PRIVATE)
                .getBoolean("preferences_color_hex", false);
        // Passing false only styles the toggle to match the stored mode; it neither writes
        // preferences nor reformats fields, which are still empty at this point.
        toggleHexMode(false);

        findViewById(R.id.color_picker_activity__b_cancel).setOnClickListener(new ColorPickerToggleListener(this, 1));
        findViewById(R.id.color_picker_activity__b_default)
                .setOnClickListener(new ColorPickerActionListener(this, defaultColor, 0));
        findViewById(R.id.color_picker_activity__b_ok).setOnClickListener(new ColorPickerActionListener(this, initialColor, 1));
        // Fills the selected label, swatch and fields from the initial color, using the radix just
        // loaded.
        setColor(initialColor, false, true);
    }

    public final String formatComponent(int value) {
        // There is no zero padding, so 10 gives "A" in hex and 255 gives "FF" in hex or "255" in
        // decimal.
        return Integer.toString(value, hexMode ? 16 : 10)
                .toUpperCase();
    }

    public final int parseComponent(String value) {
        // Throws NumberFormatException on empty text or on digits invalid for the radix, such as
        // "FF" in decimal mode.
        return Integer.parseInt(value, hexMode ? 16 : 10);
    }

    public final void toggleHexMode(boolean shouldToggle) {
        hexToggleView.setTextColor(hexMode ? 0xFF18F7F7 : 0xFF0C7B7B);
        hexToggleView.setText(hexMode ? R.string.ColorPickerActivity__color_hex : R.string.ColorPickerActivity__color_dec);
        int backgroundId = hexMode ? R.drawable.view_checked : R.drawable.view_unchecked;
        // getDrawable(id, theme) is used from API 22, the one-argument form from API 16, and
        // setBackgroundDrawable before that.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            hexToggleView.setBackground(getResources().getDrawable(backgroundId, null));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            hexToggleView.setBackground(getResources().getDrawable(backgroundId));
        } else {
            hexToggleView.setBackgroundDrawable(getResources().getDrawable(backgroundId));
        }
        if (shouldToggle) {
            // Expects hexMode to already hold the new mode, so the new mode is what gets stored.
            SharedPreferences.Editor preferences = getSharedPreferences("ru.dorvovio.dgvisualizer.PREFERENCES", Context.MODE_PRIVATE).edit();
            preferences.putBoolean("preferences_color_hex", hexMode);
            preferences.apply();
            // Parse the fields with the previous radix, then re-format them with the new one
            hexMode = !hexMode;
            // Example: switching to hex with the field at "255" parses 255 in decimal, which is
            // then written back as "FF".
            int red = parseComponent(redField.getText().toString());
            int green = parseComponent(greenField.getText().toString());
            int blue = parseComponent(blueField.getText().toString());
            hexMode = !hexMode;
            updatingFields = true;
            redField.setText(formatComponent(red));
            greenField.setText(formatComponent(green));
            blueField.setText(formatComponent(blue));
            updatingFields = false;
        }
    }

    public final void setColor(int color, boolean updateModel, boolean updateFields) {
        selectedColor = color;
        selectedHexView.setText(Integer.toHexString(color | 0xFF000000).substring(2).toUpperCase());
        selectedSwatchView.setBackgroundColor(color);
        if (updateModel) {
            // Pushed to the picker only when asked.
            picker.set_color(color);
        }
        if (updateFields) {
            updatingFields = true;
            // Color.red takes bits 16 to 23, so 0xFF336699 gives 0x33 = 51, shown as "33" in hex
            // or "51" in decimal.
            redField.setText(formatComponent(Color.red(color)));
            greenField.setText(formatComponent(Color.green(color)));
            blueField.setText(formatComponent(Color.blue(color)));
            updatingFields = false;
        }
    }
}
