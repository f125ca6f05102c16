/*
 * Keeps a depth-by-columns block of frames and averages it column by column. averageInto uses the
 * first filledFrames rows, or all depth rows when ready is set, then resets both, so the next
 * round starts empty. The class itself never writes rows.
 */
package audio;

import java.lang.reflect.Array;

public final class FrameAverager {
   public final double[][] frames;
   public final int columns;
   public int filledFrames = 0;
   public final int depth;
   public boolean ready = false;

   public FrameAverager(int depth, int columns) {
      this.frames = (double[][]) Array.newInstance(Double.TYPE, new int[]{depth, columns});
      this.columns = columns;
      this.depth = depth;
   }

   // Averages the stored frames into the output; returns true when there was nothing to average.
   public final boolean averageInto(double[] output) {
      int count = this.filledFrames;
      int frame = 1;
      if (count == 0 && !this.ready) {
         return true;
      }
      if (this.ready) {
         count = this.depth;
      }

      System.arraycopy(this.frames[0], 0, output, 0, this.columns);
      // Example: count 2 with column values 3 and 5 sums to 8 and divides to 4.
      for (; frame < count; ++frame) {
         for (int column = 0; column < this.columns; ++column) {
            output[column] += this.frames[frame][column];
         }
      }

      for (int column = 0; column < this.columns; ++column) {
         output[column] = output[column] / count;
      }

      this.filledFrames = 0;
      this.ready = false;
      return false;
   }
}
