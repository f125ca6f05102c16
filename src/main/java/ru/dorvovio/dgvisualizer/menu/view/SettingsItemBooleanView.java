/*
 * Shows an on/off choice for one boolean setting, separately for portrait and landscape, and saves
 * the result only when OK is pressed. The constructor inflates the layout and marks any variant
 * that still has to be bought. It then wires the four option labels, OK and Cancel, and starts
 * both selections from the setting's current values. Tapping an unbought variant starts a purchase
 * through the shared billing object instead of selecting it, and the billing listener clears the
 * mark once the purchase completes. OK and Cancel both broadcast a menu-close intent, and close()
 * lets the owner drop this view's billing listeners.
 */
package ru.dorvovio.dgvisualizer.menu.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.HashMap;

import ru.dorvovio.dgvisualizer.R;
import ru.dorvovio.dgvisualizer.settings.Purchase;
import ru.dorvovio.dgvisualizer.settings.PurchaseBoolean;
import ru.dorvovio.dgvisualizer.settings.Setting;
import ru.dorvovio.dgvisualizer.settings.SettingBoolean;

public class SettingsItemBooleanView extends LinearLayout implements SettingsItemInterface
{
 private SettingBoolean setting;  // Связанный параметр
 /**
  * Maps a variant (true or false) to the purchase id that unlocks it. Only variants not yet bought
  * are present, and every option tap checks this map before selecting.
  */
 private final HashMap<Boolean, String> purchasable;  // Покупаемые варианты
 /**
  * These are working choices for each orientation, changed by taps and written back only on OK.
  * The changed flag goes true on the first accepted tap and is reported through changed().
  */
 private boolean selection_portrait,     // Текущие настройки
                 selection_landscape,    //
                 changed;                // Наличие внесенных МПль изменений

 /**
  * Leaves setting null and inflates nothing; only the public constructor produces a usable item.
  */
 private SettingsItemBooleanView(Context context)
 {
  super(context);
  changed = false;
  purchasable = new HashMap<>();
 }

 @SuppressLint("ClickableViewAccessibility")
 public SettingsItemBooleanView(Context context, SettingBoolean setting)
 {
  super(context);
  changed = false;
  purchasable = new HashMap<>();

  this.setting = setting;
  LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.settings_item_boolean_view, this, true);

  final TextView on_portrait = layout.findViewById(R.id.settings_item_boolean_view__tv_on_portrait),
                 off_portrait = layout.findViewById(R.id.settings_item_boolean_view__tv_off_portrait),
                 on_landscape = layout.findViewById(R.id.settings_item_boolean_view__tv_on_landscape),
                 off_landscape = layout.findViewById(R.id.settings_item_boolean_view__tv_off_landscape);

  // A null array means nothing is for sale. A purchase that is already bought is skipped, so its
  // variant stays selectable and unmarked.
  PurchaseBoolean[] purchases = this.setting.get_purchasable();
  if (purchases != null)
   for (Purchase purchase : purchases)
   {
    String id = purchase.get_id();
    if (!Setting.get_billing().is_purchased(id))
    {
     boolean variant = ((PurchaseBoolean)purchase).get_value();
     purchasable.put(variant, id);
     if (variant)                     // Покупаемый вариант включен:
     {
      mark_purchasable(on_portrait, true);     //   Помечаем как покупаемые;
      mark_purchasable(on_landscape, true);
      // When the purchase completes, the variant leaves the map and both orientation labels lose
      // their mark, so the next tap selects it instead of buying it.
      Setting.get_billing().set_listener(id, this, () ->
      {
       purchasable.remove(true);
       mark_purchasable(on_portrait, false);
       mark_purchasable(on_landscape, false);
      });
     }
     else
     {
      mark_purchasable(off_portrait, true);    //   Покупаемый вариант выключен.
      mark_purchasable(off_landscape, true);
      Setting.get_billing().set_listener(id, this, () ->
      {
       purchasable.remove(false);
       mark_purchasable(off_portrait, false);
       mark_purchasable(off_landscape, false);
      });
     }
    }
   }

  // Index 1 is portrait and 2 is landscape, matching set_value in the OK handler. The originals
  // are kept final so OK can compare against them and write only what differs.
  final boolean setting_portrait = this.setting.get_value(1),
                setting_landscape = this.setting.get_value(2);
  selection_portrait = setting_portrait;
  selection_landscape = setting_landscape;
  switch_background(on_portrait, off_portrait, selection_portrait);  //   Обработка клика:
  switch_background(on_landscape, off_landscape, selection_landscape);

