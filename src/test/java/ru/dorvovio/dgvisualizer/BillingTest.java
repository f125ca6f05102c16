/*
 * Robolectric tests of the paid microphone input: a locked "on" in the settings editor that starts
 * a purchase which fails, a stored "on" without the purchase that is reset at launch while the app
 * closes, an owned product that unlocks an open row, a purchase with a foreign signature that is
 * refused, and the release of only the owned product's waiting rows. Apps are started through
 * Host.launch, so the preference registry begins empty. Every controller a test opens is recorded
 * in started and torn down after it. Billing answers arrive off the main thread, so waitUntil
 * idles the main looper until a condition on toasts, finishing or the billing pool holds.
 */
package ru.dorvovio.dgvisualizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.TextView;

import app.billing.BillingManager;
import app.settings.BooleanSettingView;
import app.settings.SettingItemView;

import com.android.billingclient.api.Purchase;

import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import ru.dorvovio.dgvisualizer.menu.MenuSettingsActivity;
import settings.Settings;

/** Jobs 10 and 11 (purchase attempt, purchase check at start) and the billing rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class BillingTest {
    /**
     * The product id of the microphone input; a waiting row also holds it as the pending message
     * for its "true" value.
     */
    private static final String MIC = "input_microphone";
    /**
     * The stored microphone values per orientation; valueFor(1) reads the portrait one and
     * valueFor(2) the landscape one, Configuration's portrait and landscape constants.
     */
    private static final String PORTRAIT = "preferences_input_microphone_PORTRAIT";
    private static final String LANDSCAPE = "preferences_input_microphone_LANDSCAPE";
    private final Context app = RuntimeEnvironment.getApplication();
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void closeActivities() {
        // Reverse order closes the settings editor before the main activity beneath it.
        for (int i = started.size() - 1; i >= 0; i--) {
            started.get(i).pause().stop().destroy();
        }
    }

    // Job 10: the locked "on" starts a purchase, the stand-in refuses it, nothing is turned on.
    @Test
    public void purchaseAttemptEndsInFailedToastAndLeavesMicrophoneOff() throws Exception {
        // Waiting for the start-up purchases query first keeps its answer from arriving in the
        // middle of the click sequence below.
        launchSettled();
        View row = openMicrophoneRow();
        // Without the purchase, both orientation columns show "on" carrying a strikethrough span.
        assertTrue(struck(row, R.id.settings_item_boolean_view__tv_on_portrait));
        assertTrue(struck(row, R.id.settings_item_boolean_view__tv_on_landscape));

        row.findViewById(R.id.settings_item_boolean_view__tv_on_portrait).performClick();
        // The "starting" toast is shown at once by the click; the "failed" toast comes later from
        // the billing callback, hence the wait.
        assertEquals(app.getString(R.string.Billing__toast_purchase_starting), ShadowToast.getTextOfLatestToast());
        String failed = app.getString(R.string.Billing__toast_purchase_failed);
        waitUntil(() -> failed.equals(ShadowToast.getTextOfLatestToast()));

        assertEquals(false, Settings.inputMicrophone.valueFor(1));
        // OK is pressed and the looper idled so that the save has run; getBoolean's default false
        // lets an absent key count as off.
        row.findViewById(R.id.settings_item_boolean_view__b_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertFalse(prefs().getBoolean(PORTRAIT, false) || prefs().getBoolean(LANDSCAPE, false));
    }

    // Job 11: microphone stored on without the purchase -> reset, exit toast, the app closes.
    @Test
    public void storedMicrophoneWithoutPurchaseIsResetAndAppExits() throws Exception {
        // commit rather than apply, so both values are written before launch reads them.
        prefs().edit().putBoolean(PORTRAIT, true).putBoolean(LANDSCAPE, true).commit();
        Activity main = launch();
        // With no purchase found at start, the app resets the values, shows the exit toast and
        // finishes itself.
        waitUntil(main::isFinishing);

        assertEquals(app.getString(R.string.MainActivity__toast_exit_purchases), ShadowToast.getTextOfLatestToast());
        assertEquals(false, Settings.inputMicrophone.valueFor(1));
        assertEquals(false, Settings.inputMicrophone.valueFor(2));
        // getBoolean(key, true) returns true for an absent key, so this passes only if false was
        // written explicitly for both orientations.
        assertFalse(prefs().getBoolean(PORTRAIT, true) || prefs().getBoolean(LANDSCAPE, true));
    }

    // Once the product is owned, an open row's "on" is no longer struck through and OK saves it.
    @Test
    public void ownedMicrophoneUnlocksOpenRowAndOkSavesIt() throws Exception {
        BillingManager manager = launchSettled();
        View row = openMicrophoneRow();
        // Reports the product as owned while the editor is open; the open row must drop its
        // strikethrough at once.
        manager.applyOwnedSkus(List.of(MIC));
        assertFalse(struck(row, R.id.settings_item_boolean_view__tv_on_portrait));
        assertFalse(struck(row, R.id.settings_item_boolean_view__tv_on_landscape));

        row.findViewById(R.id.settings_item_boolean_view__tv_on_portrait).performClick();
        // The unlocked "on" selects the value instead of starting a purchase, so the latest toast
        // is not the "starting" text.
        assertNotEquals(app.getString(R.string.Billing__toast_purchase_starting), ShadowToast.getTextOfLatestToast());
        row.findViewById(R.id.settings_item_boolean_view__b_ok).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(true, Settings.inputMicrophone.valueFor(1));
        // The default false means only a written true passes.
        assertTrue(prefs().getBoolean(PORTRAIT, false));
    }

    // A purchase signed by anyone but the store's embedded key is refused.
    @Test
    public void forgedPurchaseIsRefused() throws Exception {
        // A manager on an activity that is only built, never created; handlePurchase is judged on
        // the purchase alone.
        BillingManager manager = bareManager();
        // A freshly generated RSA key pair signs the JSON with SHA1withRSA, so the signature is
        // well formed but cannot match the app's embedded public key.
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        Signature signer = Signature.getInstance("SHA1withRSA");
        signer.initSign(generator.generateKeyPair().getPrivate());
        String json = purchaseJson(0, true);
        signer.update(json.getBytes());
        String signature = Base64.getEncoder().encodeToString(signer.sign());

        // The refused purchase returns false and leaves ownedSkus untouched.
        assertFalse(manager.handlePurchase(new Purchase(json, signature)));
        assertTrue(manager.ownedSkus.isEmpty());
    }

    // Only the owned product's bindings are released; the emptied registry entry is dropped.
    @Test
    public void applyOwnedSkusReleasesOnlyThatProductsBindings() throws Exception {
        BillingManager manager = launchSettled();
        // Constructing the row registers it in the registry, waiting on MIC for its "true" value,
        // as the next two assertions show.
        BooleanSettingView row = new BooleanSettingView(started.get(0).get(), Settings.inputMicrophone);
        // A product the row does not wait for releases nothing.
        manager.applyOwnedSkus(List.of("another_product"));
        assertTrue(Settings.registry.listeners.containsKey(row));
        assertEquals(MIC, row.pendingMessages.get(Boolean.TRUE));

        manager.applyOwnedSkus(List.of(MIC));
        // Once its only binding is released, the row's entry is removed from the map rather than
        // kept empty, and its pending messages are cleared.
        assertTrue(Settings.registry.listeners.isEmpty());
        assertTrue(row.pendingMessages.isEmpty());
    }

    // closeIfSatisfied keeps an owned "on"; without the purchase it resets an "on" of the other
    // orientation (landscape, the device being portrait) without closing the app.
    @Test
    @Config(qualifiers = "port")
    public void closeIfSatisfiedResetsOnlyUnownedAndExitsOnlyForCurrentOrientation() throws Exception {
        // Runs in portrait (the "port" qualifier), so portrait is the current orientation and
        // landscape the other one.
        BillingManager manager = launchSettled();
        Activity main = started.get(0).get();
        Settings.inputMicrophone.setValue(true, 1);
        Settings.inputMicrophone.setValue(true, 2);
        manager.applyOwnedSkus(List.of(MIC));
        // With the product owned, both "on" values are kept and the app stays open.
        manager.closeIfSatisfied();
        assertFalse(main.isFinishing());
        assertEquals(true, Settings.inputMicrophone.valueFor(1));

        // Losing the purchase with portrait set to false leaves only the landscape "on" unowned:
        // it is reset and written false, but the app does not close, since the current
        // orientation's value is already off.
        manager.ownedSkus.clear();
        Settings.inputMicrophone.setValue(false, 1);
        manager.closeIfSatisfied();
        assertEquals(false, Settings.inputMicrophone.valueFor(2));
        assertFalse(prefs().getBoolean(LANDSCAPE, true));
        assertFalse(main.isFinishing());
    }

    /**
     * The signed text and the text handed to Purchase must be the same string, because the
     * signature covers its exact bytes; state and acknowledged are inserted verbatim.
     */
    private static String purchaseJson(int state, boolean acknowledged) {
        return "{\"orderId\":\"GPA.0\",\"packageName\":\"ru.dorvovio.dgvisualizer\",\"productId\":\"" + MIC
                + "\",\"purchaseTime\":1,\"purchaseState\":" + state
                + ",\"purchaseToken\":\"token\",\"acknowledged\":" + acknowledged + "}";
    }

    private BillingManager bareManager() {
        return new BillingManager(Robolectric.buildActivity(Activity.class).get());
    }

    private SharedPreferences prefs() {
        // The app's own preferences file, read and written directly by the tests.
        return app.getSharedPreferences("ru.dorvovio.dgvisualizer.PREFERENCES", Context.MODE_PRIVATE);
    }

    private Activity launch() throws Exception {
        // Grants RECORD_AUDIO and starts the launcher activity through setup, i.e. create, start
        // and resume.
        ActivityController<? extends Activity> controller = Host.launch(true);
        started.add(controller);
        return controller.get();
    }

    /** Launches the app and waits until its purchases query at start has answered. */
    private BillingManager launchSettled() throws Exception {
        BillingManager manager = ((MainActivity) launch()).billingManager;
        // The client's field is cast to ThreadPoolExecutor; assertNotNull fails early if it is
        // missing rather than inside the wait.
        ThreadPoolExecutor pool = (ThreadPoolExecutor) manager.billingClient.r;
        assertNotNull(pool);
        // Equal completed and total task counts mean no submitted task is still queued or running.
        waitUntil(() -> pool.getCompletedTaskCount() == pool.getTaskCount());
        return manager;
    }

    /** Opens the settings editor and taps the microphone-input row; returns its editor. */
    private View openMicrophoneRow() {
        // setup drives the editor to resumed, and the controller is recorded so the editor is
        // closed after the test.
        ActivityController<MenuSettingsActivity> menu = Robolectric.buildActivity(MenuSettingsActivity.class).setup();
        started.add(menu);
        for (Object item : menu.get().items) {
            SettingItemView view = (SettingItemView) item;
            // Identity comparison picks the row built for the microphone setting; clicking it
            // opens its editor, whose layout holds the on/off labels and OK.
            if (view.setting == Settings.inputMicrophone) {
                view.performClick();
                return view.layout;
            }
        }
        throw new AssertionError("no microphone row");
    }

    private static boolean struck(View row, int id) {
        CharSequence text = ((TextView) row.findViewById(id)).getText();
        // A plain String is not Spanned, so a label without any span counts as not struck.
        return text instanceof Spanned
                && ((Spanned) text).getSpans(0, text.length(), StrikethroughSpan.class).length > 0;
    }

    /** Idles the main looper until the billing stand-in's answer has arrived (bounded). */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        // nanoTime is monotonic, so the 10-second bound is not affected by clock changes.
        long end = System.nanoTime() + 10_000_000_000L;
        while (System.nanoTime() < end) {
            // Idling before the check runs callbacks posted from billing threads, which is where
            // toasts and finishing happen.
            ShadowLooper.idleMainLooper();
            if (done.getAsBoolean()) {
                // A second idle runs work posted by the callback that satisfied the condition,
                // before the caller asserts.
                ShadowLooper.idleMainLooper();
                return;
            }
            // The short sleep gives the billing threads time to answer between checks.
            Thread.sleep(2);
        }
        fail("timed out waiting for the billing stand-in");
    }
}
