/*
 * Immutable holder of an int color, as passed to setBackgroundColor.
 */
package ru.dorvovio.dgvisualizer.settings;

public class Color
{
    private final int value;

    public Color(int value)
    {
        this.value = value;
    }

    public int get_value()
    {
        return value;
    }
}
