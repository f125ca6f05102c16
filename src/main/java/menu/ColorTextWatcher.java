/*
 * Keeps one color-component field valid and pushes edits into the picker's color. Outside hex mode
 * non-digits are stripped, empty text becomes "0", and the value is clamped to 255 and
 * reformatted. Text that needs rewriting is replaced, which fires this watcher again. Only text
 * that is already normalized reads all three fields into a new RGB color, and only when this
 * field's value changed.
 */
package menu;

import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;

import ru.dorvovio.dgvisualizer.menu.ColorPickerActivity;

public final class ColorTextWatcher implements TextWatcher {
   public final ColorPickerActivity activity;
   public int lastValue;

   @Override
   public final void afterTextChanged(Editable editable) {
      // Skips text the activity sets itself while updatingFields is true.
      if (!activity.updatingFields) {
         String text = editable.toString();
         String replacement;
         if (text.length() != 0) {
            String digits;
            if (!activity.hexMode) {
               digits = text.replaceAll("\\D", "");
            } else {
               digits = text;
            }

            if (digits.length() == 0) {
               replacement = "0";
            } else {
               replacement = activity.formatComponent(Math.min(activity.parseComponent(digits), 255));
               // Text already in normalized form needs no rewrite.
               if (replacement.equals(text)) {
                  replacement = null;
               }
            }
         } else {
            replacement = "0";
         }

         if (replacement != null) {
            // Replacing the text fires this watcher again with the normalized text, which then
            // reaches the color update below.
            editable.replace(0, editable.length(), replacement);
            return;
         }

         int value = this.activity.parseComponent(editable.toString());
         // lastValue starts at -1, so the first valid value always updates the color.
         if (this.lastValue != value) {
            this.lastValue = value;
            int red = activity.parseComponent(activity.redField.getText().toString());
            int green = activity.parseComponent(activity.greenField.getText().toString());
            int blue = activity.parseComponent(activity.blueField.getText().toString());
            int rgb = Color.rgb(red, green, blue);
            this.activity.setColor(rgb, true, false);
         }
      }

   }

   @Override
   public final void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
   }

   public ColorTextWatcher(ColorPickerActivity activity) {
      this.activity = activity;
      this.lastValue = -1;
   }

   @Override
   public final void onTextChanged(CharSequence sequence, int start, int before, int count) {
   }
}
