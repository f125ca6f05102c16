package menu;

/**
 * Marks a settings menu screen.
 */
public interface SettingsActivity {
}
