/*
 * Lets a settings view be refreshed and report whether it changed.
 */
package app.settings;

public interface Changeable {
    void refresh();
    boolean isChanged();
}
