/*
 * Turns microphone audio, 16-bit mono PCM at 44100 Hz, into bandCount levels in [0, 1]. start()
 * opens the AudioRecord and builds the buffers and the logarithmic band edges. Each getSpectrum()
 * call reads the samples that arrived since the previous call into a 1024-sample ring buffer. It
 * then runs an in-place 1024-point FFT on that buffer and takes each band's peak bin, starting or
 * restarting the recorder itself when needed.
 */
package audio2;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import audio.FftTables;
import audio.SampleBuffer;

import static java.lang.Math.E;
import static java.lang.Math.max;
import static java.lang.Math.min;
import static java.lang.Math.pow;
import static java.lang.Math.sqrt;
import static java.lang.System.currentTimeMillis;

public final class AudioRecordSource implements AudioSource {
    public AudioRecord recorder;

    public SampleBuffer sampleBuffer;
    public FftTables fft;
    public double[] power;
    public double[] realPart;
    public double[] imagPart;
    public short[] samples;
    public double[] bands;

    public int[] bandEdges;
    public final boolean linearScale;
    public final double refLevel;
    public final double scale;
    public final int bandCount;

    public long lastReadTime = 0L;

    @Override
    public boolean start() {
        // Returns true on failure and false once recording runs; it tries twice, releasing any
        // earlier recorder first, and an exception just moves on to the next try.
        boolean error = true;

        for (int n = 0; n < 2; ++n) {
            release();

            try {
                int minSize = AudioRecord.getMinBufferSize(
                    44100, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT
                );

                if ((AudioRecord.ERROR == minSize) || (AudioRecord.ERROR_BAD_VALUE == minSize))
                    continue;

                recorder = new AudioRecord(
                    MediaRecorder.AudioSource.MIC, 44100, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, minSize
                );

                if (AudioRecord.STATE_INITIALIZED != recorder.getState())
                    continue;
                recorder.startRecording();

                error = false;
                break;
            } catch (Exception ignored) {

            }
        }

        if (error)
            return true;

        realPart = new double[1024];
        imagPart = new double[1024];
        power = new double[512];
        bands = new double[bandCount];

        samples = new short[1024];
        sampleBuffer = new SampleBuffer();
        fft = new FftTables();
        bandEdges = new int[bandCount];

        // Logarithmically spaced band edges, each at least one bin past the previous
        for (int i = 0, n = bandCount - 1, limit = 511;
             i < n;
             ++i
        ) {
            // Edge i is bin floor(22050^((i+1)/bandCount) × 1024/44100), kept above the previous
            // edge and at most 511. With bandCount 10, edge 0 is about 2.7 Hz, which gives bin 0
            // and is raised to 1; edge 1 is about 7.4 Hz, which gives bin 0 and is raised to 2, so
            // low bands get one bin each.
            bandEdges[i] = min(
                max(
                (int)(
                    pow(E, Math.log(22050.0) / bandCount * (i + 1))
                    * (1024.0 / 44100)
                ), bandEdges[max(i - 1, 0)] + 1), limit
            );
        }

        // Forced to 511, the top bin in power[]; bandCount must be at least 1 or this index is out
        // of range.
        bandEdges[bandCount - 1] = 511;

        return false;
    }

    @Override
    public void release() {
        if ((null == recorder))
            return;

        recorder.release();
        recorder = null;
    }

    public AudioRecordSource(
        boolean linearScale,
        double gain,
        int refLevel,
        int bandCount
    ) {
        this.linearScale = linearScale;
        // Stored as sqrt(refLevel) + e, so log mode gives ln((mag + e) / this.refLevel) = 0
        // exactly at mag = sqrt(refLevel), and anything below that is floored to 0.
        this.refLevel = sqrt(refLevel) + E;

        // fullScale is what a bin magnitude of 512 yields (half the FFT size, which a full-scale
        // sine reaches), so that magnitude maps to gain. With refLevel 100 in log mode,
        // this.refLevel is about 12.72 and fullScale = ln(514.72 / 12.72), about 3.70.
        double fullScale = linearScale ? 512.0
                                 : Math.log((512.0 + E) / (this.refLevel));
        this.scale = gain / fullScale;
        this.bandCount = bandCount;
    }

