/*
 * Collects fixed-length double arrays in a ring of buffer_size slots. pop_average returns their
 * element-wise mean and empties the ring.
 */
package ru.dorvovio.dgvisualizer.infra;

public class CircularBufferDoubleArray {
    private final double[][] data;

    private final int array_size;
    private final int buffer_size;

    private boolean wrap = false;
    private int index = 0;

    public CircularBufferDoubleArray(int buffer_size, int array_size) {
        data = new double[buffer_size][array_size];

        this.array_size = array_size;
        this.buffer_size = buffer_size;
    }

    public void push(double[] data_entry) {
        // Copies exactly array_size values, so data_entry must hold at least that many. Once the
        // ring is full, the oldest slot is overwritten.
        System.arraycopy(data_entry, 0, data[index], 0, array_size);

        // When index returns to 0, every slot holds data.
        if ((index = (index + 1) % buffer_size) == 0) {
            wrap = true;
        }
    }

    // Writes the average of the pushed entries into data_entry and clears the buffer;
    // returns true if there was nothing to average.
    public boolean pop_average(double[] data_entry) {
        if ((index == 0) && !wrap) {
            return true;
        }

        // Example: with buffer_size 4, after 6 pushes wrap is true and count is 4, covering the
        // last four entries; after 3 pushes, count is 3.
        int count =  wrap ? buffer_size : index;

        System.arraycopy(data[0], 0, data_entry, 0, array_size);

        for (int i = 1; i < count; i++) {
            for (int j = 0; j < array_size; j++) {
                data_entry[j] += data[i][j];
            }
        }

        for (int i = 0; i < array_size; i++) {
            data_entry[i] = data_entry[i] / count;
        }

        index = 0;
        wrap = false;

        return false;
    }
}
