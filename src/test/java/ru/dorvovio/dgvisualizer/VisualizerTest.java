/*
 * Drives the bars through the real main activity, with a shadowed Visualizer producing a tone of
 * settable pitch and amplitude. Some tests let the bars run on their own and draw into W×H bitmaps
 * through Host.showSurface. They poll the animator's rectangle grid until a condition holds or
 * five seconds pass. Other tests build a fresh BarAnimator or FrameThrottle from the current
 * Settings and step it by hand on the test thread. Settings are written as portrait preferences
 * before launch, or set through Settings after launch; @Before resets the shared tone, and @After
 * stops any animator and clears the microphone source.
 */
package ru.dorvovio.dgvisualizer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ConfigurationInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.Button;

import app.ui.VisualizerSurfaceView;
import app.visualizer.core.BarAnimator;
import app.visualizer.core.FrameThrottle;
import app.visualizer.render.CanvasRenderer;
import app.visualizer.render.GlRenderer;
import audio.FrameAverager;
import audio2.AudioRecordSource;
import audio2.VisualizerSource;
import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import ru.dorvovio.dgvisualizer.menu.MenuActivity;
import settings.Settings;
import worker.WorkerTask;

/** The bars (jobs 3-7 of GAPS §7) and the rules under them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = Host.ToneVisualizer.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VisualizerTest {
    /**
     * Surface size handed to showSurface, and the orientation index given to Settings.setValue.
     */
    private static final int W = 480, H = 320, PORTRAIT = 1;
    /**
     * Pixel colours the tests expect from the default palette: SPACE between bars, EMPTY above a
     * bar, FILL in it, MAX for a peak and MEAN for a trail.
     */
    private static final int SPACE = 0xFF000000, EMPTY = 0xFF808080, FILL = 0xFF18F7F7, MAX = 0xFF12B9B9, MEAN = 0xFF0C7B7B;

    /**
     * Set by launch() and read by stopBars after each test.
     */
    private MainActivity main;

    /** A device that reports OpenGL ES 2.0. */
    @Implements(ActivityManager.class)
    public static class GlEs2ActivityManager extends ShadowActivityManager {
        @Implementation
        protected ConfigurationInfo getDeviceConfigurationInfo() {
            ConfigurationInfo info = new ConfigurationInfo();
            // GLES version encoding: major version in the high 16 bits, minor in the low. Without
            // this shadow the canvas renderer is chosen, as withoutGlEs2TheCanvasRendererTakesOver
            // checks.
            info.reqGlEsVersion = 0x20000;
            return info;
        }
    }

    @Before
    public void tone() {
        // Tests change these statics, so each test starts from a full-amplitude 440 Hz tone.
        Host.ToneVisualizer.toneHz = 440;
        Host.ToneVisualizer.toneAmplitude = 1.0;
    }

    @After
    public void stopBars() {
        // The animator exists only once the bars have started, so tests that never got that far
        // are left alone.
        if (main != null && main.visualizer.animator != null) {
            main.visualizer.stop();
        }
        // Removes the sine source that microphoneToneRaisesItsBand installs.
        ShadowAudioRecord.clearSource();
    }

    @Test
    public void toneRaisesItsBandAndLeavesPeakAndTrailWhenItStops() throws Exception {
        launch();
        Host.BitmapHolder holder = showBars();
        Bitmap screen = holder.bitmap;
        int k = toneBar();
        await("tone bar rises", () -> bars()[k].height() > H * 0.8);
        for (int i = 0; i < bars().length; i++) {
            // Bands within one of the tone's may pick up its leakage; every other bar must stay
            // under 45% of the height.
            assertTrue("bar " + i + " low", Math.abs(i - k) < 2 || bars()[i].height() < H * 0.45);
        }

        int frames = holder.frames;
        // Waits 60 more frames so the peak and mean window is filled with the tone before it
        // stops.
        await("a window (60 frames) of the tone", () -> holder.frames > frames + 60);
        // A tone of 0 Hz is silence to the shadowed Visualizer.
        Host.ToneVisualizer.toneHz = 0;
        await("tone bar falls", () -> bars()[k].height() < H * 0.7);
        // Stopping freezes the rectangles so the reads below see one frame.
        main.visualizer.stop();
        Rect bar = bars()[k];
        // Row 3 holds the peaks and row 4 the trails.
        Rect peak = grid()[3][k];
        Rect trail = grid()[4][k];
        assertTrue("peak holds the height the bar had", peak.top < H / 4 && peak.top < trail.top);
        // The trail hangs from the window's mean down to the bar's top edge.
        assertTrue("trail from the mean down to the bar", trail.top < trail.bottom && trail.bottom == bar.top);
        int x = bar.centerX();
        // Down the bar's centre column: empty at the top, the peak colour at the peak, the mean
        // colour on the trail's last row, fill at the bottom. One pixel left of the bar is the
        // gap.
        assertEquals(EMPTY, screen.getPixel(x, 0));
        assertEquals(MAX, screen.getPixel(x, peak.top));
        assertEquals(MEAN, screen.getPixel(x, trail.bottom - 1));
        assertEquals(FILL, screen.getPixel(x, H - 1));
        assertEquals(SPACE, screen.getPixel(bar.left - 1, H / 2));
    }

    @Test
    public void settingsShapeTheBars() throws Exception {
        // Every key becomes preferences_<id>_PORTRAIT; colours are distinct so each layer can be
        // told apart in the pixels.
        prefs("band_num", 8, "band_delimiter", 2, "band_value_max", false, "band_value_mean", false,
                "front_smoothing", 0, "speed_fall", 0, "speed_update", 20, "amplitude_averaging", false,
                "color_space", 0xFF00FF00, "color_empty", 0xFF0000FF, "color_fill", 0xFFFF0000,
                "color_max", 0xFFFFFF00, "color_mean", 0xFFFF00FF);
        launch();
        Host.BitmapHolder holder = showBars();
        int[] first = new int[8];
        // Records every bar's top on each poll; once any top is above H, first holds the tops from
        // that frame.
        await("a bar rises", () -> {
            for (int i = 0; i < 8; i++) first[i] = bars()[i].top;
            return Arrays.stream(first).min().getAsInt() < H;
        });
        Host.ToneVisualizer.toneHz = 0;
        int frames = holder.frames;
        long since = System.nanoTime();
        // At 20 frames a second, six frames span at least five 50 ms intervals, 250 ms, so 200 ms
        // is a lower bound with margin.
        await("six frames", () -> holder.frames >= frames + 6);
        assertTrue("20 frames a second", System.nanoTime() - since >= 200_000_000L);
        main.visualizer.stop();

        // No smoothing: a bar is at its height from its first frame; no fall: it stays in silence.
        for (int i = 0; i < 8; i++) {
            // Bars still at rest in the first frame are skipped; the others keep their first top
            // through silence.
            if (first[i] < H) {
                assertEquals("bar " + i, first[i], bars()[i].top);
            }
        }
        assertTrue(bars()[toneBar()].height() > H / 2);
        // With max and mean turned off, the peak and trail rows are never created.
        assertNull(grid()[3]);
        assertNull(grid()[4]);
        int[] pixels = new int[W * H];
        holder.bitmap.getPixels(pixels, 0, W, 0, 0, W, H);
        // Bottom row of bar 0: pixel index (H - 1) * W + x.
        assertEquals(0xFFFF0000, pixels[(H - 1) * W + bars()[0].centerX()]);
        for (int p : pixels) {
            assertTrue("no peaks or trails drawn", p != 0xFFFFFF00 && p != 0xFFFF00FF);
        }
        // Top row: a 2 px green gap, then 8 blue columns of (480 - 9 * 2) / 8 px, each followed by a gap.
        StringBuilder row = new StringBuilder();
        // Run-length encodes the top row. run starts at 1; on a colour change the letter and count
        // are appended and run is reset to 0, which the loop's run++ turns back into 1.
        for (int x = 0, run = 1; x < W; x++, run++) {
            if (x == W - 1 || pixels[x] != pixels[x + 1]) {
                row.append(pixels[x] == 0xFF00FF00 ? "g" : pixels[x] == 0xFF0000FF ? "b" : "?").append(run).append(' ');
                run = 0;
            }
        }
        // 480 - 9 * 2 = 462 px for 8 columns is 57.75 each: six columns of 58 and two of 57 give
        // 348 + 114 = 462.
        assertEquals("g2 b58 g2 b58 g2 b58 g2 b58 g2 b58 g2 b58 g2 b57 g2 b57 g2 ", row.toString());
    }

    @Test
    @Config(shadows = {Host.ToneVisualizer.class, GlEs2ActivityManager.class})
    public void openGlRendererDrawsTheBars() throws Exception {
        launch();
        // No toast, since the shadowed device reports ES 2.0.
        assertEquals(0, ShadowToast.shownToastCount());
        GlRenderer gl = (GlRenderer) barsView();
        // The GL callbacks are called by hand with a null GL10; a size of W×H makes toClipX and
        // toClipY map the same surface as the bars.
        gl.onSurfaceCreated(null, null);
        gl.onSurfaceChanged(null, W, H);
        gl.onDrawFrame(null);
        int k = toneBar();
        await("tone bar rises", () -> bars()[k].height() > H * 0.8);
        synchronized (gl) {
            // Vertices follow the layers: barCount + 1 voids, barCount backgrounds, then the bars.
            int at = (2 * bars().length + 1 + k) * 8;
            Rect bar = bars()[k];
            assertEquals(gl.toClipX(bar.left), gl.vertexBuffer.get(at), 1e-6);
            assertEquals(gl.toClipY(bar.top), gl.vertexBuffer.get(at + 1), 1e-6);
            assertEquals(-1f, gl.vertexBuffer.get(at + 3), 1e-6);
        }
        // Draws once more with the bars up.
        gl.onDrawFrame(null);
    }

    @Test
    public void withoutGlEs2TheCanvasRendererTakesOver() throws Exception {
        launch();
        assertEquals(main.getString(R.string.MainActivity__toast_opengl_not_supported), ShadowToast.getTextOfLatestToast());
        // The defaults passed are true, so false proves both orientations' renderer flags were
        // written off.
        assertFalse(preferences().getBoolean("preferences_opengl_renderer_PORTRAIT", true));
        assertFalse(preferences().getBoolean("preferences_opengl_renderer_LANDSCAPE", true));
        assertTrue(barsView() instanceof CanvasRenderer);
    }

    @Test
    public void microphoneToneRaisesItsBand() throws Exception {
        prefs("input_microphone", true);
        // The system Visualizer is silenced so only the microphone feeds the bars.
        Host.ToneVisualizer.toneHz = 0;
        // 23 * 44100 / 1024 ≈ 990.5 Hz, the centre of bin 23 when 1024 samples are taken at 44100
        // Hz.
        double hz = 23 * 44100 / 1024.0;
        // The phase lives in an array so each read continues the sine where the last ended; 16384
        // is half of the short range.
        double[] phase = {0};
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInShortArray(short[] samples, int offset, int size, boolean blocking) {
                for (int i = 0; i < size; i++) {
                    samples[offset + i] = (short) (16384 * Math.sin(phase[0]));
                    phase[0] += 2 * Math.PI * hz / 44100;
                }
                return size;
            }
        });
        // Unlocked once onStart has cleared the owned products, before the purchase check answers.
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks((Application.ActivityLifecycleCallbacks)
                Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] {Application.ActivityLifecycleCallbacks.class},
                        (proxy, method, args) -> {
                            // Only onActivityPostStarted acts; every other callback returns null,
                            // which is all a void method needs.
                            if (method.getName().equals("onActivityPostStarted")) {
                                ((MainActivity) args[0]).billingManager.applyOwnedSkus(List.of("input_microphone"));
                            }
                            return null;
                        }));
        launch();
        showBars();
        // The cast shows the microphone source was chosen over the Visualizer.
        AudioRecordSource mic = (AudioRecordSource) main.visualizer.throttle.source;
        int k = band(mic.bandEdges, 23);
        await("microphone bar rises", () -> bars()[k].height() > H / 2);
        for (int i = 0; i < bars().length; i++) {
            // The microphone's band must be strictly the highest of all bars.
            assertTrue("bar " + i, i == k || bars()[i].height() < bars()[k].height());
        }
        // Runs pending main-thread work, including the purchase check's answer; the activity still
        // running means input_microphone counted as owned.
        ShadowLooper.idleMainLooper();
        assertFalse("purchase check passed", main.isFinishing());
    }

    @Test
    public void clickPausesAndResumesWhenLongClickOpensTheMenu() throws Exception {
        // Bars that fall fast, so the rest comes one peak window (a second) after the pause.
        prefs("button_long_click_opens_menu", true, "front_smoothing", 0, "speed_fall", 500);
        launch();
        showBars();
        int k = toneBar();
        await("tone bar rises", () -> bars()[k].height() > H * 0.8);
        Button button = main.findViewById(R.id.main_activity__b);

        button.performLongClick();
        // With the preference on, a long click starts the light frame for a result.
        assertEquals(LightFrameActivity.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        button.performClick();
        // A plain click pauses: the source drops its Visualizer.
        assertNull("source released", ((VisualizerSource) main.visualizer.throttle.source).visualizer);
        // Kept because the assertions below read this animator after its thread ends.
        BarAnimator paused = main.visualizer.animator;
        await("bars come to rest", () -> !paused.animThread.isAlive());
        for (int i = 0; i < bars().length; i++) {
            assertEquals(0, bars()[i].height());
            // At rest a peak is a 4 px strip at the bottom and a trail has its top at H, so it is
            // empty.
            assertEquals(H - 4, paused.rectGrid[3][i].top);
            assertEquals(H, paused.rectGrid[4][i].top);
        }

        // A second click resumes, and the surface is bound again before the bars are awaited.
        button.performClick();
        showBars();
        await("bars rise again", () -> bars()[k].height() > H * 0.8);
    }

    @Test
    public void lightFrameRevealsThenOpensTheMenu() throws Exception {
        launch();
        // Without the long-click preference, a plain click starts the light frame.
        main.findViewById(R.id.main_activity__b).performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        Activity frame = Robolectric.buildActivity(LightFrameActivity.class, request).setup().get();
        // The frame's content view holds the surface as its first child.
        VisualizerSurfaceView view = (VisualizerSurfaceView) ((ViewGroup) frame.findViewById(android.R.id.content)).getChildAt(0);
        Host.BitmapHolder holder = Host.showSurface(view, 300, 200);
        // The frame finishes itself once its reveal is done, after more than 10 frames.
        await("reveal finishes the frame", frame::isFinishing);
        assertTrue(holder.frames > 10);
        Bitmap picture = holder.bitmap;
        // Points on the left, right, top and bottom edges are white; 149 and 150 check both sides
        // of the top's middle.
        for (int[] p : new int[][] {{0, 100}, {299, 100}, {149, 0}, {150, 0}, {150, 199}}) {
            assertEquals("frame at " + p[0] + "," + p[1], 0xFFFFFFFF, picture.getPixel(p[0], p[1]));
        }
        // The centre stays fully transparent.
        assertEquals(0, picture.getPixel(150, 100));

        ShadowActivity shadow = shadowOf(frame);
        // The frame's result code and intent are handed to main by hand.
        shadowOf(main).receiveResult(request, shadow.getResultCode(), shadow.getResultIntent());
        ShadowActivity.IntentForResult menu = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MenuActivity.class.getName(), menu.intent.getComponent().getClassName());
        // The menu is started with request code 3.
        assertEquals(3, menu.requestCode);
    }

    // The rules under the bars.

    @Test
    public void bandEdgesAreLogSpacedUpToTheTopBin() {
        // Band counts from 1 to 256, each checked on its own source.
        for (int count : new int[] {1, 8, 24, 64, 256}) {
            VisualizerSource source = new VisualizerSource(false, 1.0, 0, count);
            // start() returns false here and release() still runs; the edges are read afterwards,
            // so they do not rely on a running capture.
            assertFalse(source.start());
            source.release();
            int[] edges = source.bandIndices;
            // The last band always ends on the top bin, captureSize / 2 - 1.
            assertEquals(source.captureSize / 2 - 1, edges[count - 1]);
            for (int i = 0; i < count; i++) {
                // Edges strictly increase, and the first is above bin 0.
                assertTrue(count + " bands: edge " + i, edges[i] > (i == 0 ? 0 : edges[i - 1]));
                // 24 bands over 14.4 octaves: above the one-bin minimum, each edge is 22050^(1/24) = 1.52 x the last.
                double ratio = edges[i] / (double) edges[Math.max(i - 1, 0)];
                // Only bands 18 to 22 of the 24-band case have their ratio checked.
                assertTrue("ratio " + ratio, count != 24 || i < 18 || i > 22 || ratio > 1.45 && ratio < 1.6);
            }
        }
    }

    @Test
    public void barsEaseUpAndFallAtMostFallStepPerFrame() throws Exception {
        launch();
        BarAnimator eased = animator(1000); // smoothing 100: rise 1/2 of the gap, near fall 1/4; fall <= 1.5 / 60
        // From 0 towards 0.8 the bar rises half the gap to 0.4, then to 0.6. Towards 0 it falls
        // the full step, 0.6 - 0.025 = 0.575.
        assertEquals(0.4, frame(eased, 0.8), 1e-9);
        assertEquals(0.6, frame(eased, 0.8), 1e-9);
        assertEquals(0.575, frame(eased, 0.0), 1e-9);
        // With target 0.56 the gap is 0.015, under one fall step, so the bar falls a quarter of
        // it.
        assertEquals(0.575 - 0.015 / 4, frame(eased, 0.56), 1e-9);
        // A bar's top is (int) (height * (1 - current)), here with height 1000.
        assertEquals((int) (1000 * (1 - eased.current[0])), eased.rectGrid[2][0].top);

        Settings.frontSmoothing.setValue(0, PORTRAIT);
        BarAnimator direct = animator(1000);
        assertEquals(0.8, frame(direct, 0.8), 1e-9);
        // Without smoothing a rise is immediate, but a fall is still capped: 0.8 - 0.025 = 0.775.
        // A target of 0.78 sits above the bar, so it jumps there.
        assertEquals(0.775, frame(direct, 0.0), 1e-9);
        assertEquals(0.78, frame(direct, 0.78), 1e-9);
    }

    @Test
    public void peaksHoldTheWindowTopAndTrailsItsMean() throws Exception {
        launch();
        Settings.frontSmoothing.setValue(0, PORTRAIT);
        Settings.speedUpdate.setValue(4, PORTRAIT); // a window of 4 frames
        Settings.speedFall.setValue(500, PORTRAIT); // falls all the way in one frame
        BarAnimator a = animator(100);
        Rect peak = a.rectGrid[3][0], trail = a.rectGrid[4][0];
        frame(a, 0);
        // At rest the peak is a 4 px strip at the bottom (96 of 100) and the trail is empty at
        // 100.
        assertEquals("peak at rest from the first frame", 96, peak.top);
        assertEquals("trail at rest from the first frame", 100, trail.top);
        assertTrue(a.settled);
        frame(a, 0);
        frame(a, 0);
        // Bar top = 100 * (1 - 0.5) = 50; the peak strip spans 50 to 54, and a rising bar has no
        // trail.
        frame(a, 0.5); // into the window's last slot
        assertEquals(50, peak.top);
        assertEquals(54, peak.bottom);
        assertEquals("no trail above a rising bar", 50, trail.top);
        for (int i = 0; i < 3; i++) {
            frame(a, 0);
            assertEquals(50, peak.top);
            // Later frames drop the bar to 0, and the trail's top is the mean of the window's
            // tops: (100 * 3 + 50) / 4 = 87.
            assertEquals((3 * 100 + 50) / 4, trail.top);
            assertEquals(100, trail.bottom);
            // Row 1's rectangle ends where the trail begins.
            assertEquals(87, a.rectGrid[1][0].bottom);
        }
        // Once 0.5 has left the 4-frame window, the peak and trail are back at rest and the
        // animator is settled.
        frame(a, 0);
        assertEquals(96, peak.top);
        assertEquals(100, trail.top);
        assertTrue(a.settled);
    }

    @Test
    public void averagingWaitsForFramesAndUsesTheWholeRingOnceItWraps() throws Exception {
        launch();
        Settings.speedUpdate.setValue(1000, PORTRAIT); // a history of 2000 / 1000 = 2 frames
        // start() builds the throttle and its history from the current settings.
        main.visualizer.start();
        FrameThrottle throttle = main.visualizer.throttle;
        FrameAverager history = throttle.history;
        // Marks the throttle as running so the pushes below go through the data loop.
        throttle.running = true;
        double[] out = new double[24];
        // -1 marks whether averageInto wrote the slot.
        out[9] = -1;
        // true means there is nothing new, and out is left as it was.
        assertTrue("nothing pushed yet", history.averageInto(out));
        assertEquals(-1, out[9], 0);

        push(throttle, 0.25);
        assertFalse(history.ready);
        // With one frame in a ring that has not wrapped, the average is that frame alone.
        assertFalse(history.averageInto(out));
        assertEquals(toneBand(throttle, 0.25), out[9], 1e-12);
        // The same frame is not averaged twice.
        assertTrue("consumed", history.averageInto(out));

        push(throttle, 0.5);
        push(throttle, 1.0);
        assertTrue("wrapped", history.ready);
        // The fourth push overwrites the oldest slot, so the average covers only 1.0 and 0.125.
        push(throttle, 0.125);
        assertFalse(history.averageInto(out));
        assertEquals((toneBand(throttle, 1.0) + toneBand(throttle, 0.125)) / 2, out[9], 1e-12);
        throttle.running = false;
        throttle.source.release();
    }

    private void launch() throws Exception {
        main = (MainActivity) Host.launch(true).get();
    }

    private static SharedPreferences preferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("ru.dorvovio.dgvisualizer.PREFERENCES", 0);
    }

    /** Stores portrait values before launch: id, value, id, value... */
    private static void prefs(Object... pairs) {
        SharedPreferences.Editor editor = preferences().edit();
        for (int i = 0; i < pairs.length; i += 2) {
            String key = "preferences_" + pairs[i] + "_PORTRAIT";
            if (pairs[i + 1] instanceof Boolean b) editor.putBoolean(key, b);
            else editor.putInt(key, (Integer) pairs[i + 1]);
        }
        editor.commit();
    }

    private SurfaceView barsView() {
        return (SurfaceView) ((ViewGroup) main.findViewById(R.id.main_activity__visualizer)).getChildAt(0);
    }

    private Host.BitmapHolder showBars() {
        return Host.showSurface(barsView(), W, H);
    }

    private Rect[][] grid() {
        return main.visualizer.animator.rectGrid;
    }

    private Rect[] bars() {
        return grid()[2];
    }

    /** The bar of 440 Hz (bin 10 of 1024 at 44.1 kHz) on the system Visualizer. */
    private int toneBar() {
        return band(((VisualizerSource) main.visualizer.throttle.source).bandIndices, 10);
    }

    /** The band whose bins include the given one. */
    private static int band(int[] edges, int bin) {
        // Returns the first band whose upper edge is at least the bin; for edges ..., 8, 12, ...
        // bin 10 gives the band ending at 12. A bin above the last edge runs past the array.
        int i = 0;
        while (edges[i] < bin) i++;
        return i;
    }

    private static void await(String what, BooleanSupplier condition) throws InterruptedException {
        // Polls every 2 ms and fails with the message after five seconds.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out: " + what, System.currentTimeMillis() < end);
            Thread.sleep(2);
        }
    }

    /** A fresh animator from the current settings, laid out, with its targets set by hand. */
    private BarAnimator animator(int height) {
        // start() replaces the animator with one made from the current Settings.
        main.visualizer.start();
        BarAnimator a = main.visualizer.animator;
        a.layout(height, 400);
        // Stops the animator's own stepping so frames only advance through frame().
        a.animating = false;
        return a;
    }

    /** One frame of bar 0 towards the target; returns its height. */
    private static double frame(BarAnimator a, double target) {
        a.targets[0] = target;
        a.computeRects();
        return a.current[0];
    }

    /** One pass of the data loop: it waits for the lock, is interrupted there, pushes once, ends at its sleep. */
    private static void push(FrameThrottle throttle, double amplitude) throws InterruptedException {
        Host.ToneVisualizer.toneAmplitude = amplitude;
        Thread loop = new Thread(new WorkerTask(throttle));
        // Holding LOCK makes the new thread block in collect before it pushes anything.
        synchronized (FrameThrottle.LOCK) {
            loop.start();
            // Spins until the thread is BLOCKED with collect at the top of its stack.
            while (loop.getState() != Thread.State.BLOCKED || !"collect".equals(loop.getStackTrace()[0].getMethodName())) {
                Thread.sleep(1);
            }
            // The interrupt is set while the thread is blocked; once the lock is freed it pushes
            // once, and the pending interrupt ends its sleep.
            loop.interrupt();
        }
        loop.join();
    }

    /** The 440 Hz band's value for the tone at the given amplitude. */
    private static double toneBand(FrameThrottle throttle, double amplitude) {
        // Sets the amplitude as a side effect and reads spectrum index 9, the slot the averaging
        // test checks.
        Host.ToneVisualizer.toneAmplitude = amplitude;
        return throttle.source.getSpectrum()[9];
    }
}
