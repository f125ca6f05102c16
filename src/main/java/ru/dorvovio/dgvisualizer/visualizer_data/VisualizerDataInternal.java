/*
 * Captures FFT data from the Android Visualizer attached to the global output mix (session 0),
 * groups FFT bins into band_num logarithmically spaced bands, and reports each band's peak
 * magnitude, optionally log-compressed. enable creates the Visualizer first, then sizes the
 * buffers and band borders from the capture size and sampling rate it reports. get_current_data
 * reads one FFT and reduces it through calculate_frequencies, re-enabling once if the read fails.
 * The boolean results of enable and visualizer_create are true on failure. The returned array is
 * the shared ret field, overwritten on every successful read.
 */
package ru.dorvovio.dgvisualizer.visualizer_data;

import android.media.audiofx.Visualizer;
import android.os.Build;

public class VisualizerDataInternal implements VisualizerDataInterface {
    private Visualizer visualizer;
    /**
     * Capture size in bytes, which is twice the number of FFT bins.
     */
    private int vis_cs;
    /**
     * Sampling rate in Hz, converted from the milliHertz that getSamplingRate reports.
     */
    private int vis_sr;
    /**
     * Inclusive upper FFT bin index of each band, in ascending order.
     */
    private int[] borders;
    private int[] freq_pow2;
    private double[] ret;
    private byte[] fft;
    private final int band_num;
    private final boolean amplitude_linear;
    private final double amplitude_offset;

    @Override
    public boolean enable() {
        // Buffers are sized only after visualizer_create has set vis_cs, so they always match the
        // current capture size.
        if (visualizer_create()) return true;
        fft = new byte[vis_cs];
        // Indexed by bin number; index 0 (DC) is never filled or read.
        freq_pow2 = new int[vis_cs / 2 + 1];
        ret = new double[band_num];
        calculate_borders();
        return false;
    }

    private boolean visualizer_create() {
        // Each attempt first releases any previous instance; a non-SUCCESS status or an exception
        // moves on to the next attempt.
        for (int i = 0; i < RETRY_ATTEMPTS; i++) {
            disable();
            try {
                visualizer = new Visualizer(0);
                if (visualizer.setEnabled(false) != Visualizer.SUCCESS) continue;
                // Index 1 of the range is the largest capture size the device supports.
                if (visualizer.setCaptureSize(Visualizer.getCaptureSizeRange()[1]) != Visualizer.SUCCESS) continue;
                if (Build.VERSION.SDK_INT >= 16) if (visualizer.setScalingMode(Visualizer.SCALING_MODE_NORMALIZED) != Visualizer.SUCCESS) continue;
                if (Build.VERSION.SDK_INT >= 19) if (visualizer.setMeasurementMode(Visualizer.MEASUREMENT_MODE_NONE) != Visualizer.SUCCESS) continue;
                if (visualizer.setEnabled(true) != Visualizer.SUCCESS) continue;
                vis_cs = visualizer.getCaptureSize();
                vis_sr = visualizer.getSamplingRate() / 1000;
                return false;
            } catch (Exception e) {
            }
        }
        return true;
    }

    /**
     * Example with vis_sr 44100, vis_cs 1024 and band_num 4: k is ln(22050/20)/6, about 1.17,
     * freq_kof is about 0.0232, and the raw borders come out as 4, 15 and 49, with the last band
     * fixed at bin 511. The exponent uses i + 2, so the first border sits two steps above 20 Hz.
     */
    private void calculate_borders() {
        borders = new int[band_num];
        double min_freq = 20.0;
        double max_freq = vis_sr / 2;
        double freq_ln1 = Math.log(min_freq);
        double max_ln1 = Math.log(max_freq);
        double ln1_diff = max_ln1 - freq_ln1;
        double k = ln1_diff / (double)(band_num + 2);
        int last_band = borders.length - 1;
        int max_freq_index = vis_cs / 2 - 1;
        double freq_kof = (double)vis_cs / (double)vis_sr;
        for (int i = 0; i < last_band; i++)
            borders[i] = (int)(freq_kof * Math.pow(Math.E, freq_ln1 + k * (double)(i + 2)));
        // The last band always reaches the highest bin that calculate_frequencies fills.
        borders[last_band] = max_freq_index;
        int total = 0;
        int prev = 0;
        for (int i = 0; i < last_band; i++) {
            borders[i] += total;
            // Keeps each band at least one bin wide. When a border is not above the previous one,
            // it is raised by one and every later border is shifted by the running total, so raw
            // borders {1, 1, 2} become {1, 2, 3}. prev keeps the value before clamping.
            if (borders[i] - prev <= 0) {
                total++;
                borders[i]++;
            }
            prev = borders[i];
            borders[i] = Math.min(borders[i], max_freq_index);
        }
    }

    @Override
    public void disable() {
        // Releases the instance and drops the reference, so repeated calls do nothing and enable
        // can create a fresh instance.
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
    }

    @Override
    public double[] get_current_data() {
        // On a failed or throwing read, the Visualizer is re-created and the read is tried again.
        // The loop stops early if re-creation fails, and the method returns null when no read
        // succeeds.
        for (int i = 0; i < RETRY_ATTEMPTS; i++) {
            try {
                if (visualizer != null && visualizer.getFft(fft) == Visualizer.SUCCESS) return calculate_frequencies(fft);
            } catch (Exception e) {
            }
            if (enable()) break;
        }
        return null;
    }

    private double[] calculate_frequencies(byte[] fft) {
        int half = vis_cs / 2;
        // getFft stores the real and imaginary parts of bin f at indexes 2f and 2f+1. Bytes 0 and
        // 1 hold the DC and Nyquist real parts and are skipped.
        for (int f = 1; f < half; f++) {
            int down = f * 2;
            byte r_v = fft[down];
            byte i_v = fft[down + 1];
            freq_pow2[f] = r_v * r_v + i_v * i_v;
        }
        double value;
        // p is not reset between bands, so band i covers bins from just after borders[i-1] up to
        // borders[i], and band 0 starts at bin 1.
        int p = 1;
        for (int i = 0; i < band_num; i++) {
            int r = 0;
            for (; p <= borders[i]; p++)
                r = Math.max(r, freq_pow2[p]);
            value = Math.sqrt(r);
            // Example with amplitude_count 100: the offset is e+10, about 12.72, so a magnitude of
            // 0 clips to 0 and 181 gives ln(183.7/12.72), about 2.67.
            if (!amplitude_linear) value = Math.max(Math.log((value + Math.E) / amplitude_offset), 0.0);
            ret[i] = value;
        }
        return ret;
    }

    public VisualizerDataInternal(boolean amplitude_linear, int amplitude_count, int band_num) {
        this.amplitude_linear = amplitude_linear;
        // Magnitudes below offset minus e map to 0 in logarithmic mode; a larger amplitude_count
        // raises that floor.
        this.amplitude_offset = Math.E + Math.sqrt(amplitude_count);
        this.band_num = band_num;
    }

    @Override
    public double get_max_amplitude() {
        // sqrt(2)*128, about 181.02, is the largest magnitude two signed bytes can give, since
        // (-128)^2 * 2 = 32768. In logarithmic mode it goes through the same formula as
        // calculate_frequencies.
        return amplitude_linear ? Math.sqrt(2) * 128.0 : Math.log((Math.sqrt(2) * 128.0 + Math.E) / amplitude_offset);
    }

    private static final int RETRY_ATTEMPTS = 2;
}
