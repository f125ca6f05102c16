package app.settings;

import android.content.Intent;
import android.view.View;

import settings.IntValue;

/**
 * Writes only the colours that differ from the values captured at construction, wrapped in
 * IntValue. Slot 1 is portrait and slot 2 landscape. The menu closes even with no change.
 */
public final class ColorConfirmClickListener implements View.OnClickListener {
   public final ColorSettingView settings;
   public final int initialPortrait;
   public final int initialLandscape;

   public ColorConfirmClickListener(ColorSettingView settings, int initialPortrait, int initialLandscape) {
      this.settings = settings;
      this.initialPortrait = initialPortrait;
      this.initialLandscape = initialLandscape;
   }

   @Override
   public final void onClick(View view) {
      ColorSettingView s = settings;
      int initPort = initialPortrait;
      int initLand = initialLandscape;

      if (initPort != s.portraitColor) {
         s.setting.setValue(new IntValue(s.portraitColor), 1);
      }
      if (initLand != s.landscapeColor) {
         s.setting.setValue(new IntValue(s.landscapeColor), 2);
      }
      s.getContext().sendBroadcast(new Intent("ru.dorvovio.dgvisualizer.menu_close"));
   }
}
