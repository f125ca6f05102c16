package worker;

import app.visualizer.core.BarAnimator;
import app.visualizer.core.FrameThrottle;
import app.visualizer.render.FrameSource;
import audio.FrameAverager;
import ru.dorvovio.dgvisualizer.MainActivity;

import java.util.Arrays;

/**
 * Built with a FrameThrottle, it is the data loop that fills the throttle's history. Built with a
 * BarAnimator, it is the animation loop that draws the animator's view once per frame.
 */
public final class WorkerTask implements Runnable {
    public final FrameThrottle throttle;
    public final BarAnimator animator;

    public WorkerTask(FrameThrottle throttle) {
        this.throttle = throttle;
        this.animator = null;
    }

    public WorkerTask(BarAnimator animator) {
        this.throttle = null;
        this.animator = animator;
    }

    @Override
    public final void run() {
        if (animator != null) {
            animate();
        } else {
            collect();
        }
    }

    /* Pushes the latest spectrum into the history about every millisecond until interrupted. An
     * interrupt during sleep ends the loop too. It also ends once running is cleared, because the
     * source is released then and a read would start it again. */
    public final void collect() {
        while (!Thread.interrupted()) {
            synchronized (FrameThrottle.LOCK) {
                if (!throttle.running)
                    break;
                double[] spectrum = throttle.source.getSpectrum();
                if (spectrum != null) {
                    FrameAverager history = throttle.history;
                    System.arraycopy(spectrum, 0, history.frames[history.filledFrames], 0, history.columns);
                    // Set once the ring has been filled, after which all depth rows are valid.
                    if ((history.filledFrames = (history.filledFrames + 1) % history.depth) == 0) {
                        history.ready = true;
                    }
                }
            }
            try {
                Thread.sleep(1);
            } catch (InterruptedException e) {
                break;
            }
        }
    }

    /* Draws frames until stopped, padding each frame to frameDelayMs. */
    public final void animate() {
        FrameSource view = (FrameSource) animator.view;
        while (!isStopped()) {
            long finishTime = System.currentTimeMillis() + animator.frameDelayMs;
            // Sleeps only when advance returns false, i.e. a frame was drawn. Thread.sleep rejects
            // negative values, hence the Math.max.
            if (!view.advance()) {
                try {
                    Thread.sleep(Math.max(finishTime - System.currentTimeMillis(), 0));
                } catch (InterruptedException e) {
                    break;
                }
            }
        }
    }

    /* An interrupt or a stopped activity ends the loop at once. A paused one (visualizerEnabled
     * false) first lets the bars fall to rest. */
    public final boolean isStopped() {
        MainActivity activity = (MainActivity) animator.owner.host;
        if (Thread.interrupted() || activity.stopped) {
            return true;
        }
        if (!activity.visualizerEnabled) {
            if (animator.settled) {
                return true;
            }
            // Drain mode: the spectrum is no longer read and the targets are zeroed, so every bar
            // falls.
            if (animator.animating) {
                animator.animating = false;
                Arrays.fill(animator.targets, 0);
                // With zero fall and no smoothing the bars would never fall and settled would never
                // become true. Full scale is 1.0.
                if (animator.fallStep == 0) {
                    animator.fallStep = 1.0;
                }
            }
        }
        return false;
    }
}
