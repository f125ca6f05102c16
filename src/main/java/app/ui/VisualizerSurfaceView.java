/*
 * Transparent SurfaceView, drawn above other content, that runs a RevealAnimation for its
 * LightFrameActivity. It registers itself as its holder's callback. Each surfaceChanged starts a
 * new animation thread with the reported width and height.
 */
package app.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import ru.dorvovio.dgvisualizer.LightFrameActivity;

public final class VisualizerSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    public final LightFrameActivity activity;

    public VisualizerSurfaceView(LightFrameActivity activity, Context context)
    {
        super(context);

        this.activity = activity;

        // Z-order on top, a transparent pixel format and a transparent background together let the
        // drawn outline appear over the window while everything else stays see-through.
        this.setZOrderOnTop(true);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
        this.setBackgroundColor(Color.TRANSPARENT);
        getHolder().addCallback(this);
    }

    @Override
    public final void surfaceCreated(SurfaceHolder holder)
    {

    }

    @Override
    public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        new Thread(new RevealAnimation(this, width, height, holder)).start();
    }

    @Override
    public final void surfaceDestroyed(SurfaceHolder holder)
    {

    }
}
