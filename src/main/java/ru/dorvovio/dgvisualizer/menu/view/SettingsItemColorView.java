/*
 * Lets the user pick a colour for one colour setting, separately for portrait and landscape, and
 * saves the picks on OK. Tapping either swatch asks the hosting activity to open a colour picker
 * with the current and the default colour. The activity reports back through color_picker_result,
 * which updates the working colour together with its hex label and swatch. OK writes only the
 * colours that differ from those read at construction, and both OK and Cancel then broadcast a
 * menu-close intent.
 */
package ru.dorvovio.dgvisualizer.menu.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import ru.dorvovio.dgvisualizer.R;
import ru.dorvovio.dgvisualizer.menu.ColorPickerActivityInterface;
import ru.dorvovio.dgvisualizer.menu.ColorPickerViewInterface;
import ru.dorvovio.dgvisualizer.settings.Color;
import ru.dorvovio.dgvisualizer.settings.SettingColor;

public class SettingsItemColorView extends LinearLayout implements ColorPickerViewInterface, SettingsItemInterface
{
 private SettingColor setting;         // Связанный параметр
 /**
  * Held weakly so the item does not keep the activity alive. The constructor casts the context, so
  * the context must implement ColorPickerActivityInterface or construction throws
  * ClassCastException.
  */
 private WeakReference<ColorPickerActivityInterface> activity;
 private TextView tv_portrait, tv_landscape;
 private View v_portrait, v_landscape;
 /**
  * Working ARGB colours, replaced by picker results and written back only on OK.
  */
 private int color_portrait, color_landscape;
 private boolean changed;              // Наличие внесенных МПль изменений

 /**
  * Leaves setting and activity null; only the public constructor produces a usable item.
  */
 private SettingsItemColorView(Context context)
 {
  super(context);
  changed = false;
 }

 public SettingsItemColorView(Context context, SettingColor setting)
 {
  super(context);
  changed = false;

  activity = new WeakReference<>((ColorPickerActivityInterface)context);

  this.setting = setting;
  // Index 1 is portrait and 2 is landscape. The originals are final so the OK handler can compare
  // against them.
  final int setting_color_portrait = this.setting.get_value(1).get_value(),
            setting_color_landscape = this.setting.get_value(2).get_value();
  color_portrait = setting_color_portrait;
  color_landscape = setting_color_landscape;
  LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.settings_item_color_view, this, true);
                                                             //   Ссылки на элементы, отражающие
  tv_portrait = layout.findViewById(R.id.settings_item_color_view__tv_color_portrait);  //   выбранные цвета:
  v_portrait = layout.findViewById(R.id.settings_item_color_view__v_color_portrait);    //   Портретный;
  tv_landscape = layout.findViewById(R.id.settings_item_color_view__tv_color_landscape); //  Альбомный.
  v_landscape = layout.findViewById(R.id.settings_item_color_view__v_color_landscape);
                                                             //   Обработка кликов:
  layout.findViewById(R.id.settings_item_color_view__fl_color_portrait).setOnClickListener(new View.OnClickListener()  //   Портретный;
  {
   @Override public void onClick(View v)
   {
    // changed is set as soon as the picker is requested, even if the user then returns the same
    // colour.
    changed = true;          // ... Сменить цвет,
    call_color_picker(true); //     портретной ориентации.
   }
  });
  layout.findViewById(R.id.settings_item_color_view__fl_color_landscape).setOnClickListener(new View.OnClickListener()  //   Альбомный;
  {
   @Override public void onClick(View v)
   {
    changed = true;           // ... Сменить цвет,
    call_color_picker(false); //     альбомной ориентации.
   }
  });
                                                             //   Отображение текущих цветов:
  set_color(tv_portrait, v_portrait, color_portrait);        //   Портретная ориентация;
  set_color(tv_landscape, v_landscape, color_landscape);     //   Альбомная.
                                                             //   Описание параметра:
  ((TextView)layout.findViewById(R.id.settings_item_color_view__tv_info)).setText(this.setting.get_info());
                                                             //   Обработка окончательного выбора:
  layout.findViewById(R.id.settings_item_color_view__b_ok).setOnClickListener(new View.OnClickListener()
  {
   @Override public void onClick(View v)
   {
    // Example: if portrait changed and landscape did not, only set_value(..., 1) runs, with the
    // colour wrapped in a new Color.
    if (setting_color_portrait != color_portrait)
     setting.set_value(new Color(color_portrait), 1);
    if (setting_color_landscape != color_landscape)
     setting.set_value(new Color(color_landscape), 2);
                                                             //     Команда на закрытие меню:
    getContext().sendBroadcast(new Intent("ru.dorvovio.dgvisualizer.menu_close"));
   }
  });
                                                             //   Обработка отмены выбора:
  layout.findViewById(R.id.settings_item_color_view__b_cancel).setOnClickListener(new View.OnClickListener()
  {
   @Override public void onClick(View v)
   {          // Ничего не поделаешь.        Команда на закрытие меню:
    getContext().sendBroadcast(new Intent("ru.dorvovio.dgvisualizer.menu_close"));
   }
  });
                                                             //   Приглушенный текст для заголовка
  TextView tv = ((context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) ? //  другой ориентации:
                 layout.findViewById(R.id.settings_item_color_view__tv_landscape)  :  //   В портретной;
                 layout.findViewById(R.id.settings_item_color_view__tv_portrait));    //   В альбомной.
  tv.setTextColor(0xff0c7b7b);
 }

 @Override
 protected void onVisibilityChanged(View changedView, int visibility)
 {
  super.onVisibilityChanged(changedView, visibility);
  // Only this view's own visibility triggers the scroll broadcast, which carries the view's top
  // offset within its parent.
  if (changedView == this && visibility == View.VISIBLE)
  {
   Intent intent = new Intent("ru.dorvovio.dgvisualizer.menu_scroll");
   intent.putExtra("scroll_delta_y", getTop());
   getContext().sendBroadcast(intent);
  }
 }

 private void set_color(TextView tv, View v, int color)  // Отображение выбранного цвета:
 {
  // The colour is ARGB. Alpha is set to FF so the hex string has 8 digits and substring(2) drops
  // them. For example, 0xff18f7f7 and 0x0018f7f7 give "ff18f7f7" and show "18F7F7".
  tv.setText(Integer.toHexString(color | 0xFF000000).substring(2).toUpperCase()); //   Код цвета;
  v.setBackgroundColor(color);      //   Цветной блок.
 }

 private void call_color_picker(boolean portrait)
 {
  int color = portrait ? color_portrait : color_landscape,
      index = portrait ? 1 : 2;
  // The default for the same orientation index is passed along with the current colour, so the
  // picker receives both.
  int def = setting.get_default(index).get_value();
  activity.get().request_color_picker(this, portrait, color, def);
 }

 //  Реализация интерфейсов ColorPickerViewInterface и SettingsItemInterface:

 @Override
 public boolean changed() { return changed; }

 @Override
 public void color_picker_result(boolean portrait, int color)
 {
  // Called back by the activity. It only updates the working colour and the display, so nothing is
  // saved until OK.
  if (portrait)
  {
   color_portrait = color;
   set_color(tv_portrait, v_portrait, color_portrait);
  }
  else
  {
   color_landscape = color;
   set_color(tv_landscape, v_landscape, color_landscape);
  }
 }

 /**
  * No listeners or resources are registered, so there is nothing to release.
  */
 @Override
 public void close() {}
}
