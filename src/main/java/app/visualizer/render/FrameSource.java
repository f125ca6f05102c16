package app.visualizer.render;

/**
 * A view that the animation loop asks for one frame at a time.
 */
public interface FrameSource {
    /* Draws the next frame. Returns true when no frame could be drawn, so the loop retries without
     * pausing. */
    boolean advance();
}
