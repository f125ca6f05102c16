package common;

import app.settings.ColorPickerListener;

/**
 * Hands the picker's colour changes to the colour picker screen that owns it.
 */
public final class ColorPickerCallback implements ColorPickerListener {
    public final Object activity;

    public ColorPickerCallback(Object activity) {
        this.activity = activity;
    }
}
