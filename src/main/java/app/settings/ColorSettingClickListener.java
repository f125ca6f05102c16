/*
 * Click handler for a ColorSettingView row: mode 0 opens the picker for portrait and mode 1 for
 * landscape. Any other mode broadcasts menu_close.
 */
package app.settings;

import android.content.Intent;
import android.view.View;

public final class ColorSettingClickListener implements View.OnClickListener {

   public final int mode;
   public final ColorSettingView view;

   public ColorSettingClickListener(ColorSettingView view, int mode) {
      this.mode = mode;
      this.view = view;
   }

   @Override
   public final void onClick(View view) {
      switch (mode) {
         case (0): {
            // The row counts as changed as soon as a picker opens, whatever colour comes back.
            this.view.changed = true;
            ColorSettingView.launchPicker(this.view, true);
            break;
         }
         case (1): {
            this.view.changed = true;
            ColorSettingView.launchPicker(this.view, false);
            break;
         }
         default: {
            this.view.getContext().sendBroadcast(
               new Intent("ru.dorvovio.dgvisualizer.menu_close")
            );
            break;
         }
      }
   }
}
