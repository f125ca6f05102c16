/*
 * Runs the main visualizer screen. It fills every static Settings preference, wires the on-screen
 * button, creates a VisualizerController and drives it from the activity lifecycle. Shared
 * Preference texts are set before any preference is built, and the controller exists before
 * onStart calls visualizer.start(). onStart and onStop pair the controller's start and stop with
 * the stopped flag, while onStart and onDestroy touch the billing client only when
 * isUnsupportedSdk() is false. onActivityResult chains the sub-screens, and updateAudioState
 * toggles the visualizer through visualizerEnabled.
 */
package ru.dorvovio.dgvisualizer;

import a.c_2;
import a.v;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import b.i_2;

import app.billing.BillingManager;

import common.BillingStateListener;
import common.PreferenceStore;
import common.EffectOption;

import settings.BooleanPreference;
import settings.IntListPreference;
import settings.IntPreference;
import settings.IntValue;
import settings.Preference;
import settings.Settings;

import app.ui.ButtonClickListener;
import app.ui.LongClickHandler;
import app.ui.ViewAttachable;

import app.visualizer.core.FrameThrottle;
import app.visualizer.core.VisualizerController;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutorService;

import ru.dorvovio.dgvisualizer.menu.MenuActivity;

/** main activity of the app.
 *  shows audio visualizer and settings menu. */
public class MainActivity extends Activity implements ViewAttachable {

	/**
	 * NONE is both the fallback for a missing stored app version and the code given to the
	 * visualizer's long-click handler. PERMISSION_REQUEST is the request code that
	 * onRequestPermissionsResult checks.
	 */
	private static final int NONE = 0;
	private static final int PERMISSION_REQUEST = 1;

	public BillingManager billingManager;
	/**
	 * Set true in onStop and false in onStart.
	 */
	public boolean stopped;
	/**
	 * Toggled by updateAudioState and forced true by showWelcomeIfNeeded, and by onResume when the
	 * button is hidden.
	 */
	public boolean visualizerEnabled;
	/**
	 * Created in onCreate, then started and stopped by onStart, onStop, onRequestPermissionsResult
	 * and updateAudioState.
	 */
	public VisualizerController visualizer;

	@Override
	public final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		billingManager = new BillingManager(MainActivity.this);

		// Upgrade app version if needed
		SharedPreferences settings = getSharedPreferences("ru.dorvovio.dgvisualizer.PREFERENCES", Context.MODE_PRIVATE);
		final int currentVersion = settings.getInt("preferences_app_ver", NONE);
		// A missing key reads as NONE (0), so on a first run 0 < 32 holds and 32 is stored. Once
		// 32 or more is stored, the block is skipped.
		if (32 > currentVersion) {
			SharedPreferences.Editor editor = settings.edit();
			editor.putInt("preferences_app_ver", 32); // persist the new version code
			editor.apply();
		}

