/*
 * Ok-button handler for a ColorSettingView row. It holds the colours the row first read from its
 * preference as the baseline for onClick.
 */
package app.settings;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;

import settings.IntValue;

/**
 * Writes only the colours that differ from the values captured at construction, wrapped in
 * IntValue. The menu closes even with no change.
 */
public final class ColorConfirmClickListener implements View.OnClickListener {
   public final ColorSettingView settings;
   /**
    * These fields are final, so the row's later colour fields are always compared against the
    * first colours read.
    */
   public final int initialPortrait;
   public final int initialLandscape;

   public ColorConfirmClickListener(ColorSettingView settings, int initialPortrait, int initialLandscape) {
      this.settings = settings;
      this.initialPortrait = initialPortrait;
      this.initialLandscape = initialLandscape;
   }

   @Override
   public final void onClick(View view) {
      // Example: with a portrait baseline of 0xFF112233 that is still current and landscape moved
      // to 0xFF445566, only the landscape value is written. A colour that is changed and then
      // picked back counts as unchanged.
      if (initialPortrait != settings.portraitColor) {
         settings.setting.setValue(new IntValue(settings.portraitColor), Configuration.ORIENTATION_PORTRAIT);
      }
      if (initialLandscape != settings.landscapeColor) {
         settings.setting.setValue(new IntValue(settings.landscapeColor), Configuration.ORIENTATION_LANDSCAPE);
      }
      settings.getContext().sendBroadcast(new Intent("ru.dorvovio.dgvisualizer.menu_close"));
   }
}
