/*
 * Callbacks the visualizer manager uses to query and attach to its host activity.
 */
package ru.dorvovio.dgvisualizer;

import android.view.View;

public interface VisualizerActivityInterface {
    boolean is_enabled();
    boolean is_sleeping();
    void attach_visualizer_view(View view);
}
