package ru.dorvovio.dgvisualizer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.media.audiofx.Visualizer;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowVisualizer;

import settings.Settings;

/**
 * The host's part that Robolectric does not play: a launch from the manifest's launcher entry, a
 * system Visualizer that hears a tone, and a surface that draws on a bitmap.
 */
public final class Host {
    private Host() { }

    /** Starts the launcher activity as Android does, the microphone permission granted or not. */
    public static ActivityController<? extends Activity> launch(boolean grantMicrophone) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // A new process starts with an empty registry; the sandbox keeps statics between tests.
        Settings.registry.preferences.clear();
        Settings.registry.listeners.clear();
        if (grantMicrophone) {
            shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> type =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /**
     * Hands a surface view's callback a bitmap-backed holder of the given size, as Android would:
     * the view's own holder where {@link BitmapSurfaceView} gave it one.
     */
    public static BitmapHolder showSurface(SurfaceView view, int width, int height) {
        SurfaceHolder own = view.getHolder();
        BitmapHolder holder = own instanceof BitmapHolder ? (BitmapHolder) own : new BitmapHolder();
        holder.bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        ((SurfaceHolder.Callback) view).surfaceCreated(holder);
        ((SurfaceHolder.Callback) view).surfaceChanged(holder, 0, width, height);
        return holder;
    }

    /** Gives a SurfaceView's own holder a surface: a bitmap, once {@link #showSurface} sizes it. */
    @Implements(SurfaceView.class)
    public static final class BitmapSurfaceView extends ShadowSurfaceView {
        private final BitmapHolder holder = new BitmapHolder();

        @Implementation
        @Override
        protected SurfaceHolder getHolder() {
            return holder;
        }
    }

    /** A SurfaceHolder whose canvas draws on a bitmap. */
    public static final class BitmapHolder implements SurfaceHolder {
        /** The surface; null until it is shown, when lockCanvas gives no canvas, as on Android. */
        public volatile Bitmap bitmap;
        public volatile int frames;

        @Override public Canvas lockCanvas() { return bitmap == null ? null : new Canvas(bitmap); }
        @Override public Canvas lockCanvas(Rect dirty) { return lockCanvas(); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { frames++; }
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
        @Override public Surface getSurface() {
            Surface surface = new Surface();
            if (bitmap == null) surface.release();   // not valid until shown
            return surface;
        }
        @Override public boolean isCreating() { return false; }
        @Override public void addCallback(Callback callback) { }
        @Override public void removeCallback(Callback callback) { }
        @Override public void setType(int type) { }
        @Override public void setFixedSize(int width, int height) { }
        @Override public void setSizeFromLayout() { }
        @Override public void setFormat(int format) { }
        @Override public void setKeepScreenOn(boolean screenOn) { }
    }

    /**
     * The system Visualizer on the output mix, hearing a sine tone of {@link #toneHz} (0: silence)
     * at 44.1 kHz; its FFT bytes are computed from the tone's samples as the platform does.
     */
    @Implements(Visualizer.class)
    public static final class ToneVisualizer extends ShadowVisualizer {
        public static volatile double toneHz;
        public static volatile double toneAmplitude = 1.0;
        private static final int RATE = 44100;
        private static double cachedHz = -1;
        private static double cachedAmplitude;
        private static byte[] cachedFft;

        @Implementation
        protected static int[] getCaptureSizeRange() {
            return new int[] {128, 1024};
        }

        @Implementation
        @Override
        protected int native_getSamplingRate() {
            return RATE * 1000;
        }

        @Implementation
        @Override
        protected int native_getFft(byte[] fft) {
            System.arraycopy(fftOf(fft.length), 0, fft, 0, fft.length);
            return Visualizer.SUCCESS;
        }

        private static synchronized byte[] fftOf(int n) {
            if (cachedFft == null || cachedFft.length != n || cachedHz != toneHz || cachedAmplitude != toneAmplitude) {
                double[] samples = new double[n];
                for (int t = 0; t < n; t++) {
                    samples[t] = toneAmplitude * 127 * Math.sin(2 * Math.PI * toneHz * t / RATE);
                }
                byte[] out = new byte[n];
                // Real and imaginary parts of bins 1 .. n/2-1, scaled by 1/n as the platform does.
                for (int k = 1; k < n / 2; k++) {
                    double re = 0;
                    double im = 0;
                    for (int t = 0; t < n; t++) {
                        re += samples[t] * Math.cos(2 * Math.PI * k * t / n);
                        im -= samples[t] * Math.sin(2 * Math.PI * k * t / n);
                    }
                    out[2 * k] = (byte) Math.max(-128, Math.min(127, Math.round(re * 2 / n)));
                    out[2 * k + 1] = (byte) Math.max(-128, Math.min(127, Math.round(im * 2 / n)));
                }
                cachedFft = out;
                cachedHz = toneHz;
                cachedAmplitude = toneAmplitude;
            }
            return cachedFft;
        }
    }
}
