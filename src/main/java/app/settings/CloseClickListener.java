package app.settings;

import android.content.Intent;
import android.view.View;

/**
 * mode 0 hides the keyboard through the panel; any other mode broadcasts menu_close.
 */
public final class CloseClickListener implements View.OnClickListener {

   public final int mode;
   public final SettingsPanel panel;

   public CloseClickListener(SettingsPanel panel, int mode) {
      this.mode = mode;
      this.panel = panel;
   }

   @Override
   public final void onClick(View view) {
      switch (mode) {
         case (0): {
            SettingsPanel.hideKeyboard(panel);
            break;
         }
         default: {
            this.panel.getContext().sendBroadcast(
               new Intent("com.example.visualizer.menu_close")
            );
            break;
         }
      }
   }
}
