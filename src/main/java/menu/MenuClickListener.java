/*
 * Click handler for the main menu. Action 0 opens settings, action 1 opens colors, action 2
 * finishes with result code 2, and any other action just finishes.
 */
package menu;

import android.content.Intent;
import android.view.View;

import ru.dorvovio.dgvisualizer.menu.MenuActivity;
import ru.dorvovio.dgvisualizer.menu.MenuColorsActivity;
import ru.dorvovio.dgvisualizer.menu.MenuSettingsActivity;

public final class MenuClickListener implements View.OnClickListener {
   public final int action;
   public final MenuActivity activity;

   @Override
   public final void onClick(View view) {
      switch (this.action) {
      case 0:
         this.activity.startActivity(new Intent(this.activity, MenuSettingsActivity.class));
         break;
      case 1:
         this.activity.startActivity(new Intent(this.activity, MenuColorsActivity.class));
         break;
      case 2:
         // Result code 2 sets this exit apart from a plain finish, which keeps the default result.
         this.activity.setResult(2);
         this.activity.finish();
         break;
      default:
         this.activity.finish();
      }

   }

   public MenuClickListener(MenuActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }
}
