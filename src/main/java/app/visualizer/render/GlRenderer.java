package app.visualizer.render;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;

import app.visualizer.core.BarAnimator;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * advance and onDrawFrame both lock this, so state and vertexBuffer are not changed while a frame
 * is drawn.
 */
public final class GlRenderer extends GLSurfaceView implements GLSurfaceView.Renderer, FrameSource {
    public final BarAnimator model; // Just pure data
    public int state = 0; // 0 none, 1 resized and ready to prepare, 2 prepared, 3 matrix ready to render

    public int[] colors;
    public int[] vertexCounts; // how many times we need to call glDrawArrays per color

    public FloatBuffer vertexBuffer; // fit all rect vertexes (2 per point, 4 per bar)

    public int colorLocation;
    public int positionLocation;

    public int viewHeight;
    public int viewWidth;

    public GlRenderer(Context context, BarAnimator model) {
        super(context);

        this.model = model;
        setEGLContextClientVersion(2);
        setRenderer(this);
        // Frames are drawn only on requestRender or surface events; advance calls requestRender
        // after filling the buffer.
        setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    /* Prepares the colors and a vertex buffer that holds one rect per shape of the five layers. */
    public final void allocateBuffers() {
        // Clear color, cache bar colors
        GLES20.glClearColor(0, 0, 0, 1);
        colors = model.getBarColors();

        // Rect count per layer
        vertexCounts = new int[] {
                1 + model.barCount, // voids + 1 border
                model.barCount, // backgrounds
                model.barCount, // bars
                model.showPeaks ? model.barCount : 0,
                !model.showTrail ? 0 : model.barCount,
        };

        // Counts rects. 10 bars with peaks and trails give 11 + 10 + 10 + 10 + 10 = 51 rects, i.e.
        // 51 * 8 * 4 = 1632 bytes.
        int vTotal = 0;
        for (int i : vertexCounts) vTotal += i;
        // 8 floats (4 points of x,y) of 4 bytes per rect
        vertexBuffer = ByteBuffer.allocateDirect(vTotal * 8 * 4).order(ByteOrder.nativeOrder())
                .asFloatBuffer();
        // positionLocation must be set by onSurfaceCreated first. The buffer is reallocated on
        // every resize, so the pointer is rebound each time.
        GLES20.glVertexAttribPointer(positionLocation, 2, GLES20.GL_FLOAT,  false, 0, vertexBuffer);

        GLES20.glEnableVertexAttribArray(positionLocation);

        state = 2; // Buffers prepared
    }

    /* Draws each layer of rects in its color; once advance() fills the buffer, draws from it. */
    @Override
    public final void onDrawFrame(GL10 unused) { synchronized (this) {
        switch (state) {
            case 0:
                break;
            // Resized: prepare the buffers, then draw every rect once
            case 1:
                // After a resize, the buffer is allocated and then the current rectGrid is drawn
                // straight away.
                allocateBuffers();
                // fall through
            case 2:
                GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);

                Rect[][] rectGrid = model.rectGrid;
                for (int type = 0; type < rectGrid.length; ++type) {
                    if (rectGrid[type] == null) continue;

                    set_color(colors[type]);

                    for (Rect rect : rectGrid[type]) { // putRect per spectrum item, then paint it
                        // Every rect is written at index 0 and drawn before the next one
                        // overwrites it.
                        putRect(vertexBuffer, 0, rect);
                        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
                    }
                }
                break;
            // Rects prepared. Assembled colored vertexes in single buffer byte flow.
            case 3: // Easily locate rect and paint it.
                // 4 vertices per rect, so startFrom moves 4 vertices (8 floats) per draw call.
                int trianglesPerColor = 4;
                int startFrom = 0;

                // Relies on advance having written the rects in the same layer order. Disabled
                // layers have count 0 here and are null in rectGrid, so both skip them.
                for (int n = 0; n < vertexCounts.length; ++n) {
                    if (vertexCounts[n] == 0) continue;
                    set_color(colors[n]);

                    for (int i = 0; i < vertexCounts[n]; ++i) {
                        GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP,startFrom, trianglesPerColor);
                        startFrom += trianglesPerColor;
                    }
                }
        }
        GLES20.glFinish();
    }
    }

    /* --------------------------------------- Listeners --------------------------------------- */

    @Override
    public final void onSurfaceChanged(GL10 unused, int viewWidth, int viewHeight) {
        // Workers are stopped before layout replaces rectGrid, and restarted below.
        model.owner.stop();
        // Drawing bounds in pixels
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
        GLES20.glViewport(0, 0, viewWidth, viewHeight);

        model.layout(viewHeight, viewWidth);
        // Buffers must be prepared on the next frame
        synchronized (this){
            // Under the lock, so the next frame reallocates. advance returns true until then.
            state = 1;
        }

        model.startWorkers();
    }

   @Override
   public final void onSurfaceCreated(GL10 unused, EGLConfig config) {
       // Minimal vertex and fragment shader for drawing colored triangles
       final String vertexShaderCode =
               "attribute vec4 a_Position;" + // Linked to vertexBuffer by glVertexAttribPointer
                       "void main() {" +
                       "    gl_Position = a_Position;" +
                       "}";
       int vertexShader = compileShader(GLES20.GL_VERTEX_SHADER, vertexShaderCode);

       final String fragmentShaderCode =
               "precision mediump float;" + // mediump = mid (+-)2^14range & 10bitprecision
                       "uniform vec4 u_Color;" + // + GLES20.glUniform4f
                       "void main() {" +
                       "    gl_FragColor = u_Color;" +
                       "}";
       int fragmentShader = compileShader(GLES20.GL_FRAGMENT_SHADER, fragmentShaderCode);

       int program = GLES20.glCreateProgram();

       // If linking fails, the program is deleted and program becomes 0.
       if (program != 0) {
           GLES20.glAttachShader(program, vertexShader);
           GLES20.glAttachShader(program, fragmentShader);

           GLES20.glLinkProgram(program);

           int[] linkStatus = new int[1];
           GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);

           if (linkStatus[0] == 0) {
               GLES20.glDeleteProgram(program);
               program = 0;
           }
       }

       GLES20.glUseProgram(program);

       colorLocation = GLES20.glGetUniformLocation(program, "u_Color");
       positionLocation = GLES20.glGetAttribLocation(program, "a_Position"); //position attribute.
    }

    /* Computes the next frame into the vertex buffer and requests a render.
     * Returns true while the buffers are not prepared yet. */
    @Override
    public final boolean advance() {
        synchronized (this) {
            if (state == 2) {
                // The first advance after allocation switches to drawing from the buffer.
                // Afterwards the buffer is refilled on every call.
                state = 3; // Allow to count rect positions in buffer using latest rectGrid
            }
            if (state == 3) {
                Rect[][] rectGrid = model.computeRects();

                int usedVertexes = 0;
                for (Rect[] vertices : rectGrid) {
                    if (vertices == null) {
                        continue;
                    }
                    for (Rect vertex : vertices) {
                        // putRect returns the next float index, so the rects are packed back to
                        // back in layer order.
                        usedVertexes = putRect(vertexBuffer, usedVertexes, vertex);
                    }
                }
                requestRender(); // Draw the updated buffer
                return false;
            }
            // Not yet prepared
            return true;
        }
    }

   public final int compileShader(int type, String shaderCode) {

       int shaderHandle = GLES20.glCreateShader(type);

       // Returns 0 if the shader cannot be created or fails to compile.
       if (shaderHandle != 0) {
           GLES20.glShaderSource(shaderHandle, shaderCode);
           GLES20.glCompileShader(shaderHandle);

           final int[] compileStatus = new int[1];
           GLES20.glGetShaderiv(shaderHandle, GLES20.GL_COMPILE_STATUS, compileStatus, 0);

           if (compileStatus[0] == 0) {
               GLES20.glDeleteShader(shaderHandle);
               shaderHandle = 0;
           }
       }
        return shaderHandle;
    }

    /* --------------------------------------- Low lvl data manipulations --------------------------------------- */

    /* Writes the four corners of a rect as a triangle strip at the given float index. Returns the next index. */
    public final int putRect(FloatBuffer target, int vertexI, Rect source) {
        int boxTop = source.top;
        int boxLow = source.bottom;
        int boxLeft = source.left;
        int boxRight = source.right;

        // The order top-left, bottom-left, top-right, bottom-right makes two triangles in a strip.
        target.put(vertexI, toClipX(boxLeft));
        target.put(++vertexI, toClipY(boxTop));
        target.put(++vertexI, toClipX(boxLeft));
        target.put(++vertexI, toClipY(boxLow));
        target.put(++vertexI, toClipX(boxRight));
        target.put(++vertexI, toClipY(boxTop));
        target.put(++vertexI, toClipX(boxRight));
        target.put(++vertexI, toClipY(boxLow));

        return ++vertexI;
    }

    /* Sets the painter color, always fully opaque. */
    private void set_color(int color) {
        // Takes the RGB bytes and ignores alpha. Dividing by 255 maps 255 to 1.
        GLES20.glUniform4f(colorLocation, (color >> 16 & 0xff) / 255f, (color >> 8 & 0xff) / 255f, (color & 0xff) / 255f, 1f);
    }

    /* Returns this particular X position value (on clip space values from -1 to 1) in compared proportion to max possible width */
    public final float toClipX(int x) {
        // With viewWidth 1000: 0 maps to -1, 500 to 0 and 1000 to 1.
        return (x / (float) viewWidth) * 2 - 1;
    }

    /* Returns this particular Y position value (on clip space values from 1 to -1) in compared proportion to max possible height */
    public final float toClipY(int y) {
        // Flipped because pixel rows grow downward: 0 maps to 1 and viewHeight maps to -1.
        return -(y / (float) viewHeight) * 2 + 1;
    }
}
