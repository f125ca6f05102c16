/*
 * Handles taps in a MenuTemplateActivity. Closing goes through collapse without force, so an item
 * with changes stays open. Opening an item builds an editor view that matches the type of the
 * item's value, shades every other item and section, and records the item in openIndex. Only one
 * item can be open: tapping another item while one is open closes the open one first.
 */
package menu;

import android.view.View;
import android.widget.LinearLayout;

import app.settings.BooleanSettingView;
import app.settings.ColorSettingView;
import app.settings.IntegerSettingView;
import app.settings.SectionView;
import app.settings.SettingItemView;

import settings.BooleanPreference;
import settings.IntListPreference;
import settings.IntPreference;
import settings.IntValue;

import java.util.ArrayList;

/**
 * Action 0 is the back button, which collapses an open item or else finishes. Action 1 handles
 * taps on the base, items and sections by view tag.
 */
public final class MenuSectionClickListener implements View.OnClickListener {
   public final int action;
   public final MenuTemplateActivity activity;

   @Override
   public final void onClick(View view) {
      switch (this.action) {
      case 0: {
         if (activity.openIndex != -1) {
            activity.collapse(false);
         } else {
            activity.finish();
         }
         break;
      }
      default: {
         String tag = (String) view.getTag();
         switch (tag) {
         case "base":
         // Base and section taps only close the open item, never open anything.
         case "section": {
            if (activity.openIndex != -1) {
               activity.collapse(false);
            }
            break;
         }
         case "item": {
            // The index is found only for views registered through addItem.
            int index = activity.items.indexOf(view);
            int openIndex = activity.openIndex;
            // Tapping the item that is already open does nothing.
            if (index != openIndex) {
               // Another item is open: close it first instead of opening this one.
               if (openIndex != -1) {
                  activity.collapse(false);
               } else {
                  SettingItemView item = (SettingItemView) activity.items.get(index);
                  Object value = item.value;
                  LinearLayout layout;
                  // The editor view follows the value's type: Boolean, Integer or IntValue.
                  // collapse later reads item.layout as Changeable and clears it.
                  if (value instanceof Boolean) {
                     layout = new BooleanSettingView(item.getContext(), (BooleanPreference) item.setting);
                     item.layout = layout;
                  } else if (value instanceof Integer) {
                     layout = new IntegerSettingView(item.getContext(), (IntListPreference) item.setting);
                     item.layout = layout;
                  } else if (value instanceof IntValue) {
                     layout = new ColorSettingView(item.getContext(), (IntPreference) item.setting);
                     item.layout = layout;
                  }

                  // The editor takes the item's place, and its summary value and color views are
                  // hidden until collapse shows them again.
                  item.container.addView(item.layout, item.params);
                  item.valueView.setVisibility(View.GONE);
                  item.colorView.setVisibility(View.GONE);

                  // Shades every item except the opened one, then every section and the two
                  // activity shades; collapse hides these same views again.
                  for (int i = 0; i < activity.items.size(); ++i) {
                     if (i != index) {
                        ((SettingItemView) activity.items.get(i)).shade.setVisibility(View.VISIBLE);
                     }
                  }

                  for (SectionView sectionView : (ArrayList<SectionView>) activity.sections) {
                     sectionView.shade.setVisibility(View.VISIBLE);
                  }

                  activity.shadeView.setVisibility(View.VISIBLE);
                  activity.shadeBackgroundView.setVisibility(View.VISIBLE);
                  // Set last; collapse, back handling and the receivers all check it to find the
                  // open item.
                  activity.openIndex = index;
               }
            }
            break;
         }
         default:
            break;
         }
         break;
      }
      }

   }

   public MenuSectionClickListener(MenuTemplateActivity activity, int action) {
      this.action = action;
      this.activity = activity;
   }
}
