package app.visualizer.core;

import android.content.Context;
import android.graphics.Rect;
import android.view.SurfaceView;
import app.ui.ViewAttachable;
import app.visualizer.render.CanvasRenderer;
import app.visualizer.render.GlRenderer;
import audio.FrameHistory;
import ru.dorvovio.dgvisualizer.MainActivity;
import settings.IntValue;
import settings.Settings;
import worker.WorkerTask;

import java.util.Arrays;

/**
 * rectGrid layers are, in order, voids, backgrounds, bars, peaks and trails. Peaks and trails are
 * null when disabled. Layer i is painted with getBarColors()[i].
 */
public final class BarAnimator {
    public final ViewAttachable host;
    public final SurfaceView view;
    public final VisualizerController owner;
    public final boolean showPeaks;
    public final boolean showTrail;

    public final int gap;
    public int height;
    public Rect[][] rectGrid;
    public Thread animThread;
    public final long frameDelayMs;
    public boolean settled = false;
    public boolean animating = true;

    public FrameHistory peakBuffer;

    public final double[] targets;
    public final double easeDivisor;
    public final double[] current;
    public final double easeRate;
    public final boolean useEase;
    public double fallStep; // maximum fall per frame
    public final int barCount;

    public BarAnimator(ViewAttachable host, VisualizerController owner) {
        this.host = host;
        this.owner = owner;

        view = (Boolean) Settings.openglRenderer.currentValue()
                ? new GlRenderer((Context) host, this) : new CanvasRenderer((Context) host, this);
        host.attach_visualizer_view(view);

        showPeaks = (Boolean) Settings.bandValueMax.currentValue();
        showTrail = (Boolean) Settings.bandValueMean.currentValue();

        // A smoothing of 0 turns easing off. Otherwise divisor = 100 + smoothing, so 50 gives
        // easeDivisor 3.0 and easeRate 1.5.
        int smoothing = (Integer) Settings.frontSmoothing.currentValue();
        useEase = smoothing != 0;
        double divisor = 100 + smoothing;
        easeDivisor = divisor / 50.0;
        easeRate = divisor / 100.0;
        barCount = (Integer) Settings.bandNum.currentValue();
        gap = (Integer) Settings.bandDelimiter.currentValue();
        int speedUpdate = (Integer) Settings.speedUpdate.currentValue();
        // 1000 / speedUpdate in integer math: 60 gives 16. A speedUpdate of 0 throws.
        frameDelayMs = (1000 / speedUpdate);

        targets = new double[barCount];
        current = new double[barCount];

        // peakBuffer stays null unless peaks or trails are shown. computeRects touches it only
        // under the same condition.
        if (showPeaks || showTrail) {
            peakBuffer = new FrameHistory(speedUpdate, barCount);
        }

        // This is a fraction of the height per frame. speedFall 50 with speedUpdate 60 gives
        // 0.5 / 60 ≈ 0.0083.
        fallStep = ((Integer) Settings.speedFall.currentValue() * 0.01) / (double) speedUpdate;
    }

    /* --------------------------------------- Animation thread wrapper --------------------------------------- */

    /* Starts the audio source and the worker threads. */
    public final void startWorkers() {
        // Until visualizerEnabled is set, nothing is started and running stays false.
        if (!((MainActivity) owner.host).visualizerEnabled) return;

        FrameThrottle throttle = owner.throttle;
        // The source is started and running is set before the threads exist, so the first
        // computeRects already sees running.
        throttle.source.start();
        throttle.running = true;

        if (throttle.historyEnabled) {
            throttle.dataThread = new Thread(new WorkerTask(throttle));
            throttle.dataThread.start();
        }

        BarAnimator animator = owner.animator;
        animator.animThread = new Thread(new WorkerTask(animator));
        animator.animThread.start();
    }

