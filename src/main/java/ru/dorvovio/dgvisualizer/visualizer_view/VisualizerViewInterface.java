/*
 * Draws one visualization frame; returns true when nothing was drawn.
 */
package ru.dorvovio.dgvisualizer.visualizer_view;

public interface VisualizerViewInterface {
    boolean draw_frame();
}