		// Prepare settings
		final Context context = getApplicationContext();
		final BillingManager manager = billingManager;
		// loads the Settings class before the shared texts are set
		final PreferenceStore store = Settings.registry;
		// These static texts and references are shared by all Preference objects and are assigned
		// before any preference below is constructed. The context is the application context held
		// through a WeakReference, so the static field does not keep it alive.
		Preference.textValueFalse = context.getString(R.string.Setting__text_value_false);
		Preference.textValueTrue = context.getString(R.string.Setting__text_value_true);
		Preference.textInfoPurchasable = context.getString(R.string.Setting__text_info_purchasable);
		Preference.registryEntry = manager;
		Preference.contextRef = new WeakReference<>(context);
		Settings.amplitudeAveraging = new BooleanPreference(context.getString(R.string.Common__AmplitudeAveraging),
				context.getString(R.string.Common__AmplitudeAveraging_info), "amplitude_averaging",
				Boolean.TRUE, null);
		Settings.amplitudeLinear = new BooleanPreference(context.getString(R.string.Common__AmplitudeLinear),
				context.getString(R.string.Common__AmplitudeLinear_info), "amplitude_linear",
				Boolean.FALSE, null);
		// IntListPreference numbers come in pairs: two defaults, then four arrays. For
		// amplitudeScale both members of each pair are equal, while bandNum below uses 24 and 64
		// and the ranges {1, 128} and {1, 256}.
		Settings.amplitudeScale = new IntListPreference(context.getString(R.string.Common__AmplitudeScale),
				context.getString(R.string.Common__AmplitudeScale_info), "amplitude_scale", 100, 100,
				new Integer[]{90, 110}, new Integer[]{90, 110}, new Integer[]{10, 500}, new Integer[]{10, 500},
				context.getString(R.string.Common__AmplitudeScale_suffix));
		Settings.bandDelimiter = new IntListPreference(context.getString(R.string.Common__BandDelimiter),
				context.getString(R.string.Common__BandDelimiter_info), "band_delimiter", 1, 1,
				new Integer[]{0, 2}, new Integer[]{0, 2}, new Integer[]{0, 2},
				new Integer[]{0, 2}, context.getString(R.string.Common__BandDelimiter_suffix));
		Settings.bandNum = new IntListPreference(context.getString(R.string.Common__BandNum),
				context.getString(R.string.Common__BandNum_info), "band_num", 24, 64,
				new Integer[]{8, 16, 32}, new Integer[]{32, 48, 96}, new Integer[]{1, 128},
				new Integer[]{1, 256}, null);
		Settings.bandValueMax = new BooleanPreference(context.getString(R.string.Common__BandValueMax),
				context.getString(R.string.Common__BandValueMax_info), "band_value_max", Boolean.TRUE, null);
		Settings.bandValueMean = new BooleanPreference(context.getString(R.string.Common__BandValueMean),
				context.getString(R.string.Common__BandValueMean_info), "band_value_mean", Boolean.TRUE, null);
		// onResume reads this to hide the button.
		Settings.buttonHidden = new BooleanPreference(context.getString(R.string.Common__ButtonHidden),
				context.getString(R.string.Common__ButtonHidden_info), "button_hidden", Boolean.FALSE, null);
		// updateAudioState compares against this.
		Settings.buttonLongClickOpensMenu = new BooleanPreference(context.getString(R.string.Common__ButtonLongClickOpensMenu),
				context.getString(R.string.Common__ButtonLongClickOpensMenu_info),
				"button_long_click_opens_menu", Boolean.FALSE, null);
		Settings.frontSmoothing = new IntListPreference(context.getString(R.string.Common__FrontSmoothing),
				context.getString(R.string.Common__FrontSmoothing_info), "front_smoothing", 100, 100,
				new Integer[]{0, 50, 150}, new Integer[]{0, 50, 150}, new Integer[]{0, 300},
				new Integer[]{0, 300}, null);
		// inputMicrophone is the only preference here given an EffectOption array; all the others
		// pass null.
		Settings.inputMicrophone = new BooleanPreference(context.getString(R.string.Common__InputMicrophone),
				context.getString(R.string.Common__InputMicrophone_info), "input_microphone", Boolean.FALSE,
				new EffectOption[]{new EffectOption()});
		Settings.noiseReduction = new IntListPreference(context.getString(R.string.Common__NoiseReduction),
				context.getString(R.string.Common__NoiseReduction_info), "noise_reduction", 1, 1,
				new Integer[]{0, 2}, new Integer[]{0, 2}, new Integer[]{0, 2},
				new Integer[]{0, 2}, null);
		// onStart turns this off on devices without OpenGL ES 2.0.
		Settings.openglRenderer = new BooleanPreference(context.getString(R.string.Common__OpenGLRenderer),
				context.getString(R.string.Common__OpenGLRenderer_info), "opengl_renderer", Boolean.TRUE, null);
		Settings.screenAlwaysOn = new BooleanPreference(context.getString(R.string.Common__ScreenAlwayson),
				context.getString(R.string.Common__ScreenAlwayson_info), "screen_always_on", Boolean.TRUE, null);
		Settings.speedFall = new IntListPreference(context.getString(R.string.Common__SpeedFall),
				context.getString(R.string.Common__SpeedFall_info), "speed_fall", 150, 200,
				new Integer[]{0, 100, 200}, new Integer[]{0, 250, 300}, new Integer[]{0, 500},
				new Integer[]{0, 500}, context.getString(R.string.Common__SpeedFall_suffix));
		Settings.speedUpdate = new IntListPreference(context.getString(R.string.Common__SpeedUpdate),
				context.getString(R.string.Common__SpeedUpdate_info), "speed_update", 60, 60,
				new Integer[]{30, 40, 50}, new Integer[]{30, 40, 50}, new Integer[]{20, 240}, new Integer[]{20, 240},
				context.getString(R.string.Common__SpeedUpdate_suffix));
		Resources resources = context.getResources();
		Settings.colorEmpty = new IntPreference(context.getString(R.string.Common__ColorEmpty),
				context.getString(R.string.Common__ColorEmpty_info), "color_empty",
				new IntValue(Settings.getColorCompat(resources, R.color.grey)));
		Settings.colorFill = new IntPreference(context.getString(R.string.Common__ColorFill),
				context.getString(R.string.Common__ColorFill_info), "color_fill",
				new IntValue(Settings.getColorCompat(resources, R.color.main)));
		Settings.colorMax = new IntPreference(context.getString(R.string.Common__ColorMax),
				context.getString(R.string.Common__ColorMax_info), "color_max",
				new IntValue(Settings.getColorCompat(resources, R.color.main_V75)));
		Settings.colorMean = new IntPreference(context.getString(R.string.Common__ColorMean),
				context.getString(R.string.Common__ColorMean_info), "color_mean",
				new IntValue(Settings.getColorCompat(resources, R.color.main_V50)));
		Settings.colorSpace = new IntPreference(context.getString(R.string.Common__ColorSpace),
				context.getString(R.string.Common__ColorSpace_info), "color_space",
				new IntValue(Settings.getColorCompat(resources, R.color.black)));

