/*
 * Declares a switchable source of per-band amplitude arrays and their largest possible value.
 */
package ru.dorvovio.dgvisualizer.visualizer_data;

public interface VisualizerDataInterface {
    boolean enable();
    void disable();
    double[] get_current_data();
    double get_max_amplitude();
}
