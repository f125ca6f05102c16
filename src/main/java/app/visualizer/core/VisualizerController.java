/*
 * Keeps one FrameThrottle and one BarAnimator for a host. start builds the throttle before the
 * animator, so owner.throttle is already set when the animator starts workers. stop ends both
 * worker threads before it marks the throttle as not running and releases its audio source.
 */
package app.visualizer.core;

import app.ui.ViewAttachable;

public final class VisualizerController {

    public final ViewAttachable host;
    public FrameThrottle throttle;
    public BarAnimator animator;

    public VisualizerController(ViewAttachable host) {
        this.host = host;
    }

    public final void start() {
        throttle = new FrameThrottle(host);
        animator = new BarAnimator(host, this);
    }

    /* Close all, and interrupt possible workers */
    public final void stop() {
        if (animator.animThread != null && animator.animThread.isAlive()) {
            animator.animThread.interrupt();
            // join is retried until it returns normally, so an interrupt of the calling thread
            // cannot let stop continue before the worker has ended.
            while (true) {
                try {
                    animator.animThread.join();
                    break;
                } catch (Exception ex) {
                }
            }
        }

        if (throttle.historyEnabled && throttle.dataThread != null && throttle.dataThread.isAlive()) {
            throttle.dataThread.interrupt();
            while (true) {
                try {
                    throttle.dataThread.join();
                    break;
                } catch (Exception ex) {
                }
            }
        }

        // Cleared and released only after both workers have ended, so no worker reads the source
        // after release.
        throttle.running = false;
        throttle.source.release();
    }
}
