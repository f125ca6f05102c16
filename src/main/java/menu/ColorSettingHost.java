package menu;

/**
 * Marks a row that a colour picker result returns to.
 */
public interface ColorSettingHost {
}
