/*
 * Builds a settings row for a colour preference with one hex label and swatch per orientation. The
 * constructor reads both stored colours into portraitColor and landscapeColor, shows them, and
 * gives a ColorConfirmClickListener those starting values as its baseline for saving. Tapping a
 * swatch opens ColorPickerActivity through launchPicker, which parks this row and the orientation
 * on the host activity. Cancel only closes the menu.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import menu.ColorSettingHost;
import menu.MenuTemplateActivity;
import ru.dorvovio.dgvisualizer.R;
import ru.dorvovio.dgvisualizer.menu.ColorPickerActivity;
import settings.IntPreference;
import settings.IntValue;

public final class ColorSettingView extends LinearLayout implements ColorSettingHost, Changeable {

   public IntPreference setting;
   /**
    * A weak reference, so the row does not keep the activity from being collected; launchPicker
    * reads it.
    */
   public WeakReference<MenuTemplateActivity> host;

   /**
    * Working ARGB colours per orientation. ColorConfirmClickListener saves whichever differ from
    * the colours first read.
    */
   public int portraitColor;
   public int landscapeColor;

   public TextView portraitText;
   public View portraitSwatch;
   public TextView landscapeText;
   public View landscapeSwatch;
   /**
    * Set when a picker is opened; isChanged reports it.
    */
   public boolean changed = false;

   public final void showColor(TextView textView, View viewSwatch, int color) {
      // Alpha is set to FF so the hex string always has eight digits, then dropped; 0xFF336699 and
      // 0x00336699 both show 336699.
      textView.setText(Integer.toHexString(color | 0xFF000000).substring(2).toUpperCase());
      // The swatch gets the full colour, alpha included, while the label shows only the RGB
      // digits.
      viewSwatch.setBackgroundColor(color);
   }

   public ColorSettingView(Context context, IntPreference setting) {
      super(context);
      // The context must be a MenuTemplateActivity, or this cast throws ClassCastException.
      host = new WeakReference<>((MenuTemplateActivity) context);
      this.setting = setting;
      portraitColor = ((IntValue) setting.valueFor(Configuration.ORIENTATION_PORTRAIT)).value;
      landscapeColor = ((IntValue) setting.valueFor(Configuration.ORIENTATION_LANDSCAPE)).value;

      // Captured before any picker runs and handed to the Ok listener as its fixed baseline.
      int initialPortrait = portraitColor;
      int initialLandscape = landscapeColor;

      LayoutInflater inflater = (LayoutInflater) context.getSystemService(
         Context.LAYOUT_INFLATER_SERVICE
      );
      int layoutId = R.layout.settings_item_color_view;
      LinearLayout root = (LinearLayout) inflater.inflate(layoutId, this, true);

      portraitText = (TextView) root.findViewById(R.id.settings_item_color_view__tv_color_portrait);
      portraitSwatch = root.findViewById(R.id.settings_item_color_view__v_color_portrait);
      landscapeText = (TextView) root.findViewById(R.id.settings_item_color_view__tv_color_landscape);
      landscapeSwatch = root.findViewById(R.id.settings_item_color_view__v_color_landscape);

      root.findViewById(R.id.settings_item_color_view__fl_color_portrait).setOnClickListener(
         new ColorSettingClickListener(this, 0)
      );
      root.findViewById(R.id.settings_item_color_view__fl_color_landscape).setOnClickListener(
         new ColorSettingClickListener(this, 1)
      );

      showColor(portraitText, portraitSwatch, portraitColor);
      showColor(landscapeText, landscapeSwatch, landscapeColor);

      TextView tvInfo = (TextView) root.findViewById(R.id.settings_item_color_view__tv_info);
      tvInfo.setText(setting.info);

      View btnOk = root.findViewById(R.id.settings_item_color_view__b_ok);
      btnOk.setOnClickListener(
         new ColorConfirmClickListener(this, initialPortrait, initialLandscape)
      );

      View btnCancel = root.findViewById(R.id.settings_item_color_view__b_cancel);
      btnCancel.setOnClickListener(new ColorSettingClickListener(this, 2));

      // Any orientation other than landscape, undefined included, recolours the landscape label.
      int activeOrientationId = context.getResources().getConfiguration().orientation
            != Configuration.ORIENTATION_LANDSCAPE
         ? R.id.settings_item_color_view__tv_landscape
         : R.id.settings_item_color_view__tv_portrait;
      TextView tvActive = (TextView) root.findViewById(activeOrientationId);
      tvActive.setTextColor(0xFF0C7B7B);
   }

   @Override
   public final void refresh() {
   }

   @Override
   public final boolean isChanged() {
      return changed;
   }

   /**
    * The host must be a live MenuTemplateActivity, since get() returns null once it has been
    * collected. This view and the chosen orientation are stored on it before the picker starts
    * with request code 0, along with that orientation's default colour.
    */
   public static void launchPicker(ColorSettingView setting, boolean portrait) {
      // The working colour used here may already differ from the stored one if an earlier pick
      // changed it.
      int initial = portrait ? setting.portraitColor : setting.landscapeColor;
      int orientation = portrait ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
      int defaultColor = ((IntValue) setting.setting.defaultFor(orientation)).value;

      MenuTemplateActivity host = setting.host.get();
      host.pendingColorRow = setting;
      host.pendingPortrait = portrait;
      Intent intent = new Intent(host, ColorPickerActivity.class);
      intent.putExtra("color_picker_initial_color", initial);
      intent.putExtra("color_picker_default_color", defaultColor);
      host.startActivityForResult(intent, 0);
   }

   @Override
   public final void onVisibilityChanged(View changedView, int visibility) {
      super.onVisibilityChanged(changedView, visibility);
      // Fires only when this row itself becomes visible. The broadcast carries the row's top
      // offset within its parent, in pixels, under scroll_delta_y.
      if (changedView == this && visibility == View.VISIBLE) {
         Intent intent = new Intent("ru.dorvovio.dgvisualizer.menu_scroll");
         intent.putExtra("scroll_delta_y", getTop());
         getContext().sendBroadcast(intent);
      }
   }
}
