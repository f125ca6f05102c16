/*
 * Draws a white outline that grows around a transparent SurfaceView on a background thread, then
 * finishes the owning activity. Six rectangles of a 5 dp border start empty. Each frame of about
 * 16 ms advances one phase: first the bottom edge grows outward from the center, then the sides
 * grow upward, then the top halves grow toward the center. If a canvas cannot be locked, the
 * activity is finished at once.
 */
package app.ui;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;

public final class RevealAnimation implements Runnable {
    public final VisualizerSurfaceView view;
    public final int width;
    public final int height;
    public final SurfaceHolder surface_holder;

    public RevealAnimation(VisualizerSurfaceView view, int width, int height, SurfaceHolder surface_holder)
    {
        this.view = view;
        this.width = width;
        this.height = height;
        this.surface_holder = surface_holder;
    }

    @Override
    public final void run()
    {
        int center_x, bottom_y, right_x;
        Rect bottom_left, bottom_right, left_side, right_side, top_left, top_right;

        float density = view.getResources().getDisplayMetrics().density;

        // Converts 5 dp to pixels, rounded. At density 2.0 this is (int) 10.5 = 10 px.
        int thickness = (int)(density * 5.0F + 0.5F);

        bottom_left = new Rect(center_x = width / 2, bottom_y = this.height - thickness, center_x, this.height);
        bottom_right = new Rect(center_x = width / 2, bottom_y, width / 2, this.height);
        left_side = new Rect(0, bottom_y, thickness, bottom_y);
        right_side = new Rect(right_x = width - thickness, bottom_y, width, bottom_y);
        top_left = new Rect(thickness, 0, thickness, thickness);
        top_right = new Rect(right_x, 0, right_x, thickness);

        Paint paint = new Paint();
        paint.setColor(Color.WHITE);
        paint.setStyle(Paint.Style.FILL);

        // per frame increment

        int step = (this.height + width) / 30;

        // horizontal and vertical mark finished bottom and side phases, and end stops the loop.
        // Each frame moves edges by step pixels; for example, a 1080 by 1920 surface gives (1920 +
        // 1080) / 30 = 100.
        boolean horizontal = false;
        boolean vertical = false;
        boolean end = false;

        long next_frame;
        Canvas canvas;

        // the bottom edge grows outward, then the side edges grow upward,
        // then the top edges grow toward the center
        while (!end) {
            // The deadline is taken before drawing, so the sleep after posting covers only what
            // remains of the 16 ms and is never negative.
            next_frame = System.currentTimeMillis() + 16L;
            canvas = null;
            try {
                // A null canvas means nothing can be drawn, so the activity is finished and the
                // thread ends.
                canvas = surface_holder.lockCanvas();
                if (canvas == null) {
                    view.activity.finish();
                    return;
                }
                // Only one phase advances per frame. Clamping to 0, width and width / 2 makes the
                // last frame of each phase land exactly on the target that the equality checks
                // test.
                if (!horizontal) {
                    bottom_left.left = Math.max(bottom_left.left - step, 0);
                    bottom_right.right = Math.min(bottom_right.right + step, width);
                    if (bottom_left.left == 0 && bottom_right.right == width) {
                        horizontal = true;
                    }
                } else if (!vertical) {
                    left_side.top = Math.max(left_side.top - step, 0);
                    right_side.top = Math.max(right_side.top - step, 0);
                    if (left_side.top == 0 && right_side.top == 0) {
                        vertical = true;
                    }
                } else {
                    top_left.right = Math.min(top_left.right + step, width / 2);
                    top_right.left = Math.max(top_right.left - step, width / 2);
                    if (top_left.right == width / 2 && top_right.left == width / 2) {
                        end = true;
                    }
                }
                // The canvas is cleared to transparent and all six rects are redrawn every frame,
                // including ones that are still empty.
                canvas.drawColor(Color.TRANSPARENT);
                canvas.drawRect(bottom_left, paint);
                canvas.drawRect(bottom_right, paint);
                canvas.drawRect(left_side, paint);
                canvas.drawRect(right_side, paint);
                canvas.drawRect(top_left, paint);
                canvas.drawRect(top_right, paint);
            } finally {
                // Posting in finally returns the locked canvas to the surface even if drawing
                // throws.
                if (canvas != null) {
                    surface_holder.unlockCanvasAndPost(canvas);
                }
            }
            try {
                Thread.sleep(Math.max(next_frame - System.currentTimeMillis(), 0L));
            } catch (InterruptedException ignored) {}
        }
        // A 200 ms pause keeps the finished outline visible before the activity closes.
        try {
            Thread.sleep(200L);
        } catch (InterruptedException ignored) {}
        view.activity.finish();
    }
}