    @Override
    public double[] getSpectrum() {
        // At most two passes: a missing recorder or a failed read calls start(); if that fails the
        // loop ends with null, otherwise the next pass reads again.
        for (int i = 0; i < 2; ++i) {
            if ((null == recorder))
                if (start())
                    break;
                else
                    continue;

            // At 44100 Hz about 44 samples arrive per millisecond, so 10 ms gives 440; the clamp
            // to 128..1024 also bounds the first call, when lastReadTime is still 0.
            int sampleCount = max(min((int)(currentTimeMillis() - lastReadTime) * 44, 1024), 128);

            int bufEnd = recorder.read(samples, 0, sampleCount);

            lastReadTime = currentTimeMillis();

            if (bufEnd < 0)
                if (start())
                    break;
                else
                    continue;

            // Append the new samples to the ring buffer, scaled from 16-bit PCM to [-1, 1)
            if (sampleBuffer.position + bufEnd >= 1024)
                sampleBuffer.filled = true;
            // filled marks that the buffer has wrapped, so every slot holds a real sample;
            // position always ends on the oldest sample.
            for (int k = 0; k < bufEnd; ++k) {
                sampleBuffer.buffer[sampleBuffer.position] = samples[k] * 3.0517578125e-05;
                sampleBuffer.position = (sampleBuffer.position + 1) % 1024;
            }

            if (!sampleBuffer.filled) {
                java.util.Arrays.fill(bands, 0.0);
                return bands;
            }

            double real;

            // The samples go into imagPart with realPart zeroed; output magnitudes match those of
            // real input, since multiplying the input by i only rotates every output.
            java.util.Arrays.fill(realPart, 0, 1024, 0.0);

            // Unroll the ring buffer, oldest sample first
            int tail = 1024 - sampleBuffer.position;
            System.arraycopy(sampleBuffer.buffer, sampleBuffer.position, imagPart, 0, tail);
            System.arraycopy(sampleBuffer.buffer, 0, imagPart, tail, sampleBuffer.position);

            // In-place radix-2 FFT, decimation in frequency
            int span = fft.size;
            // Each stage halves span; butterflies pair elements half a span apart, keep the sum in
            // place and rotate the difference. fft.size must not exceed the arrays' 1024.
            for (int stage = 1; stage <= fft.logSize; ++stage) {
                double stepSin = fft.sinTable[fft.logSize - stage];
                double stepCos = fft.cosTable[fft.logSize - stage];
                int half = span >> 1;
                double twiddleCos = 1.0;
                double twiddleSin = 0.0;
                for (int k = 0; k < half; ++k) {
                    for (int p = k; p < fft.size; p += span) {
                        int q = p + half;
                        double sumImag = imagPart[p] + imagPart[q];
                        double sumReal = realPart[p] + realPart[q];
                        double diffImag = imagPart[p] - imagPart[q];
                        double diffReal = realPart[p] - realPart[q];
                        imagPart[q] = diffImag * twiddleCos - diffReal * twiddleSin;
                        realPart[q] = diffImag * twiddleSin + diffReal * twiddleCos;
                        imagPart[p] = sumImag;
                        realPart[p] = sumReal;
                    }
                    double nextCos = twiddleCos * stepCos - twiddleSin * stepSin;
                    twiddleSin = twiddleCos * stepSin + twiddleSin * stepCos;
                    twiddleCos = nextCos;
                }
                span = half;
            }

            // Bit-reversal reordering of the FFT output
            for (int idx = 1, rev = 1, n = fft.size - 1; idx < n; ++idx) {
                // idx and rev are 1-based, and swapping only when idx < rev exchanges each pair
                // once. rev - 1 is then incremented in reversed bit order, clearing set bits from
                // the top and setting the first clear one.
                if (idx < rev) {
                    double tmp = imagPart[rev - 1];
                    imagPart[rev - 1] = imagPart[idx - 1];
                    imagPart[idx - 1] = tmp;
                    tmp = realPart[rev - 1];
                    realPart[rev - 1] = realPart[idx - 1];
                    realPart[idx - 1] = tmp;
                }
                int bit = fft.size >> 1;
                for (; bit < rev; rev -= bit, bit >>= 1) { }
                rev += bit;
            }

            // Bin 0, the constant offset, is skipped so power[0] stays 0; bins above 511 only
            // mirror the lower magnitudes.
            for (int idx = 1, n = 512; idx < n; ++idx) {
                real = realPart[idx];
                power[idx] = real * real + imagPart[idx] * imagPart[idx];
            }

            // The bin index carries over from one band to the next
            int j = 1;
            // Band i spans the bins after the previous edge up to bandEdges[i], starting at bin 1;
            // if clamping at 511 left two equal edges, the later band is empty and reads 0.
            for (int i1 = 0; i1 < bandCount; ++i1) {
                double peak = 0.0;
                for (int n = bandEdges[i1]; j <= n; ++j)
                    peak = max(peak, power[j]);

                double mag = sqrt(peak);
                if (!linearScale)
                    mag = max(Math.log((mag + E) / refLevel), 0.0);
                mag = mag * scale;

                bands[i1] = min(max(mag, 0.0), 1.0);
            }

            return bands;
        }

        // Reached when start() fails or both passes end without a spectrum.
        return null;
    }
}
