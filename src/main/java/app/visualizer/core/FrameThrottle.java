package app.visualizer.core;

import app.ui.ViewAttachable;
import audio.FrameAverager;
import audio2.AudioRecordSource;
import audio2.AudioSource;
import audio2.VisualizerSource;
import settings.Settings;

public final class FrameThrottle {

    public final ViewAttachable host;
    public final AudioSource source;
    public boolean running = false;
    public Thread dataThread;
    public final boolean historyEnabled;
    public FrameAverager history;

    // Syncs source & history

    public static final Object LOCK = new Object();

    /**
     * Uses AudioRecordSource when Settings.inputMicrophone is true, otherwise VisualizerSource. Both
     * get the same four arguments.
     */
    public FrameThrottle(ViewAttachable host) {
        this.host = host;
        boolean linearScale = (Boolean) Settings.amplitudeLinear.currentValue();
        // amplitudeScale is scaled by 0.01, so a setting of 50 is passed as 0.5.
        source = (Boolean) Settings.inputMicrophone.currentValue()
                ? new AudioRecordSource(linearScale, (Integer) Settings.amplitudeScale.currentValue() * 0.01, (Integer) Settings.noiseReduction.currentValue(), (Integer) Settings.bandNum.currentValue())
                : new VisualizerSource(linearScale, (Integer) Settings.amplitudeScale.currentValue() * 0.01, (Integer) Settings.noiseReduction.currentValue(), (Integer) Settings.bandNum.currentValue());

        historyEnabled = (Boolean) Settings.amplitudeAveraging.currentValue();
        // history exists only when historyEnabled; otherwise it stays null. framePeriod is integer
        // division: a speedUpdate of 60 gives 33, and 0 throws ArithmeticException.
        if (historyEnabled) {
            // Define a history of "expected frames".
            int framePeriod = 2000 / (Integer) Settings.speedUpdate.currentValue();
            int bandCount = (Integer) Settings.bandNum.currentValue();
            history = new FrameAverager(framePeriod, bandCount);
        }
    }
}