    public final void layout(int pHeight, int pWidth) {
        // Reset animation drawing geometry
        height = pHeight;
        int width = pWidth;
        // Gaps between the columns and at both edges
        Rect[] voids = new Rect[barCount + 1];

        // Each column is a background above and a bar below
        Rect[] backgrounds = new Rect[barCount];
        Rect[] bars = new Rect[barCount];

        Rect[] peaks;
        Rect[] trails;

        // The width minus barCount + 1 gaps is split over the bars. With width 1000, 10 bars and
        // gap 5: 945 is left, barDim is 94 and remainder is 5, so the first five bars get 95 px. A
        // barCount of 0 divides by zero.
        int barDim  = (width - (voids.length * gap)) / barCount;
        int remainder = (width - (voids.length * gap)) % barCount;

        for (int i = 0; i < barCount; i++) {
            // Draw a bar itself
            bars[i] = new Rect();
            // Each bar starts one gap after the right edge of the previous bar. With the remainder
            // handed out, the last bar ends at width - gap.
            bars[i].left = (i == 0) ? 0 : bars[i -1].right;
            bars[i].left += gap;
            bars[i].right = bars[i].left + barDim;

            if (remainder > 0) {
                bars[i].right += 1;
                remainder -= 1;
            }

            // top == bottom == height makes an empty bar until computeRects moves top.
            bars[i].top = height;
            bars[i].bottom = height;

            // Between bars there are voids
            voids[i] = new Rect();
            voids[i].left = bars[i].left - gap;
            voids[i].right = bars[i].left;
            voids[i].top = 0;
            voids[i].bottom = height;

            backgrounds[i] = new Rect();
            backgrounds[i].left    = bars[i].left;
            backgrounds[i].right   = bars[i].right;
            backgrounds[i].top     = 0;
            backgrounds[i].bottom  = height;
        }
        // Close the array with an edge gap
        voids[voids.length - 1] = new Rect();
        // The edge gap fills the space from the last bar's right edge (width - gap) to width.
        voids[voids.length - 1].left = width - gap;
        voids[voids.length - 1].right = width;
        voids[voids.length - 1].top = 0;
        voids[voids.length - 1].bottom = height;

        if (showPeaks) {
            peaks = new Rect[barCount];
            // Start with empty peaks
            for (int i = 0; i < barCount; i++) {
                // Only left and right are set here. top and bottom stay 0 until computeRects.
                peaks[i] = new Rect();
                peaks[i].left = bars[i].left;
                peaks[i].right = bars[i].right;
            }
        } else {
            peaks = null;
        }

        if (showTrail) {
            trails = new Rect[barCount];
            // Start with empty trails
            for (int i = 0; i < barCount; i++) {
                trails[i] = new Rect();
                trails[i].left = bars[i].left;
                trails[i].right = bars[i].right;
            }
        } else {
            trails = null;
        }

        // The peak and trail window starts at rest, as the bars do: every entry at the bottom.
        if (peakBuffer != null) {
            for (int[] entry : peakBuffer.history) Arrays.fill(entry, height);
            Arrays.fill(peakBuffer.sums, height * peakBuffer.depth);
        }

        rectGrid = new Rect[][] {
                voids,
                backgrounds,
                bars,
                peaks,
                trails,
        };
    }

    /**
     * The order must match the rectGrid layers: voids, backgrounds, bars, peaks, trails.
     */
    public final int[] getBarColors() {
        return new int[] {
                ((IntValue) Settings.colorSpace.currentValue()).value,
                ((IntValue) Settings.colorEmpty.currentValue()).value,
                ((IntValue) Settings.colorFill.currentValue()).value,
                ((IntValue) Settings.colorMax.currentValue()).value,
                ((IntValue) Settings.colorMean.currentValue()).value,
        };
    }

    /* --------------------------------------- Rect math --------------------------------------- */

