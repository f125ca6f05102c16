/*
 * Holds the three paints and two radii that SvSquare uses to draw its thumb: a filled disc, a
 * white 1 dp outline and a black 1 dp ring just outside it.
 */
package app.settings;

import android.graphics.Color;
import android.graphics.Paint;

public final class SliderThumb {
   public final SvSquare parent;
   public final float thumbRadius;
   public final float thumbOuterRadius;
   public final Paint fillPaint;
   public final Paint strokePaint;
   public final Paint shadowPaint;

   public SliderThumb(SvSquare parent) {
      this.parent = parent;
      float strokeWidth = ColorPickerView.dpToPx(parent.parent, 1f);
      fillPaint = ColorPickerView.createPaint();
      fillPaint.setStyle(Paint.Style.FILL);
      strokePaint = ColorPickerView.createPaint();
      strokePaint.setStyle(Paint.Style.STROKE);
      strokePaint.setStrokeWidth(strokeWidth);
      strokePaint.setColor(Color.WHITE);
      shadowPaint = ColorPickerView.createPaint();
      shadowPaint.setStyle(Paint.Style.STROKE);
      shadowPaint.setStrokeWidth(strokeWidth);
      shadowPaint.setColor(Color.BLACK);
      // Example at density 2: the stroke is 2 px, the radius 16 px and the outer ring 18 px.
      thumbRadius = ColorPickerView.dpToPx(parent.parent, 8f);
      thumbOuterRadius = thumbRadius + strokeWidth;
   }
}
