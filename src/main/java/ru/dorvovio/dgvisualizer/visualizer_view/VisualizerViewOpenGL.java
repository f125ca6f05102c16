/*
 * Renders a VisualizerManager's colored rectangles with OpenGL ES 2.0, drawing only on request.
 * draw_frame_mode acts as a state machine: onSurfaceChanged sets INIT. The next onDrawFrame
 * allocates the vertex buffer, reads colors and rectangle counts, draws the static background and
 * switches to BACKGROUND. Each draw_frame call then promotes the mode to NORMAL, writes every
 * rectangle of render_frame into vertex_data and calls requestRender. onDrawFrame in NORMAL mode
 * replays those quads row by row. draw_frame and onDrawFrame both lock on this, so the mode and
 * vertex_data never change during a draw.
 */
package ru.dorvovio.dgvisualizer.visualizer_view;

import android.content.Context;
import android.graphics.Rect;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.util.Log;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

import ru.dorvovio.dgvisualizer.VisualizerManager;

public class VisualizerViewOpenGL extends GLSurfaceView implements GLSurfaceView.Renderer, VisualizerViewInterface {
    private VisualizerManager visualizer_manager;
    private FloatBuffer vertex_data;
    private int[] colors;
    private int width;
    private int height;
    /**
     * Read and written only while holding the lock on this.
     */
    private int draw_frame_mode = DRAW_FRAME_NONE;
    private int u_Color_ptr;
    private int a_Position_ptr;
    /**
     * Rectangle count of each color row; sizes vertex_data and fixes how many quads
     * draw_frame_normal draws per color.
     */
    private int[] rect_count;

    private VisualizerViewOpenGL(Context context) {
        super(context);
    }

    public VisualizerViewOpenGL(Context context, VisualizerManager visualizer_manager) {
        super(context);
        this.visualizer_manager = visualizer_manager;
        this.init();
    }

    private void init() {
        // Version 2 is needed for the shader pipeline. With RENDERMODE_WHEN_DIRTY, onDrawFrame
        // runs only after requestRender.
        setEGLContextClientVersion(2);
        setRenderer(this);
        setRenderMode(RENDERMODE_WHEN_DIRTY);
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        // The program stays current for the surface's lifetime; the two locations are looked up
        // once for set_color and the vertex attribute pointer.
        int program = create_program(
                create_shader(GLES20.GL_VERTEX_SHADER, vertex_shader),
                create_shader(GLES20.GL_FRAGMENT_SHADER, fragment_shader)
        );
        GLES20.glUseProgram(program);
        u_Color_ptr = GLES20.glGetUniformLocation(program, "u_Color");
        a_Position_ptr = GLES20.glGetAttribLocation(program, "a_Position");
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        // Visualization is stopped before the size and sprites change and restarted only
        // afterwards. Setting INIT makes the next onDrawFrame rebuild buffers for the new layout.
        visualizer_manager.abort_visualization();
        this.height = height;
        this.width = width;
        GLES20.glViewport(0, 0, this.width, this.height);
        visualizer_manager.init_sprites(this.height, this.width);
        synchronized (this) { draw_frame_mode = DRAW_FRAME_INIT; }
        visualizer_manager.start_visualization();
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        synchronized (this) {
            // In NONE mode nothing is drawn.
            switch (draw_frame_mode) {
                case DRAW_FRAME_NORMAL:
                    draw_frame_normal();
                    break;
                case DRAW_FRAME_BACKGROUND:
                    draw_frame_background();
                    break;
                case DRAW_FRAME_INIT:
                    draw_frame_init();
                    draw_frame_background();
                    break;
            }
            // Waits for GL to finish while the lock is held, so draw_frame cannot overwrite
            // vertex_data while GL still reads it.
            GLES20.glFinish();
        }
    }

