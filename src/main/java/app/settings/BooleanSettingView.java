/*
 * Builds one settings row with on and off choices for a boolean preference, once for portrait and
 * once for landscape. The constructor reads both stored values, styles the four choices and gives
 * each a ToggleClickListener. Those listeners call select, which restyles the pair and updates
 * portraitValue or landscapeValue and the changed flag. The Ok button's ConfirmClickListener
 * compares those fields with the values read here and writes only the differences. A preference
 * with effects can lock its on choices behind a purchase, which is recorded in pendingMessages.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import common.EffectOption;
import app.billing.BillingManager;
import app.ui.ButtonClickListener;
import ru.dorvovio.dgvisualizer.R;
import settings.BooleanPreference;
import settings.Preference;
import settings.Settings;

public final class BooleanSettingView extends LinearLayout implements Changeable {
   public BooleanPreference setting;
   /**
    * Set by select on any accepted toggle, even one that ends back at the stored value; isChanged
    * reports it.
    */
   public boolean changed = false;
   /**
    * Maps a value the user might pick to the purchase id that must be bought first. When an entry
    * exists for the target value, ToggleClickListener starts that purchase instead of selecting
    * it.
    */
   public final HashMap<Boolean, String> pendingMessages = new HashMap<>();
   /**
    * Values currently shown as selected, one per orientation. They start as the stored ones and
    * are saved only when Ok is pressed.
    */
   public boolean portraitValue;
   public boolean landscapeValue;

   /**
    * Marks a choice as locked by italicising and striking through its whole current text. Passing
    * false replaces the text with its plain string, which drops every span, not only these two.
    */
   public final void applyStrike(TextView view, boolean enabled) {
      CharSequence text;

      if (enabled) {
         SpannableString spannable = new SpannableString(view.getText());
         spannable.setSpan(
            new StyleSpan(Typeface.ITALIC), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
         );
         spannable.setSpan(
            new StrikethroughSpan(), 0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
         );
         text = spannable;
      } else {
         text = view.getText().toString();
      }

      view.setText(text);
   }

   public BooleanSettingView(Context context, BooleanPreference preference) {
      super(context);
      setting = preference;
      LayoutInflater inflater = (LayoutInflater) context.getSystemService(
         Context.LAYOUT_INFLATER_SERVICE
      );
      int layoutId = R.layout.settings_item_boolean_view;
      LinearLayout root = (LinearLayout) inflater.inflate(layoutId, this, true);
      TextView tvPortraitOn = (TextView) root.findViewById(R.id.settings_item_boolean_view__tv_on_portrait);
      TextView tvPortraitOff = (TextView) root.findViewById(R.id.settings_item_boolean_view__tv_off_portrait);
      TextView tvLandscapeOn = (TextView) root.findViewById(R.id.settings_item_boolean_view__tv_on_landscape);
      TextView tvLandscapeOff = (TextView) root.findViewById(R.id.settings_item_boolean_view__tv_off_landscape);
      // The lock check ignores the individual effect, so a null or empty list leaves the row
      // unlocked and any other list can lock it. Each extra pass overwrites the same map entry and
      // strikes the same views again.
      if (preference.effects != null) {
         for (EffectOption effect : preference.effects) {
            BillingManager manager = Preference.registryEntry;
            // The "on" choices stay locked while the microphone input is not purchased.
            boolean isLocked = manager.isUnsupportedSdk() || !manager.ownedSkus.contains("input_microphone");

            if (isLocked) {
               pendingMessages.put(Boolean.TRUE, "input_microphone");
               applyStrike(tvPortraitOn, true);
               applyStrike(tvLandscapeOn, true);
               // refresh later removes this row's entry from the registry's listener map.
               Settings.registry.addListener(
                  this,
                  new PurchaseAckListener(this, tvPortraitOn, tvLandscapeOn, 0)
               );
            }
         }
      }
      boolean portraitValue = (Boolean) preference.valueFor(Configuration.ORIENTATION_PORTRAIT);
      boolean landscapeValue = (Boolean) preference.valueFor(Configuration.ORIENTATION_LANDSCAPE);
      // The locals are also handed to ConfirmClickListener as its fixed baseline, so later
      // toggles, which change only these fields, never move it.
      this.portraitValue = portraitValue;
      this.landscapeValue = landscapeValue;
      styleChoices(tvPortraitOn, tvPortraitOff, portraitValue);
      styleChoices(tvLandscapeOn, tvLandscapeOff, landscapeValue);
      // Modes 0 to 3 are portrait on, portrait off, landscape on and landscape off. Each listener
      // gets its orientation's pair of views so select can restyle both.
      tvPortraitOn.setOnClickListener(
         new ToggleClickListener(this, tvPortraitOn, tvPortraitOff, 0)
      );
      tvPortraitOff.setOnClickListener(
         new ToggleClickListener(this, tvPortraitOn, tvPortraitOff, 1)
      );
      tvLandscapeOn.setOnClickListener(
         new ToggleClickListener(this, tvLandscapeOn, tvLandscapeOff, 2)
      );
      tvLandscapeOff.setOnClickListener(
         new ToggleClickListener(this, tvLandscapeOn, tvLandscapeOff, 3)
      );
      TextView tvInfo = (TextView) root.findViewById(R.id.settings_item_boolean_view__tv_info);
      tvInfo.setText(preference.getSummaryText());
      View btnOk = root.findViewById(R.id.settings_item_boolean_view__b_ok);
      btnOk.setOnClickListener(new ConfirmClickListener(this, portraitValue, landscapeValue));
      View btnCancel = root.findViewById(R.id.settings_item_boolean_view__b_cancel);
      btnCancel.setOnClickListener(new ButtonClickListener(this, 2));
      // Any orientation other than landscape, undefined included, recolours the landscape label.
      int activeOrientationId = context.getResources().getConfiguration().orientation
            != Configuration.ORIENTATION_LANDSCAPE
         ? R.id.settings_item_boolean_view__tv_landscape
         : R.id.settings_item_boolean_view__tv_portrait;
      TextView tvActive = (TextView) root.findViewById(activeOrientationId);
      tvActive.setTextColor(0xFF0C7B7B);
   }

   @Override
   public final void refresh() {
      // In the shown code only a locked row registers a listener, so only then is there an entry
      // to drop.
      if (!pendingMessages.isEmpty()) {
         ((HashMap) Settings.registry.listeners).remove(this);
      }
   }

   @Override
   public final boolean isChanged() {
      return changed;
   }

   /**
    * Applies a choice: it restyles the pair, stores the value in the portrait or landscape field
    * and marks the row changed. The preference itself is untouched until Ok.
    */
   public final void select(TextView onView, TextView offView, boolean portrait, boolean value) {
      styleChoices(onView, offView, value);
      if (portrait) {
         this.portraitValue = value;
      } else {
         this.landscapeValue = value;
      }
      changed = true;
   }

   /**
    * The selected side gets 0xFF18F7F7 and the checked drawable, and the other side gets
    * 0xFF0C7B7B and the unchecked one. With on false the roles swap, so offView is highlighted.
    */
   public final void styleChoices(TextView onView, TextView offView, boolean on) {
      int viewColor;
      int otherColor;
      int selectedId;
      int unselectedId;

      if (on) {
         viewColor = 0xFF18F7F7;
         otherColor = 0xFF0C7B7B;
         selectedId = R.drawable.view_checked;
         unselectedId = R.drawable.view_unchecked;
      } else {
         viewColor = 0xFF0C7B7B;
         otherColor = 0xFF18F7F7;
         selectedId = R.drawable.view_unchecked;
         unselectedId = R.drawable.view_checked;
      }
      onView.setTextColor(viewColor);
      offView.setTextColor(otherColor);
      // API 22 and up passes a null theme to getDrawable. API 16 to 21 use the one-argument
      // getDrawable with setBackground. Older releases lack setBackground and use
      // setBackgroundDrawable.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
         onView.setBackground(getResources().getDrawable(selectedId, null));
         offView.setBackground(getResources().getDrawable(unselectedId, null));
      } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
         onView.setBackground(getResources().getDrawable(selectedId));
         offView.setBackground(getResources().getDrawable(unselectedId));
      } else {
         onView.setBackgroundDrawable(getResources().getDrawable(selectedId));
         offView.setBackgroundDrawable(getResources().getDrawable(unselectedId));
      }
   }

   @Override
   public final void onVisibilityChanged(View changedView, int visibility) {
      super.onVisibilityChanged(changedView, visibility);
      // Reacts only when this row itself becomes visible, not to changes coming from an ancestor.
      // It broadcasts the row's top offset within its parent, in pixels, under scroll_delta_y.
      if (changedView == this && visibility == View.VISIBLE) {
         Intent intent = new Intent("ru.dorvovio.dgvisualizer.menu_scroll");
         intent.putExtra("scroll_delta_y", getTop());
         getContext().sendBroadcast(intent);
      }
   }
}