  on_portrait.setOnClickListener(view ->
                                 {
                                  // A tap on the option that is already selected does nothing.
                                  // Example: portrait is off and "on" is unbought, so
                                  // purchasable.get(true) returns its id, a purchase starts and
                                  // the selection stays off.
                                  if (!selection_portrait)
                                  {
                                   String id = purchasable.get(true);           // Покупка включения
                                   if (id != null)                              // портретной ориентации;
                                    Setting.get_billing().purchase(id);
                                   else on_click(on_portrait, off_portrait, true, true);
                                  }
                                 });
  off_portrait.setOnClickListener(view ->
                                  {
                                   if (selection_portrait)
                                   {
                                    String id = purchasable.get(false);        // Покупка отключения
                                    if (id != null)                            // портретной ориентации;
                                     Setting.get_billing().purchase(id);
                                    else on_click(on_portrait, off_portrait, true, false);
                                   }
                                  });
  on_landscape.setOnClickListener(view ->
                                  {
                                   if (!selection_landscape)
                                   {
                                    String id = purchasable.get(true);          // Покупка включения
                                    if (id != null)                             // альбомной ориентации;
                                     Setting.get_billing().purchase(id);
                                    else on_click(on_landscape, off_landscape, false, true);
                                   }
                                  });
  off_landscape.setOnClickListener(view ->
                                   {
                                    if (selection_landscape)
                                    {
                                     String id = purchasable.get(false);        // Покупка отключения
                                     if (id != null)                            // альбомной ориентации;
                                      Setting.get_billing().purchase(id);
                                     else on_click(on_landscape, off_landscape, false, false);
                                    }
                                   });
                                                             //   Описание параметра:
  ((TextView)layout.findViewById(R.id.settings_item_boolean_view__tv_info)).setText(this.setting.get_info());
                                                             //   Обработка окончательного выбора:
  layout.findViewById(R.id.settings_item_boolean_view__b_ok).setOnClickListener(v ->
  {
   // Orientations left unchanged are not written, so pressing OK without edits leaves the setting
   // untouched.
   if (setting_portrait != selection_portrait)
    this.setting.set_value(selection_portrait, 1);
   if (setting_landscape != selection_landscape)
    this.setting.set_value(selection_landscape, 2);
                                                             //     Команда на закрытие меню:
   getContext().sendBroadcast(new Intent("ru.dorvovio.dgvisualizer.menu_close"));
  });
                                                             //   Обработка отмены выбора:
  layout.findViewById(R.id.settings_item_boolean_view__b_cancel).setOnClickListener(v ->
  {          // Ничего не делаем.           Команда на закрытие меню:
   // Cancel discards the working selections simply by never writing them.
   getContext().sendBroadcast(new Intent("ru.dorvovio.dgvisualizer.menu_close"));
  });
                                                             //   Приглушенный текст для заголовка
  TextView tv = ((context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) ? //  другой ориентации:
                 layout.findViewById(R.id.settings_item_boolean_view__tv_landscape)  :  //   В портретной;
                 layout.findViewById(R.id.settings_item_boolean_view__tv_portrait));    //   В альбомной.
  tv.setTextColor(0xff0c7b7b);
 }

 @Override
 protected void onVisibilityChanged(View changedView, int visibility)
 {
  super.onVisibilityChanged(changedView, visibility);
  // Fires only for this view itself, not for ancestors whose visibility changes. The broadcast
  // carries getTop(), the view's offset within its parent, so a receiver can scroll to it.
  if (changedView == this && visibility == View.VISIBLE)
  {
   Intent intent = new Intent("ru.dorvovio.dgvisualizer.menu_scroll");
   intent.putExtra("scroll_delta_y", getTop());
   getContext().sendBroadcast(intent);
  }
 }

 /**
  * Shared by all four non-purchase taps: it repaints the pair, stores the choice for the given
  * orientation and marks the item as edited.
  */
 private void on_click(TextView on, TextView off, boolean portrait, boolean activate)
 {
  switch_background(on, off, activate);
  if (portrait) selection_portrait = activate;
  else selection_landscape = activate;
  changed = true;
 }

 private void switch_background(TextView on, TextView off, boolean activate)
 {
  int on_drawable, off_drawable;
  // The chosen label gets the checked drawable and the bright text colour. The other label gets
  // the unchecked drawable and the colour also used for the muted header.
  if (activate)
  {
   on_drawable = R.drawable.view_checked;
   off_drawable = R.drawable.view_unchecked;
   on.setTextColor(0xff18f7f7);
   off.setTextColor(0xff0c7b7b);
  }
  else
  {
   on_drawable = R.drawable.view_unchecked;
   off_drawable = R.drawable.view_checked;
   on.setTextColor(0xff0c7b7b);
   off.setTextColor(0xff18f7f7);
  }
  // API 22 and later use the theme-aware getDrawable with a null theme, 16 to 21 use
  // setBackground, and older versions only have setBackgroundDrawable.
  if (Build.VERSION.SDK_INT >= 22)
  {
   on.setBackground(getResources().getDrawable(on_drawable, null));
   off.setBackground(getResources().getDrawable(off_drawable, null));
  }
  else if (Build.VERSION.SDK_INT >= 16)
  {
   on.setBackground(getResources().getDrawable(on_drawable));
   off.setBackground(getResources().getDrawable(off_drawable));
  }
  else
  {
   //noinspection deprecation
   on.setBackgroundDrawable(getResources().getDrawable(on_drawable));
   //noinspection deprecation
   off.setBackgroundDrawable(getResources().getDrawable(off_drawable));
  }
 }

 /**
  * Marking wraps the label's whole text in italic and strikethrough spans. Unmarking sets the text
  * to a plain String copy, which drops every span.
  */
 private void mark_purchasable(TextView view, boolean activate)
 {
  if (activate)
  {
   SpannableString s = new SpannableString(view.getText());
   s.setSpan(new StyleSpan(Typeface.ITALIC), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
   s.setSpan(new StrikethroughSpan(), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
   view.setText(s);
  }
  else
   view.setText(view.getText().toString());
 }

 // Реализация интерфейса SettingsItemInterface:

 @Override
 public boolean changed() { return changed; }

 /**
  * Billing listeners are registered only for unbought variants, so an empty map means there is
  * nothing to reset.
  */
 @Override
 public void close() { if (!purchasable.isEmpty()) Setting.get_billing().reset_listeners(this); }
}
