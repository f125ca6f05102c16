/*
 * Click handler for an IntegerSettingView row: mode 0 calls IntegerSettingView.hideKeyboard on the
 * row, and any other mode broadcasts menu_close from the row's context.
 */
package app.settings;

import android.content.Intent;
import android.view.View;

public final class CloseClickListener implements View.OnClickListener {

   public final int mode;
   public final IntegerSettingView panel;

   public CloseClickListener(IntegerSettingView panel, int mode) {
      this.mode = mode;
      this.panel = panel;
   }

   @Override
   public final void onClick(View view) {
      switch (mode) {
         case (0): {
            IntegerSettingView.hideKeyboard(panel);
            break;
         }
         default: {
            this.panel.getContext().sendBroadcast(
               new Intent("ru.dorvovio.dgvisualizer.menu_close")
            );
            break;
         }
      }
   }
}
