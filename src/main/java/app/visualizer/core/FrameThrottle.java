package app.visualizer.core;

import app.ui.ViewAttachable;
import audio.FrameAverager;
import audio2.AudioRecordSource;
import audio2.AudioSource;
import audio2.VisualizerSource;
import settings.Settings;

public final class FrameThrottle {

    public final ViewAttachable host;
    public final AudioSource smoother;
    public boolean running = false;
    public Thread smoothThread;
    public final boolean historyEnabled;
    public FrameAverager history;

    // Syncs smoother & history

    public static final Object LOCK = new Object();

    /**
     * Uses AudioRecordSource when Settings.gainLandscape is true, otherwise VisualizerSource. Both
     * get the same four arguments.
     */
    public FrameThrottle(ViewAttachable host) {
        this.host = host;
        boolean preferPublicMode = (Boolean) Settings.showBarsPortrait.currentValue();
        // bandCountLandscape is scaled by 0.01, so a setting of 50 is passed as 0.5.
        smoother = (Boolean) Settings.gainLandscape.currentValue()
                ? new AudioRecordSource(preferPublicMode, (Integer) Settings.bandCountLandscape.currentValue() * 0.01, (Integer) Settings.gainPortrait.currentValue(), (Integer) Settings.micEnabledLandscape.currentValue())
                : new VisualizerSource(preferPublicMode, (Integer) Settings.bandCountLandscape.currentValue() * 0.01, (Integer) Settings.gainPortrait.currentValue(), (Integer) Settings.micEnabledLandscape.currentValue());

        historyEnabled = (Boolean) Settings.showBarsLandscape.currentValue();
        // history exists only when historyEnabled; otherwise it stays null. framePeriod is integer
        // division: a gravityPortrait of 60 gives 33, and 0 throws ArithmeticException.
        if (historyEnabled) {
            // Define a history of "expected frames".
            int framePeriod = 2000 / (Integer) Settings.gravityPortrait.currentValue();
            int bandCount = (Integer) Settings.micEnabledLandscape.currentValue();
            history = new FrameAverager(framePeriod, bandCount);
        }
    }
}
