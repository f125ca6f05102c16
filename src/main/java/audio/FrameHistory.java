package audio;

import java.lang.reflect.Array;

/**
 * Holds depth rows of columns ints plus one extra row of the same width; index starts at 0.
 */
public final class FrameHistory {
   public int index = 0;
   public final int[][] history;
   public final int[] row;
   public final int depth;

   public FrameHistory(int depth, int columns) {
      this.history = (int[][]) Array.newInstance(Integer.TYPE, new int[]{depth, columns});
      this.row = new int[columns];
      this.depth = depth;
   }
}
