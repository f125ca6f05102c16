package app.settings;

/**
 * Receives the colour picker's changes; ColorPickerView.notifyListener reaches the screen through it.
 */
public interface ColorPickerListener {
}