    /* Pulls the latest spectrum into targets, eases the bar heights towards them
     * and updates the rects. settled stays true while every shape is at rest. */
    public final Rect[][] computeRects() {
        // When animating is false, targets keep their last values but easing still runs.
        if (animating) {
            // Move current demand (targets) into local buffer
            double[] targets = this.targets;
            FrameThrottle throttle = owner.throttle;
            boolean taken = false;
            synchronized (FrameThrottle.LOCK) {
                if (throttle.running) {
                    // averageInto returns false once it has averaged the pushed frames into the
                    // targets, which then stay; with nothing pushed yet the spectrum is taken
                    if (throttle.historyEnabled && !throttle.history.averageInto(targets)) {
                        taken = true;
                    } else {
                        // Take peaks as targets if any
                        double[] peaks = throttle.source.getSpectrum();
                        if (peaks != null) {
                            // Copies barCount values, so the spectrum must be at least that long.
                            // A null spectrum leads to zeroed targets.
                            System.arraycopy(peaks, 0, targets, 0, targets.length);
                            taken = true;
                        }
                    }
                }
            }
            // When not running or there is no spectrum, targets become 0 and the bars fall.
            if (!taken) {
                Arrays.fill(targets, 0);
            }
        }

        settled = true; // let's find out later if not
        Rect[] backgrounds = rectGrid[1];
        Rect[] bars = rectGrid[2];
        Rect[] peaks = rectGrid[3];
        Rect[] trails = rectGrid[4];

        for (int z = 0; z < barCount; z++) {
            // Fake vertical ease
            if (useEase) { // SWAY REGARDING EASE AND OPPOSITE INCOMING VALUE
                // A rising bar closes the gap divided by easeRate; with easeRate 1.5, current 0.2
                // and target 0.8 give 0.6. A far drop falls by fallStep. A near drop closes the
                // gap divided by easeDivisor.
                if (targets[z] >= current[z]) {
                    current[z] = current[z] + (targets[z] - current[z]) / easeRate;
                } else if (targets[z] < current[z] - fallStep) {
                    current[z] = current[z] - fallStep;
                } else {
                    current[z] = current[z] - (current[z] - targets[z]) / easeDivisor;
                }
            } else {
                // Without easing, bars jump straight up and fall at most fallStep per frame.
                current[z] = Math.max(targets[z], current[z] - fallStep);
            }

            // There yet? current height inverted in frame
            int y = (int) (height * (1 - current[z]));
            if (y != height)
            settled = false; // nope

            backgrounds[z].bottom = y;
            bars[z].top = y;
            // Calculate peaks and trails
            if (showTrail || showPeaks) {
                // The oldest entry at index is replaced, so sums / depth is the mean of the last
                // depth values of y.
                peakBuffer.sums[z] += y - peakBuffer.history[peakBuffer.index][z]; // running sum of the last depth heights
                peakBuffer.history[peakBuffer.index][z] = y;
                if (showTrail) {
                    // A smaller y is higher, so the trail reaches up to the higher of the current
                    // top and the average.
                    trails[z].top = Math.min(y, peakBuffer.sums[z] / peakBuffer.depth);
                    trails[z].bottom = y;
                    backgrounds[z].bottom = Math.min(y, peakBuffer.sums[z] / peakBuffer.depth);
                    if (peakBuffer.sums[z] / peakBuffer.depth != height)
                        settled = false; // nope
                }
                if (showPeaks) {
                    // The smallest y in the window is the highest recent top. The peak is a 4 px
                    // strip, kept no lower than height - 4.
                    int min = peakBuffer.history[0][z];
                    for (int u = 1; u < peakBuffer.depth; u++)
                        min = Math.min(min, peakBuffer.history[u][z]);

                    peaks[z].top = Math.min(min, height - 4);
                    peaks[z].bottom = peaks[z].top + 4;
                    if (peaks[z].top != height - 4) // nope
                        settled = false;
                }
            }
        }
        // Advanced once per frame, after all bars, as a ring index.
        if (showTrail || showPeaks)
            peakBuffer.index = (peakBuffer.index + 1) % (peakBuffer.depth);

        return rectGrid;
    }
}
