/*
 * Keeps buffer_size rows of int columns with a running sum per column. Callers write into the
 * current row with set and move on with next, overwriting the oldest row.
 */
package ru.dorvovio.dgvisualizer.infra;

public class CircularBufferIntArray {
    private final int[][] data;
    private final int[] data_sum;

    private final int array_size;
    private final int buffer_size;

    private int index = 0;

    public CircularBufferIntArray(int buffer_size, int array_size) {
        data = new int[buffer_size][array_size];
        data_sum = new int[array_size];

        this.array_size = array_size;
        this.buffer_size = buffer_size;
    }

    // Replaces the value in the current slot and keeps the running sum up to date.
    public void set(int index, int value) {
        // this.index is the row and the parameter index is the column. Example: with rows holding
        // 5, 7 and 9 the sum is 21; writing 3 over the 5 gives 19.
        data_sum[index] += (value - data[this.index][index]);
        data[this.index][index] = value;
    }

    public int get_average(int index) {
        // Integer division by buffer_size, so rows never written count as zero.
        return data_sum[index] / buffer_size;
    }

    public int get_min(int index) {
        // Scans every row, including never-written zeros.
        int min_value = data[0][index];

        for (int i = 1; i < buffer_size; i++) {
            min_value = Math.min(min_value, data[i][index]);
        }

        return min_value;
    }

    public void next() {
        index = (index + 1) % buffer_size;
    }
}
