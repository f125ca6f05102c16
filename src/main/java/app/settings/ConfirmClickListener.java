/*
 * Ok-button handler for a BooleanSettingView row. It compares the row's live portraitValue and
 * landscapeValue with the values passed in when the row was built.
 */
package app.settings;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

/**
 * Writes only the orientations whose value differs from the one captured when the row was built.
 * The menu closes either way.
 */
public final class ConfirmClickListener implements View.OnClickListener {
   public final BooleanSettingView settings;
   public final boolean initialPortrait;
   public final boolean initialLandscape;

   public ConfirmClickListener(BooleanSettingView settings, boolean initialPortrait, boolean initialLandscape) {
      this.settings = settings;
      this.initialPortrait = initialPortrait;
      this.initialLandscape = initialLandscape;
   }

   @Override
   public final void onClick(View view) {
      // Example: built with portrait false and landscape true, then portrait toggled on; only
      // portrait is written, with true. Toggling portrait on and back off writes nothing.
      if (initialPortrait != settings.portraitValue) {
         settings.setting.setValue(settings.portraitValue, Configuration.ORIENTATION_PORTRAIT);
      }
      if (initialLandscape != settings.landscapeValue) {
         settings.setting.setValue(settings.landscapeValue, Configuration.ORIENTATION_LANDSCAPE);
      }
      settings.getContext().sendBroadcast(new Intent("ru.dorvovio.dgvisualizer.menu_close"));
   }
}
