/*
 * Broadcast receiver that closes the menu's open setting item by force, even when it has changes;
 * with no item open it does nothing.
 */
package menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class CloseReceiver extends BroadcastReceiver {
   public final MenuTemplateActivity activity;

   @Override
   public final void onReceive(Context context, Intent intent) {
      if (activity.openIndex != -1) {
         activity.collapse(true);
      }

   }

   public CloseReceiver(MenuTemplateActivity activity) {
      this.activity = activity;
   }
}
