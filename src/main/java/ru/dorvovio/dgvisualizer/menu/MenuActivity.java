/*
 * Sets up the main menu screen: four views from the menu layout each get their own
 * MenuClickListener bound to this activity and told apart by the integers 0 to 3.
 */
package ru.dorvovio.dgvisualizer.menu;

import android.app.Activity;
import android.os.Bundle;

import menu.MenuClickListener;

import ru.dorvovio.dgvisualizer.R;

public class MenuActivity extends Activity {
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.menu_activity);
        findViewById(R.id.menu_activity__tv_settings).setOnClickListener(new MenuClickListener(this, 0));
        findViewById(R.id.menu_activity__tv_colors).setOnClickListener(new MenuClickListener(this, 1));
        findViewById(R.id.menu_activity__tv_info).setOnClickListener(new MenuClickListener(this, 2));
        findViewById(R.id.menu_activity__b).setOnClickListener(new MenuClickListener(this, 3));
    }
}
