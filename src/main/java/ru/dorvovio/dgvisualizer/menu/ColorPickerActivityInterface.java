/*
 * Lets a view ask its host to open a color picker.
 */
package ru.dorvovio.dgvisualizer.menu;

public interface ColorPickerActivityInterface {
	void request_color_picker(ColorPickerViewInterface cp_view, boolean cp_orientation, int initial_color, int default_color);
}
