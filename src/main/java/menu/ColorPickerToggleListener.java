/*
 * Click handler for the color picker. Action 0 toggles hexMode and refreshes the fields; any other
 * action closes the picker without setting a result.
 */
package menu;

import android.view.View;

import ru.dorvovio.dgvisualizer.menu.ColorPickerActivity;

public final class ColorPickerToggleListener implements View.OnClickListener {
   public final int action;
   public final ColorPickerActivity activity;

   @Override
   public final void onClick(View view) {
      switch (this.action) {
      case 0:
         // Flipped before toggleHexMode, so that call sees the new mode.
         this.activity.hexMode ^= true;
         this.activity.toggleHexMode(true);
         break;
      default:
         this.activity.finish();
      }
   }

   public ColorPickerToggleListener(ColorPickerActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }
}
