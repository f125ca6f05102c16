/*
 * Robolectric tests of the menu screens and their rules: main's menu button and long click
 * reaching MenuActivity through LightFrameActivity, the boolean, integer and colour rows of the
 * settings and colours editors, the colour picker's touch and text input, and the per-orientation
 * storage of preferences. Host.BitmapSurfaceView shadows every SurfaceView, so the picker's holder
 * draws on a bitmap once Host.showSurface sizes it. Each test starts main through launchMain;
 * later screens are built directly from the intents main or a menu screen recorded, and their
 * results are fed back with receiveResult, the way Android would deliver them.
 */
package ru.dorvovio.dgvisualizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import app.settings.SectionView;
import app.settings.SettingItemView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ru.dorvovio.dgvisualizer.menu.ColorPickerActivity;
import ru.dorvovio.dgvisualizer.menu.MenuActivity;
import ru.dorvovio.dgvisualizer.menu.MenuColorsActivity;
import ru.dorvovio.dgvisualizer.menu.MenuSettingsActivity;

import settings.IntListPreference;
import settings.Settings;

/** Jobs 7 (menu), 8 (settings editor), 9 (colours editor and picker), 12 (hidden button), and their rules. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.BitmapSurfaceView.class)
public class MenuTest {
    /**
     * Indices into MenuSettingsActivity.items; the trailing comments give the presets and ranges
     * the assertions rely on, e.g. portrait presets 8, 16, 32 within 1..128.
     */
    private static final int BAND_NUM_ROW = 0;      // "band_num": portrait 24 {8,16,32} 1..128, landscape 64 {32,48,96} 1..256
    private static final int TRAILS_ROW = 2;        // "band_value_mean": on

    // Job 7
    @Test
    public void menuButtonOpensMenu_settingsColoursAndClose() throws Exception {
        MainActivity main = launchMain();
        // The menu button first opens LightFrameActivity; throughLightFrame closes it and returns
        // the menu intent main starts next.
        main.findViewById(R.id.main_activity__b).performClick();
        Intent menuIntent = throughLightFrame(main);
        MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, menuIntent).setup().get();

        menu.findViewById(R.id.menu_activity__tv_settings).performClick();
        // Each next call consumes one started intent, so the settings intent is taken before the
        // colours click queues another.
        Intent settings = next(menu);
        assertEquals(MenuSettingsActivity.class.getName(), settings.getComponent().getClassName());
        menu.findViewById(R.id.menu_activity__tv_colors).performClick();
        assertEquals(MenuColorsActivity.class.getName(), next(menu).getComponent().getClassName());
        // Opening a subscreen leaves the menu open underneath.
        assertFalse(menu.isFinishing());

        Activity settingsScreen = Robolectric.buildActivity(MenuSettingsActivity.class, settings).setup().get();
        // The template's Back button finishes the subscreen.
        settingsScreen.findViewById(R.id.menu_template_activity__b).performClick();
        assertTrue(settingsScreen.isFinishing());

        menu.findViewById(R.id.menu_activity__b).performClick();
        assertTrue(menu.isFinishing());
        // The menu closes with RESULT_CANCELED, and main, receiving it, starts nothing more.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(menu).getResultCode());
        shadowOf(main).receiveResult(menuIntent, Activity.RESULT_CANCELED, null);
        assertNull(next(main));
    }

    // Job 8: boolean row
    @Test
    public void booleanRow_okSavesBothOrientations_cancelAndBackDiscard() throws Exception {
        launchMain();
        MenuSettingsActivity menu = Robolectric.buildActivity(MenuSettingsActivity.class).setup().get();
        SettingItemView trails = (SettingItemView) menu.items.get(TRAILS_ROW);

        trails.performClick();
        // Changing a value marks the row as edited, so the template's Back button keeps it open;
        // only onBackPressed then closes it, discarding the change.
        trails.findViewById(R.id.settings_item_boolean_view__tv_off_portrait).performClick();
        menu.findViewById(R.id.menu_template_activity__b).performClick();
        assertEquals(TRAILS_ROW, menu.openIndex);   // the Back button keeps an edited row open
        menu.onBackPressed();
        assertEquals(-1, menu.openIndex);
        trails.performClick();
        trails.findViewById(R.id.settings_item_boolean_view__tv_off_landscape).performClick();
        // Cancel discards the landscape change; the idle lets the row close, and no key is
        // written.
        trails.findViewById(R.id.settings_item_boolean_view__b_cancel).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(-1, menu.openIndex);
        assertFalse(prefs().contains("preferences_band_value_mean_PORTRAIT"));
        assertFalse(prefs().contains("preferences_band_value_mean_LANDSCAPE"));
        // The row's value label still shows the unchanged default, "true".
        assertEquals(menu.getString(R.string.Setting__text_value_true), trails.valueView.getText().toString());

        trails.performClick();
        trails.findViewById(R.id.settings_item_boolean_view__tv_off_portrait).performClick();
        trails.findViewById(R.id.settings_item_boolean_view__tv_off_landscape).performClick();
        // OK writes both orientations; getBoolean's default true makes the assertions pass only
        // for written false values.
        trails.findViewById(R.id.settings_item_boolean_view__b_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(prefs().getBoolean("preferences_band_value_mean_PORTRAIT", true));
        assertFalse(prefs().getBoolean("preferences_band_value_mean_LANDSCAPE", true));
        // The row's value label now shows "false".
        assertEquals(menu.getString(R.string.Setting__text_value_false), trails.valueView.getText().toString());
    }

    // Job 8: integer row (its landscape column once showed the landscape min/max as presets and
    // checked typed values against the landscape presets)
    @Test
    public void integerRow_presetsPerOrientation_typedValueOutOfRangeRefused_okSaves() throws Exception {
        launchMain();
        MenuSettingsActivity menu = Robolectric.buildActivity(MenuSettingsActivity.class).setup().get();
        SettingItemView bands = (SettingItemView) menu.items.get(BAND_NUM_ROW);
        SettingItemView other = (SettingItemView) menu.items.get(1);

        bands.performClick();
        // Opening a row shades every other row and every section, leaving only the open row
        // unshaded.
        assertEquals(View.GONE, bands.shade.getVisibility());
        assertEquals(View.VISIBLE, other.shade.getVisibility());
        assertEquals(View.VISIBLE, ((SectionView) menu.sections.get(0)).shade.getVisibility());
        // The preset labels differ per orientation: 8, 16, 32 for portrait and 32, 48, 96 for
        // landscape.
        assertEquals("[8, 16, 32]", texts(bands.findViewById(R.id.settings_item_integer_view__ll_portrait)).toString());
        assertEquals("[32, 48, 96]", texts(bands.findViewById(R.id.settings_item_integer_view__ll_landscape)).toString());

        ((ViewGroup) bands.findViewById(R.id.settings_item_integer_view__ll_portrait)).getChildAt(1).performClick();
        EditText landscape = bands.findViewById(R.id.settings_item_integer_view__et_landscape);
        // The field is clicked before its text is set, the order a user takes when typing a value.
        landscape.performClick();
        landscape.setText("300");
        bands.findViewById(R.id.settings_item_integer_view__b_ok).performClick();
        // 300 exceeds the landscape maximum 256, so OK shows only the landscape range line, saves
        // nothing and keeps the row open.
        assertEquals(rangeLine(R.string.SettingsItemIntegerView__Landscape, 1, 256), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("preferences_band_num_PORTRAIT"));
        assertEquals(BAND_NUM_ROW, menu.openIndex);

        // 200 lies within 1..256; both sides are now valid, so OK saves 16 for portrait and 200
        // for landscape.
        landscape.setText("200");
        bands.findViewById(R.id.settings_item_integer_view__b_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(16, prefs().getInt("preferences_band_num_PORTRAIT", 0));
        assertEquals(200, prefs().getInt("preferences_band_num_LANDSCAPE", 0));
        assertEquals("16", bands.valueView.getText().toString());
        // Closing the row removes the shade from the other rows.
        assertEquals(View.GONE, other.shade.getVisibility());
    }

    // Job 9
    @Test
    public void colourRow_pickerByTouchAndTyping_okReturnsColour_rowOkSaves() throws Exception {
        // A stored 0 is fully transparent black; later the row shows "000000" and passes 0 to the
        // picker.
        prefs().edit().putInt("preferences_color_empty_PORTRAIT", 0).commit();   // transparent black
        launchMain();
        ActivityController<MenuColorsActivity> menu = Robolectric.buildActivity(MenuColorsActivity.class).setup();
        MenuColorsActivity colours = menu.get();
        SettingItemView bars = (SettingItemView) colours.items.get(0);   // "color_fill", default 18F7F7
        bars.performClick();
        // Clicking the portrait swatch starts the picker with that colour as its initial colour.
        bars.findViewById(R.id.settings_item_color_view__fl_color_portrait).performClick();
        Intent pick = next(colours);
        ColorPickerActivity picker = Robolectric.buildActivity(ColorPickerActivity.class, pick).setup().get();
        assertEquals("18F7F7", text(picker, R.id.color_picker_activity__tv_initial));

        // Without a surface the picker has no size, so touches can only be mapped once this sizes
        // it at 400 by 400.
        Host.showSurface(picker.picker, 400, 400);   // hue ring 150..200 px around (200, 200), square 110..290
        // Both points are 180 px from the centre, inside the 150..200 ring: from the top (200, 20)
        // to the rightmost point (380, 200), which sets hue 0.
        drag(picker.picker, 200, 20, 380, 200);      // along the ring to hue 0
        // A drag starting at the centre lands in the square; its top-right corner (290, 110) means
        // saturation 0 and value 1, so white.
        drag(picker.picker, 200, 200, 290, 110);     // square, top right: saturation 0, value 1
        assertEquals("FFFFFF", text(picker, R.id.color_picker_activity__tv_selected));
        // The bottom-right corner (290, 290) means saturation 1 and value 1, which with hue 0
        // gives pure red, shown as 255 0 0 in the fields.
        drag(picker.picker, 290, 110, 290, 290);     // bottom right: saturation 1, value 1
        assertEquals("FF0000", text(picker, R.id.color_picker_activity__tv_selected));
        assertEquals("255 0 0", fields(picker));
        // 300 is clamped to 255, giving yellow.
        picker.greenField.setText("300");
        assertEquals("255 255 0", fields(picker));
        // The hex toggle rewrites the fields in hex without leading zeros (255 becomes FF, 0 stays
        // 0) and stores the choice under preferences_color_hex.
        picker.hexToggleView.performClick();
        assertEquals("FF FF 0", fields(picker));
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("ru.dorvovio.dgvisualizer.PREFERENCES", 0)
                .getBoolean("preferences_color_hex", false));
        // OK finishes with RESULT_OK and the opaque colour 0xFFFFFF00 under
        // "color_picker_selected_color".
        picker.findViewById(R.id.color_picker_activity__b_ok).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(0xFFFFFF00, result.getIntExtra("color_picker_selected_color", 0));
        shadowOf(colours).receiveResult(pick, Activity.RESULT_OK, result);
        // The returned colour updates only the portrait swatch of the open row.
        assertEquals("FFFF00", text(bars, R.id.settings_item_color_view__tv_color_portrait));

        bars.findViewById(R.id.settings_item_color_view__fl_color_landscape).performClick();
        Intent pick2 = next(colours);
        ColorPickerActivity second = Robolectric.buildActivity(ColorPickerActivity.class, pick2).setup().get();
        // The hex choice persists, so the second picker opens in hex, showing the landscape
        // default 18F7F7.
        assertEquals("18 F7 F7", fields(second));   // hex remembered
        Host.showSurface(second.picker, 400, 400);
        second.redField.setText("0");
        // Default replaces the edited red field with the row's default colour.
        second.findViewById(R.id.color_picker_activity__b_default).performClick();
        assertEquals("18 F7 F7", fields(second));
        // Cancel finishes without a result intent, and the landscape column stays unchanged.
        second.findViewById(R.id.color_picker_activity__b_cancel).performClick();
        assertTrue(second.isFinishing());
        assertNull(shadowOf(second).getResultIntent());
        shadowOf(colours).receiveResult(pick2, Activity.RESULT_CANCELED, null);

        // Row OK saves only portrait: the landscape column was never changed, so no landscape key
        // is written, and the value swatch takes the saved colour.
        bars.findViewById(R.id.settings_item_color_view__b_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(0xFFFFFF00, prefs().getInt("preferences_color_fill_PORTRAIT", 0));
        assertFalse(prefs().contains("preferences_color_fill_LANDSCAPE"));
        assertEquals(0xFFFFFF00, ((ColorDrawable) bars.valueView.getBackground()).getColor());
        SettingItemView empty = (SettingItemView) colours.items.get(1);   // "color_empty"
        empty.performClick();
        assertEquals("000000", text(empty, R.id.settings_item_color_view__tv_color_portrait));
        empty.findViewById(R.id.settings_item_color_view__fl_color_portrait).performClick();
        // The -1 default tells a missing extra apart from the stored 0.
        assertEquals(0, next(colours).getIntExtra("color_picker_initial_color", -1));
        // Recreation loses the open row; a colour result arriving afterwards must be ignored
        // without finishing the screen.
        menu.recreate();   // rotated while the picker is open: the colour comes back to no open row
        menu.get().onActivityResult(0, Activity.RESULT_OK, result);
        assertFalse(menu.get().isFinishing());
    }

    // Job 12
    @Test
    public void hiddenButton_longClickOnBarsOpensMenu_screenKeptOnPerSetting() throws Exception {
        // By default the button is visible, the screen is kept on, and a long click on the bars is
        // not handled, so performLongClick returns false.
        MainActivity shown = launchMain();
        assertEquals(View.VISIBLE, shown.findViewById(R.id.main_activity__b).getVisibility());
        assertTrue(shown.findViewById(android.R.id.content).getKeepScreenOn());
        assertFalse(shown.findViewById(R.id.main_activity__visualizer).performLongClick());

        // The portrait values are read by the next launch, which runs in portrait.
        prefs().edit().putBoolean("preferences_button_hidden_PORTRAIT", true)
                .putBoolean("preferences_screen_always_on_PORTRAIT", false).commit();
        MainActivity hidden = launchMain();
        assertEquals(View.INVISIBLE, hidden.findViewById(R.id.main_activity__b).getVisibility());
        assertFalse(hidden.findViewById(android.R.id.content).getKeepScreenOn());
        // With the button hidden, a long click on the bars is handled and opens the menu through
        // the light frame.
        assertTrue(hidden.findViewById(R.id.main_activity__visualizer).performLongClick());
        assertEquals(MenuActivity.class.getName(), throughLightFrame(hidden).getComponent().getClassName());
    }

    // Rule: OkClickListener's range check (bounds inclusive, unparsable text refused, every bad side listed)
    @Test
    public void rangeCheck_boundsInclusive_eachBadSideListed() throws Exception {
        launchMain();
        MenuSettingsActivity menu = Robolectric.buildActivity(MenuSettingsActivity.class).setup().get();
        SettingItemView bands = (SettingItemView) menu.items.get(BAND_NUM_ROW);
        bands.performClick();
        EditText portrait = bands.findViewById(R.id.settings_item_integer_view__et_portrait);
        EditText landscape = bands.findViewById(R.id.settings_item_integer_view__et_landscape);
        portrait.performClick();
        landscape.performClick();

        // The empty portrait text cannot be parsed and 257 is above 256, so the toast lists both
        // lines, portrait first, joined by a newline.
        portrait.setText("");
        landscape.setText("257");
        bands.findViewById(R.id.settings_item_integer_view__b_ok).performClick();
        assertEquals(rangeLine(R.string.SettingsItemIntegerView__Portrait, 1, 128) + "\n"
                + rangeLine(R.string.SettingsItemIntegerView__Landscape, 1, 256), ShadowToast.getTextOfLatestToast());
        // The refused landscape text is emptied.
        assertEquals("", landscape.getText().toString());

        // 1 and 256 are the exact bounds and are accepted, so both ends are inclusive.
        portrait.setText("1");
        landscape.setText("256");
        bands.findViewById(R.id.settings_item_integer_view__b_ok).performClick();
        assertEquals(1, prefs().getInt("preferences_band_num_PORTRAIT", 0));
        assertEquals(256, prefs().getInt("preferences_band_num_LANDSCAPE", 0));
    }

    // Rule: ColorTextWatcher's parsing; a colour set before the picker has a surface is drawn once it has one
    @Test
    public void colourFields_decimalStripsNonDigits_emptyIsZero_hexKeptAndClamped() throws Exception {
        Intent intent = new Intent().putExtra("color_picker_initial_color", 0xFF102030);
        ActivityController<ColorPickerActivity> controller = Robolectric.buildActivity(ColorPickerActivity.class, intent).setup();
        ColorPickerActivity picker = controller.get();
        // set_color runs on another thread before any surface exists and must return within the
        // 10-second join; as a daemon the thread cannot keep the JVM alive if it hangs.
        Thread early = new Thread(() -> picker.picker.set_color(Color.RED));
        early.setDaemon(true);
        early.start();
        early.join(10000);
        assertFalse("set_color waits for no surface", early.isAlive());
        // Decimal fields keep only digits: "1a2" becomes 12, "ab" leaves no digits and counts as
        // 0, and empty counts as 0.
        picker.redField.setText("1a2");
        picker.greenField.setText("ab");
        picker.blueField.setText("");
        assertEquals("12 0 0", fields(picker));
        assertEquals(Color.rgb(12, 0, 0), picker.selectedColor);
        // Showing the surface draws one frame, so the colour set before it existed is drawn then.
        assertEquals(1, Host.showSurface(picker.picker, 400, 400).frames);

        picker.hexToggleView.performClick();
        // In hex, 12 is shown as C.
        assertEquals("C 0 0", fields(picker));
        // 1ff is 511 in hex and is clamped to 255, shown as FF.
        picker.blueField.setText("1ff");
        assertEquals("C 0 FF", fields(picker));
        assertEquals(Color.rgb(12, 0, 255), picker.selectedColor);
    }

    // Rule: Preference keeps one value per orientation, under "preferences_<id>_PORTRAIT/_LANDSCAPE"
    @Test
    public void preference_valueAndDefaultPerOrientation_underItsOwnKey() throws Exception {
        // Only portrait is stored, so landscape reads its default 64.
        prefs().edit().putInt("preferences_band_num_PORTRAIT", 10).commit();
        launchMain();
        IntListPreference bands = Settings.bandNum;
        assertEquals(10, bands.valueFor(Configuration.ORIENTATION_PORTRAIT));
        assertEquals(64, bands.valueFor(Configuration.ORIENTATION_LANDSCAPE));
        assertEquals(24, bands.defaultFor(Configuration.ORIENTATION_PORTRAIT));
        assertEquals(64, bands.defaultFor(Configuration.ORIENTATION_LANDSCAPE));

        // setValue writes only the landscape key and leaves portrait at 10.
        bands.setValue(100, Configuration.ORIENTATION_LANDSCAPE);
        assertEquals(100, prefs().getInt("preferences_band_num_LANDSCAPE", 0));
        assertEquals(10, prefs().getInt("preferences_band_num_PORTRAIT", 0));
        // currentValue follows the current configuration: 10 in portrait, 100 after the "+land"
        // qualifier switches it.
        assertEquals(10, bands.currentValue());
        RuntimeEnvironment.setQualifiers("+land");
        assertEquals(100, bands.currentValue());
    }

    private static MainActivity launchMain() throws Exception {
        // Host.launch(true) clears the registry and grants the microphone permission.
        MainActivity main = (MainActivity) Host.launch(true).get();
        // The loop consumes every intent main has started, so later next calls see only what the
        // test triggers.
        while (next(main) != null) { }   // the welcome screen, on the first launch
        return main;
    }

    /** The light frame main has just opened closes; returns the menu intent main starts then. */
    private static Intent throughLightFrame(MainActivity main) {
        // The light frame must be main's first started screen; reporting its result makes main
        // start the menu.
        Intent light = next(main);
        assertEquals(LightFrameActivity.class.getName(), light.getComponent().getClassName());
        shadowOf(main).receiveResult(light, Activity.RESULT_CANCELED, null);
        return next(main);
    }

    private static Intent next(Activity activity) {
        // Returns and removes the oldest intent not yet taken, or null when none is left.
        return shadowOf(activity).getNextStartedActivity();
    }

    private static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ru.dorvovio.dgvisualizer.PREFERENCES", 0);
    }

    private static String rangeLine(int side, int min, int max) {
        Context c = RuntimeEnvironment.getApplication();
        // Assembles the range line from its pieces in order, e.g. portrait 1..128 puts the
        // portrait name between Toast_0 and Toast_2 and 1 and 128 after Toast_2 and Toast_4.
        return c.getString(R.string.SettingsItemIntegerView__Toast_0) + c.getString(side)
                + c.getString(R.string.SettingsItemIntegerView__Toast_2) + min
                + c.getString(R.string.SettingsItemIntegerView__Toast_4) + max
                + c.getString(R.string.SettingsItemIntegerView__Toast_6);
    }

    private static List<String> texts(ViewGroup group) {
        List<String> texts = new ArrayList<>();
        // Each child is read as a TextView, in layout order.
        for (int i = 0; i < group.getChildCount(); i++) {
            texts.add(((TextView) group.getChildAt(i)).getText().toString());
        }
        return texts;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static String text(Activity activity, int id) {
        // Searching the decor view covers the whole window.
        return text(activity.getWindow().getDecorView(), id);
    }

    private static String fields(ColorPickerActivity picker) {
        // The three fields, joined by single spaces.
        return picker.redField.getText() + " " + picker.greenField.getText() + " " + picker.blueField.getText();
    }

    private static void drag(View view, float fromX, float fromY, float toX, float toY) {
        // A gesture of down, one move and up at 0, 10 and 20 ms; the single move jumps straight to
        // the end point, so the view sees only the start and the target.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, toX, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, toX, toY, 0));
    }
}
