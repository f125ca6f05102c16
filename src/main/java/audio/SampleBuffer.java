package audio;

/**
 * Holds up to 1024 samples; position and filled start at 0 and false.
 */
public final class SampleBuffer {
   public final double[] buffer = new double[1024];
   public int position = 0;
   public boolean filled = false;
}
