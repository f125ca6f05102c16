/*
 * Supplies the title and the content for a MenuTemplateActivity screen that lists the color
 * settings, one SettingItemView for each Settings color entry.
 */
package ru.dorvovio.dgvisualizer.menu;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import menu.MenuTemplateActivity;

import app.settings.SettingItemView;

import settings.Settings;

import ru.dorvovio.dgvisualizer.R;

public class MenuColorsActivity extends MenuTemplateActivity {
    @Override
    public final String getMenuTitle() {
        return getString(R.string.MenuColorsActivity__title);
    }

    @Override
    public final void buildContent(LinearLayout content, ViewGroup.MarginLayoutParams params) {
        // Every item is added with the same content and params objects that were passed in.
        addItem(content, params, new SettingItemView(this, Settings.colorFill));
        addItem(content, params, new SettingItemView(this, Settings.colorEmpty));
        addItem(content, params, new SettingItemView(this, Settings.colorMax));
        addItem(content, params, new SettingItemView(this, Settings.colorMean));
        addItem(content, params, new SettingItemView(this, Settings.colorSpace));
    }
}
