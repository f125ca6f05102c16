package audio;

import java.lang.reflect.Array;

/**
 * Holds depth rows of columns ints plus their running sums per column; index starts at 0.
 */
public final class FrameHistory {
   public int index = 0;
   public final int[][] history;
   public final int[] sums;
   public final int depth;

   public FrameHistory(int depth, int columns) {
      this.history = (int[][]) Array.newInstance(Integer.TYPE, new int[]{depth, columns});
      this.sums = new int[columns];
      this.depth = depth;
   }
}
