/*
 * Receives a picked color, with the orientation flag from the request.
 */
package ru.dorvovio.dgvisualizer.menu;

public interface ColorPickerViewInterface {
	void color_picker_result(boolean cp_orientation, int color);
}
