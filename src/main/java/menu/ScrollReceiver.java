/*
 * Broadcast receiver that scrolls the menu to the open setting item, shifted by the intent's
 * scroll_delta_y extra.
 */
package menu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.ScrollView;

import app.settings.SettingItemView;

public final class ScrollReceiver extends BroadcastReceiver {
   public final MenuTemplateActivity activity;
   public final ScrollView scrollView;

   @Override
   public final void onReceive(Context context, Intent intent) {
      int openIndex = activity.openIndex;
      if (openIndex != -1) {
         int top = ((SettingItemView) activity.items.get(openIndex)).getTop();
         int deltaY = intent.getIntExtra("scroll_delta_y", 0);
         // Example: an item top of 400 with delta -50 scrolls to 350; with no extra the item's top
         // goes to the top of the view.
         this.scrollView.smoothScrollTo(0, top + deltaY);
      }

   }

   public ScrollReceiver(MenuTemplateActivity activity, ScrollView scrollView) {
      this.activity = activity;
      this.scrollView = scrollView;
   }
}
