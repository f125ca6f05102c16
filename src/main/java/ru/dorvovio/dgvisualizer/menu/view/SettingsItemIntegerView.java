/*
 * Lets the user choose an integer setting for portrait and landscape. The value can be the
 * setting's default, one of its extra values, or a typed number checked against the setting's
 * range. For each orientation the constructor builds an option list whose last entry is always the
 * EditText; each option holds its integer in its tag, and selection[] holds the checked index.
 * Taps go through new_selection, which moves the checked background and flags the item as changed.
 * OK reads each chosen value and validates typed ones, then either writes the changed values and
 * broadcasts menu-close or shows one toast listing every invalid field.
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
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

import ru.dorvovio.dgvisualizer.R;
import ru.dorvovio.dgvisualizer.settings.SettingInteger;

public class SettingsItemIntegerView extends LinearLayout implements SettingsItemInterface
{
 /**
  * These are array indices for options and selection. The setting itself numbers portrait 1 and
  * landscape 2, which int_nrs maps to.
  */
 static private final int PORTRAIT = 0,  //   Номера опций
                          LANDSCAPE = 1, //    ориентации экрана,
                          ORIENTATIONS = 2;                 //  для которых запрашиваются параметры.
 private SettingInteger setting;         // Связанный параметр
 /**
  * For each orientation the list holds the default view at index 0, then one view per extra value,
  * then the EditText last. Every check against size() - 1 relies on this order.
  */
 private ArrayList<TextView>[] options;  // Варианты для каждой ориентации экрана
 /**
  * Stays -1 only until the constructor's highlight loop, which always sets both entries.
  */
 private final int[] selection = { -1, -1 };  // Выбранный вариант
 private boolean changed;                // Наличие внесенных МПль изменений

 private SettingsItemIntegerView(Context context)
 {
  super(context);
  changed = false;
 }

 @SuppressLint("ClickableViewAccessibility")
 public SettingsItemIntegerView(Context context, SettingInteger setting)
 {
  super(context);
  changed = false;

  this.setting = setting;
  LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
  final LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.settings_item_integer_view, this, true);

  // Tapping empty space in the item hides the soft keyboard.
  layout.setOnClickListener(new OnClickListener()
  {
   @Override public void onClick(View v) { hide_keyboard(); }
  });

  options = new ArrayList[2];
  int[] def_ids = { R.id.settings_item_integer_view__tv_default_portrait,
                    R.id.settings_item_integer_view__tv_default_landscape },
        ll_ids = { R.id.settings_item_integer_view__ll_portrait,
                   R.id.settings_item_integer_view__ll_landscape },
        int_nrs = { 1, 2 };
  EditText[] et =
  { layout.findViewById(R.id.settings_item_integer_view__et_portrait),
    layout.findViewById(R.id.settings_item_integer_view__et_landscape) };
  int[] setting_values = { this.setting.get_value(int_nrs[0]), this.setting.get_value(int_nrs[1]) };
  Integer[][] minmax = { this.setting.get_minmax(int_nrs[0]), this.setting.get_minmax(int_nrs[1]) };
  // One params object, 30 dp high with a 2 dp bottom margin, is shared by every added option view.
  MarginLayoutParams mlp = new MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp2px(30));
  mlp.setMargins(0, 0, 0, dp2px(2));

  for (int i = PORTRAIT; i < ORIENTATIONS; i++)
  {
   options[i] = new ArrayList<>();

   final int orientation = i;
   View.OnClickListener listener = new OnClickListener()
                                   {
                                    @Override public void onClick(View v)
                                    {
                                     hide_keyboard();
                                     // indexOf maps the tapped view to its position, so the
                                     // default and the list entries are selected by index.
                                     new_selection(orientation, options[orientation].indexOf(v));
                                    }
                                   };
                                                             //   Создаем текстовые ссылки
                                                             //    на поддерживаемые дефолтные варианты:
   TextView default_view = layout.findViewById(def_ids[i]);
   default_view.setText(Integer.toString(this.setting.get_default(int_nrs[i])));
   default_view.setTag(this.setting.get_default(int_nrs[i]));
   default_view.setOnClickListener(listener);
   options[i].add(default_view);
                                                             //   Создаем текстовые ссылки
                                                             //    на поддерживаемые дополнительные
   LinearLayout ll = layout.findViewById(ll_ids[i]);         //     варианты:
   for (Integer v : this.setting.get_list(int_nrs[i]))
   {
    TextView view = new TextView(context);
    view.setGravity(Gravity.CENTER);
    view.setText(String.valueOf(v));
    view.setTextColor(0xff18f7f7);
    view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
    view.setTag(v);
    view.setOnClickListener(listener);

    options[i].add(view);
    ll.addView(view, mlp);
   }
                                                             //   Ждем от пользователя корректного
   et[i].setMovementMethod(null);                            //     текстового ввода:
   final int et_stuff = i;
   // Both a tap and gaining focus select the text field's slot, the last index.
   et[i].setOnClickListener(new OnClickListener()
                            {
                             @Override public void onClick(View v)
                             {
                              new_selection(et_stuff, options[et_stuff].size() - 1);
                             }
                            });
   et[i].setOnFocusChangeListener(new OnFocusChangeListener()
                                  {
                                   @Override public void onFocusChange(View v, boolean hasFocus)
                                   {
                                    if (!hasFocus) hide_keyboard();
                                    else new_selection(et_stuff, options[et_stuff].size() - 1);
                                   }
                                  });
   // The text field's tag is the current value, so the highlight loop below finds a match on the
   // text field if not earlier.
   et[i].setTag(setting_values[i]);
   options[i].add(et[i]);
                                                             //   Подсвечиваем текущие параметры:
   for (int j = 0; j < options[i].size(); j++)
   {
    TextView view = options[i].get(j);
    // The first option whose tag equals the current value is checked and stored in selection; all
    // others, including later duplicates, get the unchecked background. Example: current value 30
    // with default 20 and list [30, 60] checks index 1. If the value is 45, only the text field
    // matches, so it is checked and filled with 45.
    if ((selection[i] == -1) && (setting_values[i] == (Integer)view.getTag()))
     if (j == options[i].size() - 1)
      view.setText(Integer.toString(this.setting.get_value(int_nrs[i])));
     else {}
    else { set_background(view, false); continue; }

    set_background(view, true);
    selection[i] = j;
   }
  }
                                                             //   Описание параметра:
  ((TextView)layout.findViewById(R.id.settings_item_integer_view__tv_info)).setText(this.setting.get_info());
                                                             //   Обработка окончательного выбора:
  layout.findViewById(R.id.settings_item_integer_view__b_ok).setOnClickListener(new OnClickListener()
  {
   @Override public void onClick(View v)
   {
    // -1 marks a missing or invalid value. A parse failure leaves it in place because the
    // exception is swallowed.
    int[] selected_value = { -1, -1 };
    CharSequence toast_message = "";
    for (int i = PORTRAIT; i < ORIENTATIONS; i++)
     if (selection[i] != options[i].size() - 1)
      selected_value[i] = (Integer)options[i].get(selection[i]).getTag();
     else
     {                                       //   Пользователь предпочитает собственный вариант
      try                                    //     (из текстового поля):
      {
       selected_value[i] = Integer.parseInt(et[i].getText().toString());
       // minmax holds the lower bound at 0 and the upper bound at 1, both inclusive. Example: with
       // range 10..100, input "5" or "abc" gives -1, clears the field and adds a line to the
       // toast.
       if ((selected_value[i] < minmax[i][0]) || (selected_value[i] > minmax[i][1]))
        selected_value[i] = -1;
      }
      catch (Exception e) {}
      if (selected_value[i] == -1)
      {
       et[i].setText("");
       toast_message = append_wrong_value_message(toast_message, i, minmax[i]);
      }
     }

    // Nothing is saved unless both orientations are valid; otherwise no close broadcast is sent
    // and only the toast appears.
    if ((selected_value[0] != -1) && (selected_value[1] != -1))
    {
     if (setting_values[0] != selected_value[0])                    //     Обновляем параметры;
      SettingsItemIntegerView.this.setting.set_value(selected_value[0], 1);
     if (setting_values[1] != selected_value[1])
      SettingsItemIntegerView.this.setting.set_value(selected_value[1], 2);
                                                             //     Команда на закрытие меню:
     getContext().sendBroadcast(new Intent("ru.dorvovio.dgvisualizer.menu_close"));
    }
    else Toast.makeText(getContext(), toast_message, Toast.LENGTH_LONG).show();
   }
  });
                                                             //   Обработка отмены выбора:
  layout.findViewById(R.id.settings_item_integer_view__b_cancel).setOnClickListener(new OnClickListener()
  {
   @Override public void onClick(View v)
   {                 // Ничего не делаем.    Команда на закрытие меню:
    getContext().sendBroadcast(new Intent("ru.dorvovio.dgvisualizer.menu_close"));
   }
  });
                                                             //   Приглушенный текст для заголовка
  TextView tv = ((context.getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE) ? //  другой ориентации:
                 layout.findViewById(R.id.settings_item_integer_view__tv_landscape)  :  //   В портретной;
                 layout.findViewById(R.id.settings_item_integer_view__tv_portrait));    //   В альбомной.
  tv.setTextColor(0xff0c7b7b);
 }

 @Override
 protected void onVisibilityChanged(View changedView, int visibility)
 {
  super.onVisibilityChanged(changedView, visibility);
  if (changedView == this && visibility == View.VISIBLE)
  {
   Intent intent = new Intent("ru.dorvovio.dgvisualizer.menu_scroll");
   intent.putExtra("scroll_delta_y", getTop());
   getContext().sendBroadcast(intent);
  }
 }

 /**
  * Builds one line from string resources, with the orientation name and the range bounds in bold.
  * Lines after the first are joined with a newline, so two invalid fields give a two-line toast.
  */
 private CharSequence append_wrong_value_message(CharSequence toast_message, int orientation, Integer[] minmax)
 {
  CharSequence str = getContext().getString(R.string.SettingsItemIntegerView__Toast_0);
  toast_message = TextUtils.concat(toast_message, ((toast_message.length()==0) ? "" : "\n"), str);
  str = (orientation == 0) ? getContext().getString(R.string.SettingsItemIntegerView__Portrait) :
                             getContext().getString(R.string.SettingsItemIntegerView__Landscape);
  toast_message = TextUtils.concat(toast_message, str);
  str = getContext().getString(R.string.SettingsItemIntegerView__Toast_2);
  toast_message = TextUtils.concat(toast_message, str);
  SpannableString s = new SpannableString(String.valueOf(minmax[0]));
  s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
  toast_message = TextUtils.concat(toast_message, s);
  str = getContext().getString(R.string.SettingsItemIntegerView__Toast_4);
  toast_message = TextUtils.concat(toast_message, str);
  s = new SpannableString(String.valueOf(minmax[1]));
  s.setSpan(new StyleSpan(Typeface.BOLD), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
  toast_message = TextUtils.concat(toast_message, s);
  str = getContext().getString(R.string.SettingsItemIntegerView__Toast_6);
  return TextUtils.concat(toast_message, str);
 }

 /**
  * Uses this view's window token, so it hides whatever soft keyboard is open for that window.
  */
 private void hide_keyboard()          // Спрятать системную экранную клавиатуру:
 {
  ((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE)).
   hideSoftInputFromWindow(getWindowToken(), 0);
 }

 /**
  * Selecting the current index again is ignored, so changed stays false on taps that alter
  * nothing.
  */
 private void new_selection(int orientation, int index)
 {
  if (selection[orientation] != index)
  {
   // The new view is checked and the previously selected one unchecked in a single call. The old
   // index must still be in selection at this point, so the assignment comes after.
   switch_background(options[orientation].get(index), options[orientation].get(selection[orientation]));
   selection[orientation] = index;
   changed = true;
  }
 }

 /**
  * Uses the same API split as switch_background: theme-aware getDrawable from 22, setBackground
  * from 16, and setBackgroundDrawable before that.
  */
 private void set_background(View view, boolean present)
 {
  int drawable;
  if (present) drawable = R.drawable.view_checked;
  else drawable = R.drawable.view_unchecked;
  if (Build.VERSION.SDK_INT >= 22)
   view.setBackground(getResources().getDrawable(drawable, null));
  else if (Build.VERSION.SDK_INT >= 16)
   view.setBackground(getResources().getDrawable(drawable));
  else
   //noinspection deprecation
   view.setBackgroundDrawable(getResources().getDrawable(drawable));
 }

 private void switch_background(View view1, View view2)
 {
  if (Build.VERSION.SDK_INT >= 22)
  {
   view1.setBackground(getResources().getDrawable(R.drawable.view_checked, null));
   view2.setBackground(getResources().getDrawable(R.drawable.view_unchecked, null));
  }
  else if (Build.VERSION.SDK_INT >= 16)
  {
   view1.setBackground(getResources().getDrawable(R.drawable.view_checked));
   view2.setBackground(getResources().getDrawable(R.drawable.view_unchecked));
  }
  else
  {
   //noinspection deprecation
   view1.setBackgroundDrawable(getResources().getDrawable(R.drawable.view_checked));
   //noinspection deprecation
   view2.setBackgroundDrawable(getResources().getDrawable(R.drawable.view_unchecked));
  }
 }

 /**
  * Adding 0.5 before truncating rounds to the nearest pixel: 2 dp at density 1.75 is 3.5, plus 0.5
  * gives 4.0, so the result is 4.
  */
 private int dp2px(int dp)             // Перевод единиц изменения dp в пиксели px:
 {
  float scale = getResources().getDisplayMetrics().density;
  return (int)(dp * scale + 0.5f);
 }

 ///  Реализация интерфейса SettingsItemInterface:

 @Override
 public boolean changed() { return changed; }

 /**
  * No listeners are registered, so there is nothing to release.
  */
 @Override
 public void close() {}
}
