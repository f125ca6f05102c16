package ru.dorvovio.dgvisualizer.menu;

import android.view.ViewGroup;
import android.widget.LinearLayout;

import menu.MenuTemplateActivity;

import app.settings.SectionView;
import app.settings.SettingItemView;

import settings.Settings;

import ru.dorvovio.dgvisualizer.R;

public class MenuSettingsActivity extends MenuTemplateActivity {
    @Override
    public final String getMenuTitle() {
        return getString(R.string.MenuSettingsActivity__title);
    }

    @Override
    public final void buildContent(LinearLayout content, ViewGroup.MarginLayoutParams params) {
        // SectionView headers go through addItem, while settings go through addSection. A setting
        // belongs under the nearest header before it, so moving a line changes its group.
        addItem(content, params, new SectionView(this, getString(R.string.MenuSettingsActivity__Appearance)));
        addSection(content, params, new SettingItemView(this, Settings.micEnabledLandscape));
        addSection(content, params, new SettingItemView(this, Settings.bandCountPortrait));
        addSection(content, params, new SettingItemView(this, Settings.colorLandscape));
        addSection(content, params, new SettingItemView(this, Settings.micEnabledPortrait));
        // Everything from here to the next header is in the Mechanics group.
        addItem(content, params, new SectionView(this, getString(R.string.MenuSettingsActivity__Mechanics)));
        addSection(content, params, new SettingItemView(this, Settings.gravityPortrait));
        addSection(content, params, new SettingItemView(this, Settings.gravityLandscape));
        addSection(content, params, new SettingItemView(this, Settings.showBarsPortrait));
        addSection(content, params, new SettingItemView(this, Settings.gainPortrait));
        addSection(content, params, new SettingItemView(this, Settings.showBarsLandscape));
        addSection(content, params, new SettingItemView(this, Settings.smoothing));
        addSection(content, params, new SettingItemView(this, Settings.bandCountLandscape));
        // Only one setting falls between this header and System.
        addItem(content, params, new SectionView(this, getString(R.string.MenuSettingsActivity__Input)));
        addSection(content, params, new SettingItemView(this, Settings.gainLandscape));
        // The last four settings fall under System.
        addItem(content, params, new SectionView(this, getString(R.string.MenuSettingsActivity__System)));
        addSection(content, params, new SettingItemView(this, Settings.fullscreen));
        addSection(content, params, new SettingItemView(this, Settings.overlay));
        addSection(content, params, new SettingItemView(this, Settings.barWidth));
        addSection(content, params, new SettingItemView(this, Settings.colorPortrait));
    }
}
