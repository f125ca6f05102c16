/*
 * Draws the BarAnimator's rect layers onto a SurfaceView with a Canvas. On each surface change it
 * stops the workers, lays out the rects for the new size, builds one fill paint per layer color,
 * posts a first frame and restarts the workers. advance then gets the next rects from computeRects
 * and draws them.
 */
package app.visualizer.render;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.visualizer.core.BarAnimator;

public final class CanvasRenderer extends SurfaceView implements SurfaceHolder.Callback, FrameSource {

    // Source animation spawning data
    public final BarAnimator model;

    // Sub-drawing data
    public SurfaceHolder holder;
    public Paint[] barPaints;

    public CanvasRenderer(Context context, BarAnimator model) {
        super(context);
        this.model = model;
        getHolder().addCallback(this);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder) { }

    /* Fill bar paints with colors and construct Rect[][] layers. */
    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        // The animation thread is ended first, so it has stopped before layout replaces rectGrid
        // and barPaints are rebuilt.
        model.owner.stop();

        this.holder = holder;

        model.layout(height, width);

        // Colored paints
        int[] colors = model.getBarColors();
        // Paint index matches layer index in rectGrid (voids, backgrounds, bars, peaks, trails),
        // in the order getBarColors returns the colors.
        barPaints = new Paint[colors.length];
        for (int i = 0; i < colors.length; i++) {
            Paint barPaint = new Paint();
            barPaint.setColor(colors[i]);
            barPaint.setStyle(Paint.Style.FILL);
            barPaints[i] = barPaint;
        }
        // Fill the canvas with the first frame, retrying until the canvas can be locked
        while (true) {
            Canvas canvas = null;
            try {
                canvas = this.holder.lockCanvas();
                if (canvas != null) {
                    canvas.drawColor(Color.BLACK);
                    drawRects(canvas, model.rectGrid);
                }
            } finally {
                if (canvas != null)
                    this.holder.unlockCanvasAndPost(canvas);
            }
            // The loop repeats until a canvas was locked, so startWorkers runs only after this
            // first frame has been posted.
            if (canvas != null) {
                break;
            }
        }
        model.startWorkers();
    }

    /* Main drawing method. Returns true if no canvas could be locked. */
    @Override
    public final boolean advance() {
        Canvas canvas = null;
        try {
            canvas = holder.lockCanvas();
            if (canvas != null) {
                drawRects(canvas, model.computeRects());
            } else {
                // With a null canvas it returns true without calling computeRects, so the bar
                // heights do not move for that frame.
                return true;
            }
        } finally {
            if (canvas != null) {
                holder.unlockCanvasAndPost(canvas);
            }
        }

        return false;
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder) {}

    /* Draws every non-null layer of rects with the paint of that layer. */
    public final void drawRects(Canvas canvas, Rect[][] rectGrid) {
        for (int c = 0; c < rectGrid.length; c++) {
            // The peak and trail layers are null when their setting is off, and are skipped.
            if (rectGrid[c] == null) continue;

            for (Rect part : rectGrid[c]) {
                canvas.drawRect(part, barPaints[c]);
            }
        }
    }
}
