/*
 * Draws an HSV colour picker on a SurfaceView: a hue ring and an inner saturation/value square
 * with a thumb, all sized from the surface in surfaceChanged. The hsv array is the shared state,
 * and HueRing, SvSquare and PickerTouchListener read and write it. After each handled touch the
 * picker redraws and passes the colour to the listener's ColorPickerActivity. Touch handling is
 * attached only once the surface has been created.
 */
package app.settings;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.settings.ColorPickerListener;
import common.ColorPickerCallback;
import ru.dorvovio.dgvisualizer.menu.ColorPickerActivity;

public final class ColorPickerView extends SurfaceView implements SurfaceHolder.Callback {
   // Which part of the picker the current touch is dragging.
   static final int MODE_NONE = 1;
   static final int MODE_HUE_RING = 2;
   static final int MODE_SV_SQUARE = 3;

   /**
    * Optional: when it is null, notifyListener does nothing. Otherwise it must be a
    * ColorPickerCallback whose activity is a ColorPickerActivity.
    */
   public ColorPickerListener listener;
   /**
    * Holds hue in degrees from 0 up to 360, then saturation and value from 0 to 1, as
    * Color.HSVToColor expects. No alpha is kept.
    */
   public float[] hsv;
   public float centerX;
   public float centerY;

   public HueRing hueRing;
   public SvSquare svSquare;

   public int mode = MODE_NONE;

   public static void notifyListener(ColorPickerView picker) {
      if (picker.listener != null) {
         int colorValue = Color.HSVToColor(picker.hsv);
         ColorPickerActivity activity =
            (ColorPickerActivity) ((ColorPickerCallback) picker.listener).activity;
         activity.setColor(colorValue, false, true);
      }
   }

   @Override
   public final void surfaceCreated(SurfaceHolder surfaceHolder) {
      setOnTouchListener(new PickerTouchListener(this));
   }

   @Override
   public final void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
      // Example for an 800 by 600 surface: the centre is (400, 300), the radius base 300 and the
      // stroke 75. The ring is drawn at 262.5, so its 75-wide stroke spans 225 to 300, matching
      // innerRadius and outerRadius. The square gets a half-side of 135 and runs from (265, 165)
      // to (535, 435).
      centerX = width * 0.5f;
      centerY = height * 0.5f;

      HueRing hr = hueRing;
      float center = Math.min(centerX, centerY);
      float stroke = center * 0.25f;

      hr.circleRadius = center * 0.875f;
      hr.innerRadius = center - stroke;
      hr.outerRadius = center;

      hr.paint.setStrokeWidth(stroke);
      hr.paint.setShader(new SweepGradient(centerX, centerY, hr.hueColors, null));

      SvSquare sq = svSquare;
      float inscribed = hr.innerRadius * 0.6f;

      sq.bounds.left = (int) (centerX - inscribed);
      sq.bounds.top = (int) (centerY - inscribed);
      sq.bounds.right = (int) (centerX + inscribed);
      sq.bounds.bottom = (int) (centerY + inscribed);
      // Runs left to right from opaque black to fully transparent. Composed over the vertical
      // white-to-hue gradient, it darkens the left side.
      sq.gradient = new LinearGradient(
         sq.bounds.left, sq.bounds.top, sq.bounds.right, sq.bounds.top,
         Color.BLACK, 0, Shader.TileMode.CLAMP
      );
      redraw();
   }

   @Override
   public final void surfaceDestroyed(SurfaceHolder surfaceHolder) {
   }

   public static Paint createPaint() {
      Paint paint = new Paint();
      paint.setAntiAlias(true);
      paint.setDither(true);
      paint.setFilterBitmap(true);
      return paint;
   }

   /**
    * Example: at density 2, 8 dp gives 16 px.
    */
   public static float dpToPx(ColorPickerView picker, float dp) {
      return dp * picker.getResources().getDisplayMetrics().density;
   }

   public final void redraw() {
      SurfaceHolder holder = getHolder();
      Canvas canvas = null;

      // Keeps asking for a canvas while the surface exists, then draws a single frame. Without a
      // surface nothing is drawn; surfaceChanged redraws once it exists.
      do {
         try {
            canvas = holder.lockCanvas();

            if (canvas != null) {
               canvas.drawColor(0xFF808080);
               hueRing.draw(canvas);
               svSquare.draw(canvas);
            }
         } catch (Throwable t) {
            // The canvas is posted back even when drawing fails, so the surface is not left
            // locked, and then the error is rethrown.
            if (canvas != null) {
               holder.unlockCanvasAndPost(canvas);
            }
            throw t;
         }

         if (canvas != null) {
            holder.unlockCanvasAndPost(canvas);
            return;
         }
      } while (canvas == null && holder.getSurface().isValid());
   }

   public ColorPickerView(Context context, int color) {
      super(context);
      getHolder().setFormat(PixelFormat.RGBA_8888);
      getHolder().addCallback(this);
      hsv = new float[3];
      // Only red, green and blue go into hsv, so the colour's alpha is discarded.
      Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
      hueRing = new HueRing(this);
      svSquare = new SvSquare(this);
   }

   /**
    * Replaces the whole hsv state from an RGB colour and redraws, without notifying the listener.
    */
   public void set_color(int color) {
      Color.RGBToHSV(Color.red(color), Color.green(color), Color.blue(color), hsv);
      redraw();
   }

   public void set_listener(ColorPickerListener listener) {
      this.listener = listener;
   }
}
