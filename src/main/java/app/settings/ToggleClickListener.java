/*
 * Click handler for one choice of a BooleanSettingView row. Modes 0 and 1 set portrait on and off,
 * mode 2 sets landscape on, and any other mode sets landscape off. A click on the choice already
 * selected does nothing. Otherwise, if pendingMessages has an entry for the target value, a
 * purchase for that id starts and the value stays put; if not, select applies it.
 */
package app.settings;

import android.view.View;
import android.widget.TextView;

import settings.Preference;

public final class ToggleClickListener implements View.OnClickListener {
   public final BooleanSettingView settings;
   public final TextView onView;
   public final TextView offView;

   /**
    * onView and offView must be the pair for the mode's orientation, since select restyles exactly
    * these two.
    */
   public ToggleClickListener(BooleanSettingView settings, TextView onView, TextView offView, int mode) {
      this.settings = settings;
      this.onView = onView;
      this.offView = offView;
      this.mode = mode;
   }

   public final int mode;

   @Override
   public final void onClick(View view) {
      switch (mode) {
         case (0): {
            BooleanSettingView s = settings;
            TextView on = onView;
            TextView off = offView;
            // Example: portrait is false and pendingMessages holds an id under TRUE. The click
            // starts that purchase, and the row is neither restyled nor marked changed.
            if (!s.portraitValue) {
               if (s.pendingMessages.get(Boolean.TRUE) != null) {
                  Preference.registryEntry.startPurchase((String) s.pendingMessages.get(Boolean.TRUE));
                  break;
               } else {
                  s.select(on, off, true, true);
               }
            }
            break;
         }
         case (1): {
            BooleanSettingView s = settings;
            TextView on = onView;
            TextView off = offView;
            if (s.portraitValue) {
               if (s.pendingMessages.get(Boolean.FALSE) != null) {
                  Preference.registryEntry.startPurchase((String) s.pendingMessages.get(Boolean.FALSE));
                  break;
               } else {
                  s.select(on, off, true, false);
               }
            }
            break;
         }
         case (2): {
            BooleanSettingView s = settings;
            TextView on = onView;
            TextView off = offView;
            if (!s.landscapeValue) {
               if (s.pendingMessages.get(Boolean.TRUE) != null) {
                  Preference.registryEntry.startPurchase((String) s.pendingMessages.get(Boolean.TRUE));
                  break;
               } else {
                  s.select(on, off, false, true);
               }
            }
            break;
         }
         default: {
            BooleanSettingView s = settings;
            TextView on = onView;
            TextView off = offView;
            if (s.landscapeValue) {
               if (s.pendingMessages.get(Boolean.FALSE) != null) {
                  Preference.registryEntry.startPurchase((String) s.pendingMessages.get(Boolean.FALSE));
                  break;
               } else {
                  s.select(on, off, false, false);
               }
            }
            break;
         }
      }
   }
}
