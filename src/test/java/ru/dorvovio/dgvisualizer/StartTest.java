/*
 * Checks the start flow and the about screen against the real activities. The first test launches
 * three times in order: a refused microphone request closes the activity with a toast, a granted
 * one starts the info screen, and a later launch starts nothing. The second test reads the info
 * text and its single link, closes the screen, then walks from the button through the light frame
 * and the menu back to the info screen. Started intents are queued by Robolectric and taken off in
 * order, so each read consumes one.
 */
package ru.dorvovio.dgvisualizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import ru.dorvovio.dgvisualizer.menu.MenuActivity;

/** Jobs 1 (start: microphone permission, welcome once) and 2 (the about screen). */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void microphoneRefusedClosesWithToast_grantedShowsWelcomeOnce() throws Exception {
        Activity refused = Host.launch(false).get();
        // launch(false) leaves a pending permission request; its code and names are fed back by
        // hand to play the system's answer.
        ShadowActivity.PermissionsRequest request = shadowOf(refused).getLastRequestedPermission();
        assertEquals(Manifest.permission.RECORD_AUDIO, request.requestedPermissions[0]);
        refused.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        assertEquals(refused.getString(R.string.MainActivity__toast_exit_permission), ShadowToast.getTextOfLatestToast());
        assertTrue(refused.isFinishing());
        // Refusal starts no screen past the permission dialog.
        assertNull(nextScreen(refused));

        Activity granted = Host.launch(false).get();
        request = shadowOf(granted).getLastRequestedPermission();
        // The grant is recorded before the result arrives, so a permission check made while
        // handling it sees the microphone as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        granted.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertFalse(granted.isFinishing());
        assertEquals(InfoActivity.class.getName(), nextScreen(granted));

        Activity again = Host.launch(true).get();
        // The welcome started by the granted launch is not started again on the next launch.
        assertNull(nextScreen(again));
    }

    /** The next screen started, past the system's permission dialog (an intent without component). */
    private static String nextScreen(Activity activity) {
        // Takes queued intents until one names a component, dropping the permission dialog's. The
        // queue is consumed, and null means it ran empty.
        Intent next;
        do {
            next = shadowOf(activity).getNextStartedActivity();
        } while (next != null && next.getComponent() == null);
        return next == null ? null : next.getComponent().getClassName();
    }

    @Test
    public void aboutScreenShowsTextLinkAndCloses_andOpensFromMenu() throws Exception {
        Activity main = Host.launch(true).get();
        // The first intent the main screen queues is used as the info screen's starting intent.
        Intent welcome = shadowOf(main).getNextStartedActivity();
        Activity info = Robolectric.buildActivity(InfoActivity.class, welcome).setup().get();
        TextView text = info.findViewById(R.id.info_activity__tv);
        String shown = text.getText().toString();
        // The text is built from several string resources joined in order, with the version name
        // after one of them.
        assertTrue(shown.startsWith(info.getString(R.string.InfoActivity__tv_0_0) + "\n"
                + info.getString(R.string.InfoActivity__tv_0_1a)));
        assertTrue(shown.contains(info.getString(R.string.InfoActivity__tv_0_1b) + BuildConfig.VERSION_NAME));
        assertTrue(shown.contains(info.getString(R.string.InfoActivity__tv_1_3)));
        assertTrue(shown.endsWith(info.getString(R.string.InfoActivity__tv_0_8)));

        Spanned spanned = (Spanned) text.getText();
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        // Exactly one clickable span, and it covers exactly the link text.
        assertEquals(1, links.length);
        assertEquals(info.getString(R.string.InfoActivity__tv_0_5b),
                shown.substring(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])));
        // Clicking the span starts a view intent for the link's URL resource.
        links[0].onClick(text);
        Intent view = shadowOf(info).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(info.getString(R.string.InfoActivity__tv_0_5b_url)), view.getData());

        // The close button finishes the info screen.
        info.findViewById(R.id.info_activity__b).performClick();
        assertTrue(info.isFinishing());

        // Menu button -> light frame -> menu -> "info": the menu closes with result 2, info opens.
        main.findViewById(R.id.main_activity__b).performClick();
        Intent light = shadowOf(main).getNextStartedActivity();
        // The light frame is answered as cancelled, yet the menu is still started next.
        shadowOf(main).receiveResult(light, Activity.RESULT_CANCELED, null);
        Intent menuIntent = shadowOf(main).getNextStartedActivity();
        Activity menu = Robolectric.buildActivity(MenuActivity.class, menuIntent).setup().get();
        menu.findViewById(R.id.menu_activity__tv_info).performClick();
        assertTrue(menu.isFinishing());
        // The info entry closes the menu with result code 2.
        assertEquals(2, shadowOf(menu).getResultCode());
        // Robolectric does not pass results back by itself, so code 2 is delivered to main by
        // hand, which then starts the info screen.
        shadowOf(main).receiveResult(menuIntent, 2, null);
        assertEquals(InfoActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }
}
