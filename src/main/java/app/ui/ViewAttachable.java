/*
 * Single-method contract for objects that accept a View through attach_visualizer_view.
 */
package app.ui;

import android.view.View;

public interface ViewAttachable {
    void attach_visualizer_view(View view);
}
