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
        addSection(content, params, new SettingItemView(this, Settings.bandNum));
        addSection(content, params, new SettingItemView(this, Settings.bandDelimiter));
        addSection(content, params, new SettingItemView(this, Settings.bandValueMean));
        addSection(content, params, new SettingItemView(this, Settings.bandValueMax));
        // Everything from here to the next header is in the Mechanics group.
        addItem(content, params, new SectionView(this, getString(R.string.MenuSettingsActivity__Mechanics)));
        addSection(content, params, new SettingItemView(this, Settings.speedUpdate));
        addSection(content, params, new SettingItemView(this, Settings.speedFall));
        addSection(content, params, new SettingItemView(this, Settings.amplitudeLinear));
        addSection(content, params, new SettingItemView(this, Settings.noiseReduction));
        addSection(content, params, new SettingItemView(this, Settings.amplitudeAveraging));
        addSection(content, params, new SettingItemView(this, Settings.frontSmoothing));
        addSection(content, params, new SettingItemView(this, Settings.amplitudeScale));
        // Only one setting falls between this header and System.
        addItem(content, params, new SectionView(this, getString(R.string.MenuSettingsActivity__Input)));
        addSection(content, params, new SettingItemView(this, Settings.inputMicrophone));
        // The last four settings fall under System.
        addItem(content, params, new SectionView(this, getString(R.string.MenuSettingsActivity__System)));
        addSection(content, params, new SettingItemView(this, Settings.openglRenderer));
        addSection(content, params, new SettingItemView(this, Settings.screenAlwaysOn));
        addSection(content, params, new SettingItemView(this, Settings.buttonLongClickOpensMenu));
        addSection(content, params, new SettingItemView(this, Settings.buttonHidden));
    }
}
