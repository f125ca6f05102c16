/*
 * Supplies the title and content for a MenuTemplateActivity screen that lists the app's general
 * settings. buildContent adds four section headers, Appearance, Mechanics, Input and System, each
 * followed by SettingItemView rows for the Settings entries of that group.
 */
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
        // SectionView headers go through addSection, while settings go through addItem. A setting
        // belongs under the nearest header before it, so moving a line changes its group.
        addSection(content, params, new SectionView(this, getString(R.string.MenuSettingsActivity__Appearance)));
        addItem(content, params, new SettingItemView(this, Settings.bandNum));
        addItem(content, params, new SettingItemView(this, Settings.bandDelimiter));
        addItem(content, params, new SettingItemView(this, Settings.bandValueMean));
        addItem(content, params, new SettingItemView(this, Settings.bandValueMax));
        // The Mechanics header here ends the Appearance group, so the four band items above stay
        // in it.
        addSection(content, params, new SectionView(this, getString(R.string.MenuSettingsActivity__Mechanics)));
        addItem(content, params, new SettingItemView(this, Settings.speedUpdate));
        addItem(content, params, new SettingItemView(this, Settings.speedFall));
        addItem(content, params, new SettingItemView(this, Settings.amplitudeLinear));
        addItem(content, params, new SettingItemView(this, Settings.noiseReduction));
        addItem(content, params, new SettingItemView(this, Settings.amplitudeAveraging));
        addItem(content, params, new SettingItemView(this, Settings.frontSmoothing));
        addItem(content, params, new SettingItemView(this, Settings.amplitudeScale));
        // The Input section holds a single setting, the microphone input.
        addSection(content, params, new SectionView(this, getString(R.string.MenuSettingsActivity__Input)));
        addItem(content, params, new SettingItemView(this, Settings.inputMicrophone));
        // System is the last section, so settings added after this header are grouped under it.
        addSection(content, params, new SectionView(this, getString(R.string.MenuSettingsActivity__System)));
        addItem(content, params, new SettingItemView(this, Settings.openglRenderer));
        addItem(content, params, new SettingItemView(this, Settings.screenAlwaysOn));
        addItem(content, params, new SettingItemView(this, Settings.buttonLongClickOpensMenu));
        addItem(content, params, new SettingItemView(this, Settings.buttonHidden));
    }
}