		// Prepare visual elements
		Button button = (Button) findViewById(R.id.main_activity__b);
		button.setOnClickListener(new ButtonClickListener(this, 1));
		button.setOnLongClickListener(new LongClickHandler(this, 1));
		// bringToFront moves the button to the end of its parent's child list so it draws above
		// its siblings; onResume repeats this.
		button.bringToFront();

		// Create visualizer
		this.visualizer = new VisualizerController(MainActivity.this);

		// Request permission (on need)
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED) {
			// Reached only from API 23 onward when the grant is missing. Below API 23 the
			// permission comes with the install, so the else branch shows the welcome at once.
			requestPermissions(new String[]{Manifest.permission.RECORD_AUDIO}, PERMISSION_REQUEST);
		} else {
			showWelcomeIfNeeded();
		}
	} // end of onCreate()

	@Override
	public final void onDestroy() {
		final BillingManager manager = billingManager;
		// The same guard as in onStart, so the billing client is left alone whenever
		// isUnsupportedSdk() is true.
		if (!manager.isUnsupportedSdk()) {
			// end the billing connection
			final c_2 client = manager.billingClient;
			try {
				client.d.d();
				// connection.c and connection.b_3 are changed together inside a block synchronized
				// on connection.a.
				if (client.g != null) {
					final v connection = client.g;
					synchronized (connection.a) {
						connection.c = null;
						connection.b_3 = true;
					}
				}
				// Unbinding needs both g and f to be set. g is cleared afterwards, and f is
				// cleared below whether or not unbinding ran.
				if (client.g != null && client.f != null) {
					i_2.e("BillingClient", "Unbinding from service.");
					client.e.unbindService(client.g);
					client.g = null;
				}
				client.f = null;
				// shutdownNow interrupts running tasks and drops queued ones; nulling r keeps a
				// later pass from reaching the stopped executor.
				ExecutorService executor = client.r;
				if (executor != null) {
					executor.shutdownNow();
					client.r = null;
				}
			} catch (Exception e) {
				i_2.g("BillingClient", "There was an exception while ending connection!", e);
			} finally {
				// a_3 is set to 3 even when a step above throws and the exception goes to i_2.g.
				client.a_3 = 3;
			}
		}
		super.onDestroy();
	}

	@Override
	public final void onStart() {
		super.onStart();
		final BillingManager manager = billingManager;
		if (!manager.isUnsupportedSdk()) {
			// ownedSkus is emptied on each start. When billingClient.a() is false, a
			// BillingStateListener is handed to b; otherwise queryInAppPurchases runs directly.
			manager.ownedSkus.clear();
			if (!manager.billingClient.a()) {
				manager.billingClient.b(new BillingStateListener(manager));
			} else {
				manager.queryInAppPurchases();
			}
		}
		stopped = false;
		// Keep-screen-on is applied to the root content view from screenAlwaysOn on every start; a
		// null value would throw when unboxed.
		findViewById(android.R.id.content).setKeepScreenOn((Boolean)Settings.screenAlwaysOn.currentValue());
		// reqGlEsVersion holds the major version in its upper 16 bits, so 0x20000 means OpenGL ES
		// 2.0 and 0x10001 (1.1) falls below it.
		if ((Boolean)Settings.openglRenderer.currentValue() && ((ActivityManager)this.getSystemService(Context.ACTIVITY_SERVICE)).getDeviceConfigurationInfo().reqGlEsVersion < 0x20000) {
			// setValue takes an orientation, so the setting is switched off for portrait and for
			// landscape separately.
			Settings.openglRenderer.setValue(false, Configuration.ORIENTATION_PORTRAIT);
			Settings.openglRenderer.setValue(false, Configuration.ORIENTATION_LANDSCAPE);
			Toast.makeText(this, this.getString(R.string.MainActivity__toast_opengl_not_supported), Toast.LENGTH_LONG).show();
		}
		// Pairs with visualizer.stop() in onStop.
		visualizer.start();
	} // end of onStart()

	@Override
	public final void onResume() {
		super.onResume();
		// When the button is hidden, visualizerEnabled is forced true and long clicks on the
		// visualizer container go to a LongClickHandler with code NONE. When the button is shown,
		// that listener is removed by passing null.
		final boolean v = (Boolean)Settings.buttonHidden.currentValue();
		if (v) {
			visualizerEnabled = true;
		}
		final Button button = ((Button)findViewById(R.id.main_activity__b));
		button.setVisibility(v ? View.INVISIBLE : View.VISIBLE);
		button.bringToFront();
		findViewById(R.id.main_activity__visualizer).setOnLongClickListener(v ? new LongClickHandler(this, NONE) : null);
	}

	@Override
	public final void onPause() {
		// The button is hidden on pause, and onResume sets its visibility again from buttonHidden.
		findViewById(R.id.main_activity__b).setVisibility(View.INVISIBLE);
		super.onPause();
	}

	@Override
	public final void onStop() {
		stopped = true;
		visualizer.stop();
		super.onStop();
	}

	@Override
	public final void onRequestPermissionsResult(int permissionId, String[] permissions, int[] granted) {
		// Any other request code, an empty result array (as when the request is cancelled) or a
		// denial ends the activity with a toast. The length is checked first so that granted[0]
		// cannot go out of bounds.
		if (permissionId != PERMISSION_REQUEST || granted.length == 0 || granted[0] != PackageManager.PERMISSION_GRANTED) {
			Toast.makeText(this, this.getString(R.string.MainActivity__toast_exit_permission), Toast.LENGTH_LONG).show();
			finish();
		} else {
			showWelcomeIfNeeded();
			// visualizer.start() already ran in onStart before the grant arrived, and it is called
			// again here after the grant.
			visualizer.start();
		}
	}

	// Called when a started sub activity is closed
	@Override
	public final void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes form a cycle. Closing InfoActivity (1) opens LightFrameActivity (2), and
		// closing that opens MenuActivity (3). MenuActivity returning result 2 opens InfoActivity
		// with code 1 again; any other menu result ends the chain.
		switch (requestCode) {
		case 1:
			openLightFrame();
			break;
		case 2:
			startActivityForResult(new Intent(this, MenuActivity.class), 3);
			break;
		case 3:
			if (resultCode == 2) {
				startActivityForResult(new Intent(this, InfoActivity.class), 1);
			}
			break;
		default:
		}
	}

	/**
	 * visualizerEnabled is set true even when the welcome was already shown. On the first run
	 * preferences_welcome is absent and reads false, so InfoActivity opens and the flag is stored.
	 * InfoActivity is started without a request code, so closing it does not enter the
	 * onActivityResult chain.
	 */
	public final void showWelcomeIfNeeded() {
		visualizerEnabled = true;
		SharedPreferences settings = getSharedPreferences("ru.dorvovio.dgvisualizer.PREFERENCES", Context.MODE_PRIVATE);
		if (!settings.getBoolean("preferences_welcome", false)) {
			startActivity(new Intent(this, InfoActivity.class));
			SharedPreferences.Editor editor = settings.edit();
			editor.putBoolean("preferences_welcome", true); // persist the preference
			editor.apply();
		}
	}

	/**
	 * Request code 2, which onActivityResult turns into opening MenuActivity when the light frame
	 * closes.
	 */
	public final void openLightFrame() {
		startActivityForResult(new Intent(this, LightFrameActivity.class), 2);
	}

	/**
	 * Opens the light frame when longClick equals the long-click-opens-menu setting. Otherwise it
	 * flips visualizerEnabled and branches on the new value. For example, true becomes false and
	 * the throttle branch runs; the next call sets it true and restarts the visualizer.
	 */
	public final void updateAudioState(boolean longClick) {
		// For example, with buttonLongClickOpensMenu false, a short click (longClick false) opens
		// the light frame and a long click toggles audio. With the setting true, the roles swap.
		if (longClick == (Boolean)Settings.buttonLongClickOpensMenu.currentValue()) {
			openLightFrame();
		} else if (visualizerEnabled ^= true) {
			visualizer.stop();
			visualizer.start();
		} else {
			final FrameThrottle throttle = visualizer.throttle;
			// running and the source release change together under the shared throttle lock.
			synchronized (FrameThrottle.LOCK) {
				throttle.running = false;
				throttle.source.release();
			}
		}
	}

	/**
	 * Keeps at most one child in the visualizer container by removing the old views before adding
	 * the given one.
	 */
	@Override
	public void attach_visualizer_view(View visualizerView) {
		final ViewGroup viewport = (LinearLayout)findViewById(R.id.main_activity__visualizer);
		viewport.removeAllViews();
		viewport.addView(visualizerView);
	}

} // end of class
