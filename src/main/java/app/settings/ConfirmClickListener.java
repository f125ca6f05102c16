package app.settings;

import android.content.Intent;
import android.view.View;

/**
 * Writes only the orientations whose value differs from the one captured when the row was built.
 * Slot 1 is portrait and slot 2 landscape. The menu closes either way.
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
      BooleanSettingView s = settings;
      boolean initPort = initialPortrait;
      boolean initLand = initialLandscape;

      if (initPort != s.portraitValue) {
         s.setting.setValue(s.portraitValue, 1);
      }
      if (initLand != s.landscapeValue) {
         s.setting.setValue(s.landscapeValue, 2);
      }
      s.getContext().sendBroadcast(new Intent("ru.dorvovio.dgvisualizer.menu_close"));
   }
}
