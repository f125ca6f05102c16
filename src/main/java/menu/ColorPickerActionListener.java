/*
 * Click handler for the color picker. Action 0 applies value as the current color; any other
 * action finishes the picker and returns selectedColor to the caller.
 */
package menu;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import ru.dorvovio.dgvisualizer.menu.ColorPickerActivity;

public final class ColorPickerActionListener implements View.OnClickListener {
   public final int action;
   public final ColorPickerActivity activity;
   public final int value;

   @Override
   public final void onClick(View view) {
      // value is the color this listener was built with. For the finishing action it serves as the
      // baseline, so leaving with the same color reports RESULT_CANCELED.
      switch (this.action) {
      case 0:
         this.activity.setColor(this.value, true, true);
         break;
      default:
         // RESULT_OK only when the color actually changed.
         int resultCode;
         if (this.activity.selectedColor == this.value) {
            // The color extra is sent in both cases.
            resultCode = Activity.RESULT_CANCELED;
         } else {
            resultCode = Activity.RESULT_OK;
         }

         Intent intent = new Intent();
         // MenuTemplateActivity.onActivityResult reads this back under the same key.
         intent.putExtra("color_picker_selected_color", this.activity.selectedColor);
         this.activity.setResult(resultCode, intent);
         this.activity.finish();
      }
   }

   public ColorPickerActionListener(ColorPickerActivity activity, int value, int action) {
      this.action = action;
      this.activity = activity;
      this.value = value;
   }
}
