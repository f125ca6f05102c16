/*
 * Precomputes the sine and cosine of -π/2^level for each radix-2 stage of a 1024-point FFT.
 */
package audio;

public final class FftTables {
   public final int size;
   public final double[] sinTable;
   /**
    * 31 minus the leading zeros gives log2(1024) = 10, so both tables hold 10 entries.
    */
   public final int logSize = 31 - Integer.numberOfLeadingZeros(1024);
   public final double[] cosTable;

   public FftTables() {
      this.size = 1024;
      this.sinTable = new double[this.logSize];
      this.cosTable = new double[this.logSize];

      // Twiddle factors for each butterfly stage of length 2^level.
      for (int level = 0; level < this.logSize; ++level) {
         int step = 1 << level;
         double angle = -Math.PI / step;
         this.sinTable[level] = Math.sin(angle);
         this.cosTable[level] = Math.cos(angle);
      }

   }
}
