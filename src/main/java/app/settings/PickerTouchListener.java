/*
 * Touch handler for ColorPickerView. A press picks the part under it, moves keep editing that
 * part, and release ends the drag. After a handled press or move it redraws the picker and
 * notifies its listener. Every event is consumed.
 */
package app.settings;

import android.view.MotionEvent;
import android.view.View;

public final class PickerTouchListener implements View.OnTouchListener {
   public final ColorPickerView picker;

   public PickerTouchListener(ColorPickerView picker) {
      this.picker = picker;
   }

   @Override
   public final boolean onTouch(View view, MotionEvent event) {
      float x = event.getX();
      float y = event.getY();

      switch (event.getAction()) {
         case MotionEvent.ACTION_DOWN: {
            float distance = (float) Math.sqrt(
               Math.pow(x - picker.centerX, 2) + Math.pow(y - picker.centerY, 2)
            );

            // A press whose distance from centre lies between innerRadius and outerRadius,
            // inclusive, goes to the hue ring. Otherwise it must fall inside the square's bounds,
            // edges included, or nothing is selected.
            if (!(distance >= picker.hueRing.innerRadius && distance <= picker.hueRing.outerRadius)) {
               SvSquare svSquare = picker.svSquare;

               if (!(x >= svSquare.bounds.left && x <= svSquare.bounds.right
                   && y >= svSquare.bounds.top && y <= svSquare.bounds.bottom)) {
                  picker.mode = ColorPickerView.MODE_NONE;
                  return true;
               }

               picker.mode = ColorPickerView.MODE_SV_SQUARE;
               svSquare.updateFromTouch(x, y);
            } else {
               picker.mode = ColorPickerView.MODE_HUE_RING;
               picker.hueRing.updateAngle(x, y);
            }
            break;
         }
         case MotionEvent.ACTION_MOVE: {
            // Moves follow the part chosen on the press, so dragging off the ring keeps changing
            // the hue. With no part chosen, the event is consumed without a redraw.
            switch (picker.mode) {
               case ColorPickerView.MODE_HUE_RING: {
                  picker.hueRing.updateAngle(x, y);
                  break;
               }
               case ColorPickerView.MODE_SV_SQUARE: {
                  picker.svSquare.updateFromTouch(x, y);
                  break;
               }
               default: {
                  return true;
               }
            }
            break;
         }
         case MotionEvent.ACTION_UP: {
            picker.mode = ColorPickerView.MODE_NONE;
            return true;
         }
         default: {
            return true;
         }
      }

      picker.redraw();
      ColorPickerView.notifyListener(picker);
      return true;
   }
}
