/*
 * Contract for a settings item's editor body: pending edits and closing.
 */
package ru.dorvovio.dgvisualizer.menu.view;

public interface SettingsItemInterface
{
    boolean changed();
    void close();
}
