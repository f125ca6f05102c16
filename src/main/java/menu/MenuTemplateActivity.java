package menu;

import android.app.Activity;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.settings.Changeable;
import app.settings.ColorSettingView;
import app.settings.SectionView;
import app.settings.SettingItemView;

import java.util.ArrayList;

import ru.dorvovio.dgvisualizer.R;

/**
 * Base for menu screens of expandable setting items. At most one item is open, and its position in
 * items is openIndex, or -1 for none. Subclasses fill the list in buildContent.
 */
public abstract class MenuTemplateActivity extends Activity implements SettingsActivity {
   public View shadeBackgroundView;
   public View shadeView;
   public ArrayList items;
   public boolean pendingPortrait;
   public ArrayList sections;
   public MenuSectionClickListener itemClickListener;
   public ColorSettingHost pendingColorRow;
   /**
    * collapse reads items at this index, so it must only run while this is not -1.
    */
   public int openIndex = -1;
   public ScrollReceiver scrollReceiver;
   public CloseReceiver closeReceiver;

   public abstract void buildContent(LinearLayout layout, ViewGroup.MarginLayoutParams params);

   /**
    * Closes the open item. Without force, an item whose editor reports changes stays open and
    * nothing else changes.
    */
   public final void collapse(boolean force) {
      SettingItemView item = (SettingItemView) this.items.get(this.openIndex);
      boolean isChanged = ((Changeable) item.layout).isChanged();
      int index = 0;
      boolean closed;
      // An item with changes stays open unless closing is forced.
      if (isChanged && !force) {
         closed = false;
      } else {
         ((Changeable) item.layout).refresh();
         item.layout = null;
         item.container.removeAllViews();
         item.updateValueText();
         item.valueView.setVisibility(View.VISIBLE);
         item.colorView.setVisibility(View.VISIBLE);
         closed = true;
      }

      if (closed) {
         for (; index < this.items.size(); ++index) {
            // The open item was never shaded, so it is skipped.
            if (index != this.openIndex) {
               ((SettingItemView) this.items.get(index)).shade.setVisibility(View.GONE);
            }
         }

         for (SectionView sectionView : (ArrayList<SectionView>) this.sections) {
            sectionView.shade.setVisibility(View.GONE);
         }

         this.shadeView.setVisibility(View.GONE);
         this.shadeBackgroundView.setVisibility(View.GONE);
         this.openIndex = -1;
      }

   }

   public abstract String getMenuTitle();

   @Override
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Only request 0 with RESULT_OK carries a color. It defaults to opaque black when the extra
      // is missing. A menu recreated while the picker was open has no row waiting for it, and
      // drops the color.
      if (requestCode == 0 && resultCode == RESULT_OK && this.pendingColorRow != null) {
         int color = data.getIntExtra("color_picker_selected_color", Color.BLACK);
         // pendingColorRow and pendingPortrait must be set before the picker is launched.
         // pendingPortrait selects portrait over landscape.
         ColorSettingView colorView = (ColorSettingView) this.pendingColorRow;
         TextView text;
         View swatch;
         if (this.pendingPortrait) {
            colorView.portraitColor = color;
            text = colorView.portraitText;
            swatch = colorView.portraitSwatch;
         } else {
            colorView.landscapeColor = color;
            text = colorView.landscapeText;
            swatch = colorView.landscapeSwatch;
         }

         colorView.showColor(text, swatch, color);
         // Cleared so a later result cannot reach the same view.
         this.pendingColorRow = null;
      }

   }

   public final void addItem(LinearLayout layout, ViewGroup.MarginLayoutParams params, SettingItemView item) {
      layout.addView(item, params);
      item.setOnClickListener(this.itemClickListener);
      this.items.add(item);
   }

   public final void addSection(LinearLayout layout, ViewGroup.MarginLayoutParams params, SectionView sectionView) {
      layout.addView(sectionView, params);
      sectionView.setOnClickListener(this.itemClickListener);
      this.sections.add(sectionView);
   }

   @Override
   public final void onBackPressed() {
      // Back closes an open item with force instead of leaving the screen.
      if (this.openIndex != -1) {
         this.collapse(true);
      } else {
         super.onBackPressed();
      }

   }

   @Override
   public final void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      this.setContentView(R.layout.menu_template_activity);
      this.shadeView = this.findViewById(R.id.menu_template_activity__tv_shade);
      this.shadeBackgroundView = this.findViewById(R.id.menu_template_activity__b_shade);
      // The back button uses its own action-0 listener, separate from the shared action-1
      // listener.
      this.findViewById(R.id.menu_template_activity__b).setOnClickListener(new MenuSectionClickListener(this, 0));
      ScrollView scrollView = (ScrollView) this.findViewById(R.id.menu_template_activity__sv);
      this.scrollReceiver = new ScrollReceiver(this, scrollView);
      this.registerReceiver(this.scrollReceiver, new IntentFilter("ru.dorvovio.dgvisualizer.menu_scroll"));
      this.closeReceiver = new CloseReceiver(this);
      this.registerReceiver(this.closeReceiver, new IntentFilter("ru.dorvovio.dgvisualizer.menu_close"));
      // Created before buildContent, because addItem and addSection attach this listener.
      this.itemClickListener = new MenuSectionClickListener(this, 1);
      this.findViewById(R.id.menu_template_activity__base).setOnClickListener(this.itemClickListener);
      // Both lists must exist before buildContent adds to them.
      this.items = new ArrayList<>();
      this.sections = new ArrayList<>();
      LinearLayout content = (LinearLayout) this.findViewById(R.id.menu_template_activity__ll);
      ViewGroup.MarginLayoutParams params = new ViewGroup.MarginLayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
      this.buildContent(content, params);
      ((TextView) this.findViewById(R.id.menu_template_activity__tv)).setText(this.getMenuTitle());
   }

   @Override
   public final void onDestroy() {
      super.onDestroy();
      // Unregisters the two receivers registered in onCreate.
      this.unregisterReceiver(this.scrollReceiver);
      this.unregisterReceiver(this.closeReceiver);
   }
}