    /**
     * Returns the shader handle, or 0 after logging when creation or compilation fails.
     */
    private int create_shader(int shader_type, String shader_code) {
        int shader = GLES20.glCreateShader(shader_type);
        if (shader == 0) {
            Log.d("[VisualizerOpenGLView]", "Create shader error");
            return 0;
        }
        GLES20.glShaderSource(shader, shader_code);
        GLES20.glCompileShader(shader);
        int[] compile_res = new int[1];
        GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compile_res, 0);
        if (compile_res[0] == 0) {
            Log.d("[VisualizerOpenGLView]", "Compile shader error");
            GLES20.glDeleteShader(shader);
            shader = 0;
        }
        return shader;
    }

    /**
     * Returns the linked program handle, or 0 after logging when creation or linking fails.
     */
    private int create_program(int vertex_shader, int fragment_shader) {
        int program = GLES20.glCreateProgram();
        if (program == 0) {
            Log.d("[VisualizerOpenGLView]", "Create program error");
            return 0;
        }
        GLES20.glAttachShader(program, vertex_shader);
        GLES20.glAttachShader(program, fragment_shader);
        GLES20.glLinkProgram(program);
        int[] link_res = new int[1];
        GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, link_res, 0);
        if (link_res[0] == 0) {
            Log.d("[VisualizerOpenGLView]", "Link program error");
            GLES20.glDeleteProgram(program);
            program = 0;
        }
        return program;
    }

    private void draw_frame_init() {
        GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
        colors = visualizer_manager.get_colors();
        rect_count = visualizer_manager.get_number_of_rectangles();
        int total = 0;
        for (int i : rect_count) total += i;
        // Each rectangle takes 4 vertices of 2 floats of 4 bytes, so 10 rectangles need 320 bytes.
        // GL client arrays need a direct buffer in native byte order.
        vertex_data = ByteBuffer.allocateDirect(total * 4 * 2 * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        // The attribute points at the client buffer itself, so each draw call reads whatever
        // vertex_data holds at that moment.
        GLES20.glVertexAttribPointer(a_Position_ptr, 2, GLES20.GL_FLOAT, false, 0, vertex_data);
        GLES20.glEnableVertexAttribArray(a_Position_ptr);
        // The next draw_frame call sees BACKGROUND and switches to NORMAL.
        draw_frame_mode = DRAW_FRAME_BACKGROUND;
    }

    private void draw_frame_background() {
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        // Each background rectangle is written at offset 0 and drawn at once, so only one quad's
        // worth of the buffer is used here.
        Rect[][] rects = visualizer_manager.render_background();
        for(int i = 0; i < rects.length; i++) {
            // Row i of the rectangles is drawn in colors[i].
            set_color(colors[i]);
            for (int l = 0, ll = rects[i].length; l < ll; l++) {
                fill_vertex_data(vertex_data, 0, rects[i][l]);
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
            }
        }
    }

    /**
     * Relies on draw_frame having written the quads in the same row order. k counts vertices, four
     * per rectangle.
     */
    private void draw_frame_normal() {
        int k = 0;
        for(int i = 0, ii = rect_count.length; i < ii; i++) {
            set_color(colors[i]);
            for(int l = 0, ll = rect_count[i]; l < ll; l++) {
                GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, k, 4);
                k += 4;
            }
        }
    }

    /**
     * Each channel is scaled by 1/255; the top byte of rgb is ignored and alpha is always opaque.
     */
    private void set_color(int rgb) {
        float r = ((rgb >> 16) & 0xff) / 255.0f;
        float g = ((rgb >> 8) & 0xff) / 255.0f;
        float b = (rgb & 0xff) / 255.0f;
        float a = 1.0f;
        GLES20.glUniform4f(u_Color_ptr, r, g, b, a);
    }

    /**
     * Writes the corners top-left, bottom-left, top-right, bottom-right, which a triangle strip
     * turns into two triangles covering the rectangle. Returns the offset advanced by 8 floats.
     */
    private int fill_vertex_data(FloatBuffer vertex_data, int offset, Rect rect) {
        int rect_top = rect.top;
        int rect_bottom = rect.bottom;
        int rect_left = rect.left;
        int rect_right = rect.right;
        vertex_data.put(offset++, opengl_coord_x(rect_left));
        vertex_data.put(offset++, opengl_coord_y(rect_top));
        vertex_data.put(offset++, opengl_coord_x(rect_left));
        vertex_data.put(offset++, opengl_coord_y(rect_bottom));
        vertex_data.put(offset++, opengl_coord_x(rect_right));
        vertex_data.put(offset++, opengl_coord_y(rect_top));
        vertex_data.put(offset++, opengl_coord_x(rect_right));
        vertex_data.put(offset++, opengl_coord_y(rect_bottom));
        return offset;
    }

    private float opengl_coord_x(int x) {
        // Maps pixels to clip space; with width 1080, x = 0, 540 and 1080 map to -1, 0 and 1.
        return (float)(x) / (float)(width) * 2.0f - 1.0f;
    }

    private float opengl_coord_y(int y) {
        // Flips the axis: pixel row 0 maps to +1 (top) and row height maps to -1.
        return -(float)(y) / (float)(height) * 2.0f + 1.0f;
    }

    @Override
    public boolean draw_frame() {
        synchronized (this) {
            // The first call after the background has been drawn enables normal frames. The method
            // returns true while the view is not ready.
            if (draw_frame_mode == DRAW_FRAME_BACKGROUND) draw_frame_mode = DRAW_FRAME_NORMAL;
            if (draw_frame_mode != DRAW_FRAME_NORMAL) return true;
            Rect[][] rects = visualizer_manager.render_frame();

            // Vertices are packed from offset 0 in row order, and null rows contribute nothing.
            int offset = 0;
            for(Rect[] row : rects)
                if (row != null)
                    for (Rect rect : row)
                        offset = fill_vertex_data(vertex_data, offset, rect);

            // Asks the GL thread to run onDrawFrame, which draws the filled buffer.
            requestRender();
            return false;
        }
    }

    /**
     * Values of draw_frame_mode.
     */
    private static final int DRAW_FRAME_NONE = 0;
    private static final int DRAW_FRAME_INIT = 1;
    private static final int DRAW_FRAME_BACKGROUND = 2;
    private static final int DRAW_FRAME_NORMAL = 3;

    /**
     * Positions are already in clip space, so they pass through unchanged.
     */
    private static final String vertex_shader = "" +
            "attribute vec4 a_Position;" +
            "void main() {" +
            "    gl_Position = a_Position;" +
            "}";

    /**
     * Fills every fragment with the single color set through u_Color.
     */
    private static final String fragment_shader = "" +
            "precision mediump float;" +
            "uniform vec4 u_Color;" +
            "void main() {" +
            "    gl_FragColor = u_Color;" +
            "}";
}
