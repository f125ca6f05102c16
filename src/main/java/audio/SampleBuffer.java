package audio;

/**
 * Holds up to 1024 samples; count and filled start at 0 and false.
 */
public final class SampleBuffer {
   public final double[] samples = new double[1024];
   public int count = 0;
   public boolean filled = false;
}
