/*
 * Draws the hue ring of ColorPickerView and turns a touch point into the picker's hue. Its radii
 * are set by the picker's surfaceChanged.
 */
package app.settings;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import common.HueIndicator;

public final class HueRing {
   public final ColorPickerView view;
   public final int[] hueColors;
   public final Paint paint;
   public final HueIndicator hueIndicator;

   public float circleRadius;
   public float outerRadius;
   public float innerRadius;

   public HueRing(ColorPickerView view) {
      this.view = view;
      paint = ColorPickerView.createPaint();
      paint.setStyle(Paint.Style.STROKE);
      // Seven stops with red at both ends, so the sweep gradient closes without a seam where 360
      // degrees meets 0.
      hueColors = new int[] {
         Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
         Color.BLUE, Color.MAGENTA, Color.RED
      };
      hueIndicator = new HueIndicator(this);
   }

   public final void draw(Canvas canvas) {
      canvas.drawCircle(view.centerX, view.centerY, circleRadius, paint);

      // Marker line across the ring at the current hue angle.
      double hueRadians = Math.toRadians(view.hsv[0]);
      float cos = (float) Math.cos(hueRadians);
      float sin = (float) Math.sin(hueRadians);
      float cx = view.centerX;
      float cy = view.centerY;
      canvas.drawLine(
         innerRadius * cos + cx, innerRadius * sin + cy,
         cos * outerRadius + cx, outerRadius * sin + cy,
         hueIndicator.paint
      );
   }

   public final void updateAngle(float x, float y) {
      // Screen y grows downward, so angles run clockwise from the right. Example: a touch 10 px
      // left of and 10 px below centre gives atan(-1) = -45, plus 180 for the left half, which is
      // 135. A touch 10 px right and 10 px above gives -45 plus 360, which is 315.
      float angle = (float) Math.toDegrees(Math.atan((y - view.centerY) / (x - view.centerX)));

      if (x < view.centerX) {
         angle += 180f;
      } else if (y < view.centerY) {
         angle += 360f;
      }

      view.hsv[0] = angle % 360f;
   }
}
