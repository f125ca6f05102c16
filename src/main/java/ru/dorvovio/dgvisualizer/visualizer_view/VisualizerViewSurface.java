/*
 * Draws a VisualizerManager's colored rectangles on a SurfaceView with Canvas. On surfaceChanged
 * the manager is stopped, its sprites are sized to the surface, the static background is drawn
 * once with one Paint per color row, and visualization restarts. draw_frame then locks the canvas,
 * draws the rectangles from render_frame and posts them. Destroying the surface stops
 * visualization.
 */
package ru.dorvovio.dgvisualizer.visualizer_view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import ru.dorvovio.dgvisualizer.VisualizerManager;

public class VisualizerViewSurface extends SurfaceView implements SurfaceHolder.Callback, VisualizerViewInterface {
    private VisualizerManager visualizer_manager;
    private SurfaceHolder surfaceHolder;
    /**
     * One Paint per color row, built in draw_background; draw_frame indexes it by row.
     */
    private Paint[] paint;
    private int width;
    private int height;

    /**
     * All setup waits for surfaceChanged, which supplies the size.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
        // Same order as the OpenGL view: stop, resize sprites, draw the background, then restart.
        visualizer_manager.abort_visualization();
        this.height = height;
        this.width = width;
        this.surfaceHolder = surfaceHolder;
        visualizer_manager.init_sprites(height, width);
        draw_background();
        visualizer_manager.start_visualization();
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        visualizer_manager.abort_visualization();
    }

    private VisualizerViewSurface(Context context) {
        super(context);
    }

    public VisualizerViewSurface(Context context, VisualizerManager visualizer_manager) {
        super(context);
        this.visualizer_manager = visualizer_manager;
        this.init();
    }

    private void init() {
        getHolder().addCallback(this);
    }

    private void draw_background() {
        Canvas canvas = null;
        try {
            // keep trying until the surface can be locked
            canvas = surfaceHolder.lockCanvas();
            while (canvas == null) canvas = surfaceHolder.lockCanvas();

            canvas.drawColor(Color.BLACK);

            int[] indexes = visualizer_manager.get_colors();
            paint = new Paint[indexes.length];
            for(int i = 0; i < indexes.length; i++) paint[i] = create_paint(indexes[i]);

            // Row i of the background is drawn with paint[i].
            Rect[][] rects = visualizer_manager.render_background();
            for(int i = 0; i < rects.length; i++)
                for(int l = 0, ll = rects[i].length; l < ll; l++)
                    canvas.drawRect(rects[i][l], paint[i]);

        } finally {
            // Unlocking in finally posts the canvas even if drawing throws; it is skipped when no
            // canvas was locked.
            if (canvas != null)
                surfaceHolder.unlockCanvasAndPost(canvas);
        }
    }

    private Paint create_paint(int color) {
        Paint new_paint = new Paint();
        new_paint.setColor(color);
        new_paint.setStyle(Paint.Style.FILL);
        return new_paint;
    }

    @Override
    public boolean draw_frame() {
        Canvas canvas = null;
        try {
            canvas = surfaceHolder.lockCanvas();
            // No canvas is available, so the frame is reported as not drawn.
            if (canvas == null) return true;

            Rect[][] rects = visualizer_manager.render_frame();
            // Rows that render_frame leaves null are skipped.
            for(int row = 0, rows = rects.length; row < rows; row++)
                if (rects[row] != null)
                    for(int l = 0, ll = rects[row].length; l < ll; l++)
                        canvas.drawRect(rects[row][l], paint[row]);

        } finally {
            if (canvas != null)
                surfaceHolder.unlockCanvasAndPost(canvas);
        }
        return false;
    }
}
