/*
 * Builds bandCount levels in [0, 1] from the FFT of audio session 0, the global output mix,
 * through Android's Visualizer. start() configures capture at the largest supported size and sets
 * logarithmic band edges over its bins. getSpectrum() fetches one FFT, and computeSpectrum()
 * reduces it to each band's peak bin, scaled as in AudioRecordSource.
 */
package audio2;

import android.media.audiofx.Visualizer;
import android.os.Build;

import static java.lang.Math.E;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;

public final class VisualizerSource implements AudioSource {
    public Visualizer visualizer;

    public byte[] fftBytes;

    public int captureSize;
    public int samplingRate;

    public final boolean linearScale;
    public final double refLevel;
    public final double scale;
    public final int bandCount;

    public double[] magnitudes;
    public int[] bandIndices;
    public int[] fftPower;

    @Override
    public boolean start() {
        // Returns true on failure; each of two tries releases any earlier Visualizer, and a failed
        // setting or an exception moves on to the next try. Capture is disabled first because the
        // size can only change while disabled.
        boolean error = true;

        for (int n = 0; n < 2; ++n) {
            release();

            try {
                visualizer = new Visualizer(0);

                if (Visualizer.SUCCESS != visualizer.setEnabled(false))
                    continue;
                int[] range = Visualizer.getCaptureSizeRange();
                if (Visualizer.SUCCESS != visualizer.setCaptureSize(range[1]))
                    continue;
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) &&
                    (Visualizer.SUCCESS != visualizer.setScalingMode(Visualizer.SCALING_MODE_NORMALIZED))
                )
                    continue;
                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) &&
                    (Visualizer.SUCCESS != visualizer.setMeasurementMode(Visualizer.MEASUREMENT_MODE_NONE))
                )
                    continue;
                if (Visualizer.SUCCESS != visualizer.setEnabled(true))
                    continue;

                captureSize = visualizer.getCaptureSize();
                // getSamplingRate() reports milliHertz, so this is Hz.
                samplingRate = visualizer.getSamplingRate() / 1000;

                error = false;
                break;
            } catch (Exception ignored) { }
        }

        if (error)
            return true;

        fftBytes = new byte[captureSize];

        magnitudes = new double[bandCount];
        // Holds bins 0 to captureSize / 2, but computeSpectrum fills only 1 to captureSize / 2 -
        // 1, so bin 0 stays 0.
        fftPower = new int[captureSize / 2 + 1];
        bandIndices = new int[bandCount];

        // Logarithmically spaced band edges, each at least one bin past the previous
        for (int i = 0, n = bandCount - 1, limit = captureSize / 2 - 1; i < n; ++i)
            bandIndices[i] = min(
                max(
                (int)(
                    pow(E, Math.log(samplingRate / 2.0) / bandCount * (i + 1))
                    * ((double) captureSize / samplingRate)
                ), bandIndices[max(i - 1, 0)] + 1), limit
            );
        // Bins are samplingRate / captureSize Hz apart, so edge i sits near
        // (samplingRate/2)^((i+1)/bandCount) Hz, and the last band ends at the top filled bin. At
        // capture size 1024 and 44100 Hz these match AudioRecordSource's edges.
        bandIndices[bandCount - 1] = captureSize / 2 - 1;

        return false;
    }

    @Override
    public void release() {
        if ((null == visualizer))
            return;
        visualizer.release();
        visualizer = null;
    }

    public VisualizerSource(
        boolean linearScale,
        double gain,
        int refLevel,
        int bandCount
    ) {
        this.linearScale = linearScale;
        this.refLevel = sqrt(refLevel) + E;

        // Each signed byte reaches at most 128 in magnitude, so 128√2 is the largest bin
        // magnitude, and it maps to gain.
        double fullScale = linearScale ? 128 * sqrt(2.0F) : Math.log((128 * sqrt(2.0F) + E) / (this.refLevel));
        this.scale = gain / fullScale;
        this.bandCount = bandCount;
    }

    @Override
    public double[] getSpectrum() {
        // A missing Visualizer, a failed getFft or an exception leads to a restart; null comes
        // back if the restart fails or the second pass still gets no FFT.
        for (int i = 0; i < 2; ++i) {
            try {
                if ((null != visualizer) &&
                    (Visualizer.SUCCESS == visualizer.getFft(fftBytes))
                )
                    return computeSpectrum(fftBytes);
            } catch (Exception ignored) { }
            if (start())
                break;
        }
        return null;
    }

    public double[] computeSpectrum(byte[] fft) {
        for (int i = 1, n = captureSize >> 1; i < n; ++i) {
            // Bytes 2i and 2i+1 are the signed real and imaginary parts of bin i; bytes 0 and 1,
            // the two real-only end bins, are skipped.
            int rfk = fft[2 * i], ifk = fft[2 * i + 1];
            fftPower[i] = ifk * ifk + rfk * rfk;
        }

        // The bin index carries over from one band to the next
        int j = 1;
        // j carries over between bands, and peak, an int here, resets after each band.
        for (int i = 0, peak = 0; i < bandCount; ++i, peak = 0) {
            for (int n = bandIndices[i]; j <= n; ++j)
                peak = max(peak, fftPower[j]);

            double mag = sqrt(peak);
            if (!linearScale)
                mag = max(Math.log((mag + E) / refLevel), 0.0);
            mag = mag * scale;

            magnitudes[i] = min(max(mag, 0.0), 1.0);
        }

        return magnitudes;
    }
}
