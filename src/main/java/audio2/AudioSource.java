/*
 * Contract for spectrum sources: start, release, and per-call band levels.
 */
package audio2;

public interface AudioSource {
    boolean start();

    void release();

    double[] getSpectrum();
}
