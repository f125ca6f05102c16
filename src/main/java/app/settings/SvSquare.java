/*
 * Draws the saturation/value square of ColorPickerView and maps touches inside it to the picker's
 * hsv[1] and hsv[2]. Its bounds and horizontal gradient are set by the picker's surfaceChanged.
 */
package app.settings;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;

public final class SvSquare {
   public final ColorPickerView parent;
   public final Rect bounds;
   public final Paint paint;
   public final float[] hsv;
   public final SliderThumb thumb;

   public LinearGradient gradient;

   public SvSquare(ColorPickerView parent) {
      this.parent = parent;
      bounds = new Rect();
      paint = ColorPickerView.createPaint();
      paint.setStyle(Paint.Style.FILL);
      // Full saturation and value, so once the hue is copied in, HSVToColor gives the pure hue for
      // the bottom of the vertical gradient.
      hsv = new float[] {0f, 1f, 1f};
      thumb = new SliderThumb(this);
   }

   public final void draw(Canvas canvas) {
      hsv[0] = parent.hsv[0];
      LinearGradient hueGradient = new LinearGradient(
         bounds.left, bounds.top, bounds.left, bounds.bottom,
         Color.WHITE, Color.HSVToColor(hsv), Shader.TileMode.CLAMP
      );
      paint.setShader(new ComposeShader(hueGradient, gradient, PorterDuff.Mode.SRC_OVER));
      canvas.drawRect(bounds, paint);
      thumb.fillPaint.setColor(Color.HSVToColor(parent.hsv));

      // Value runs left to right and saturation top to bottom. Both use the height, which equals
      // the width for the square built in surfaceChanged.
      float thumbX = bounds.left + parent.hsv[2] * (bounds.bottom - bounds.top);
      float thumbY = bounds.top + parent.hsv[1] * (bounds.bottom - bounds.top);

      canvas.drawCircle(thumbX, thumbY, thumb.thumbRadius, thumb.fillPaint);
      canvas.drawCircle(thumbX, thumbY, thumb.thumbRadius, thumb.strokePaint);
      canvas.drawCircle(thumbX, thumbY, thumb.thumbOuterRadius, thumb.shadowPaint);
   }

   public final void updateFromTouch(float x, float y) {
      float size = bounds.bottom - bounds.top;

      // Each is clamped to 0..1. Example: with top 165 and size 270, a touch at y 300 gives 0.5,
      // and a touch below the bottom gives 1.
      parent.hsv[1] = Math.max(Math.min((y - bounds.top) / size, 1f), 0f);
      parent.hsv[2] = Math.max(Math.min((x - bounds.left) / size, 1f), 0f);
   }
}
