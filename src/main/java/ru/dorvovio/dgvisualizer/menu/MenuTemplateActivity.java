/*
 * Base activity for settings menus: a subclass fills the list in add_views through add_section and
 * add_item, and supplies the title. At most one item is open at a time. Opening it shades every
 * other item, every section and two shade views, and closing it undoes that. Taps, the back key,
 * the button and two broadcasts all act through the shared selection index, which is -1 when
 * nothing is open. The activity also forwards color picker requests to a separate activity and
 * hands the result back to the view that asked.
 */
package ru.dorvovio.dgvisualizer.menu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

import ru.dorvovio.dgvisualizer.R;
import ru.dorvovio.dgvisualizer.menu.view.SettingsItemView;
import ru.dorvovio.dgvisualizer.menu.view.SettingsSectionView;

public abstract class MenuTemplateActivity extends Activity implements ColorPickerActivityInterface {
	private ArrayList<SettingsItemView> items;
	private ArrayList<SettingsSectionView> sections;
	/**
	 * Index into items of the open item, or -1; every handler checks it before calling items.get.
	 */
	private int selection = -1;
	private BroadcastReceiver broadcastReceiver_scroll;
	private BroadcastReceiver broadcastReceiver_close;
	private View tv_shade;
	private View b_shade;
	private View.OnClickListener listener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.menu_template_activity);
	    
	    tv_shade = findViewById(R.id.menu_template_activity__tv_shade);
	    b_shade = findViewById(R.id.menu_template_activity__b_shade);
	    
	    // Closes the open item as not cancelled if there is one; otherwise leaves the menu.
	    findViewById(R.id.menu_template_activity__b).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (selection != -1) {
					unselect(false);
				} else {
					finish();
				}
			}
        });
	    
	    final ScrollView sv = (ScrollView)findViewById(R.id.menu_template_activity__sv);
	    IntentFilter intentfilter_scroll = new IntentFilter(Const.ACTION_MENU_SCROLL);
	    // Scrolls so the open item's top within its parent plus the sent delta lands at the scroll
	    // position; for example, top 400 with delta -50 scrolls to 350. It is ignored when no item
	    // is open.
	    broadcastReceiver_scroll = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context c, Intent intent) {
				if (selection != -1) {
					int y0 = items.get(selection).getTop();
					
					int dy = intent.getIntExtra(EXTRA_SCROLL_DELTA_Y, 0);
					sv.smoothScrollTo(0, y0 + dy);
				}
	        }
	    };
	    registerReceiver(broadcastReceiver_scroll, intentfilter_scroll);
	    
	    IntentFilter intentfilter_close = new IntentFilter(Const.ACTION_MENU_CLOSE);
	    // Closes the open item as cancelled, the same as the back key.
	    broadcastReceiver_close = new BroadcastReceiver() {
	        @Override
	        public void onReceive(Context c, Intent intent) {
	            if (selection != -1) {
					unselect(true);
				}
	        }
	    };
	    registerReceiver(broadcastReceiver_close, intentfilter_close);
	    
	    // Dispatches on the view's tag string. A "base" or "section" tap closes the open item. An
	    // "item" tap closes a different open item, or opens the tapped one only when none is open,
	    // so switching items takes two taps and tapping the open item does nothing.
	    listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String type = (String) v.getTag();
				switch (type) {
					case "base":
					case "section":
						if (selection != -1) {
							unselect(false);
						}
						break;
						
					case "item":
						int id = items.indexOf(v);
						if (id != selection) {
							if (selection != -1) {
								unselect(false);
							} else {
								select(id);
							}
						}
						break;
						
					default:
						break;
				}
			}
	    };
	    
	    findViewById(R.id.menu_template_activity__base).setOnClickListener(listener);
	    
	    // Both lists must exist before add_views, because add_section and add_item append to them.
	    items = new ArrayList<SettingsItemView>();
	    sections = new ArrayList<SettingsSectionView>();
	    add_views((LinearLayout)findViewById(R.id.menu_template_activity__ll), new ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	    
	    ((TextView)findViewById(R.id.menu_template_activity__tv)).setText(get_title());
	}
	
	@Override
	protected void onDestroy() {
        super.onDestroy();
		// Pairs with the two registerReceiver calls in onCreate.
		unregisterReceiver(broadcastReceiver_scroll);
		unregisterReceiver(broadcastReceiver_close);
	}
	
    static final String EXTRA_COLOR_PICKER_INITIAL_COLOR = "color_picker_initial_color";
    static final String EXTRA_COLOR_PICKER_DEFAULT_COLOR = "color_picker_default_color";
    static final String EXTRA_COLOR_PICKER_SELECTED_COLOR = "color_picker_selected_color";
    
	private static final int ACTIVITY_REQUEST_COLOR_PICKER = 0;
	/**
	 * Target and flag of the pending picker request, held until onActivityResult; a second request
	 * replaces them.
	 */
	private ColorPickerViewInterface cp_view;
	private boolean cp_orientation;
	
    @Override
    public void request_color_picker(ColorPickerViewInterface cp_view, boolean cp_orientation, int initial_color, int default_color) {
    	this.cp_view = cp_view;
    	this.cp_orientation = cp_orientation;
    	
        Intent intent = new Intent(MenuTemplateActivity.this, ColorPickerActivity.class);
        intent.putExtra(EXTRA_COLOR_PICKER_INITIAL_COLOR, initial_color);
        intent.putExtra(EXTRA_COLOR_PICKER_DEFAULT_COLOR, default_color);
        startActivityForResult(intent, ACTIVITY_REQUEST_COLOR_PICKER);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // A menu recreated while the picker was open has no target, and drops the result.
        if (requestCode == ACTIVITY_REQUEST_COLOR_PICKER && resultCode == RESULT_OK && cp_view != null) {
			// Falls back to black if the extra is absent; cp_view is cleared afterwards so the
			// result is delivered only once.
			int selected_color = intent.getIntExtra(EXTRA_COLOR_PICKER_SELECTED_COLOR, Color.BLACK);
			cp_view.color_picker_result(cp_orientation, selected_color);
			cp_view = null;
        }
    }
    
	@Override
	public void onBackPressed() {
		// Back first closes an open item as cancelled, and only leaves the menu when nothing is
		// open.
		if (selection != -1) {
			unselect(true);
		} else {
			super.onBackPressed();
		}
	}
	
	/**
	 * Subclass hook that builds the menu content, called once from onCreate.
	 */
	protected abstract void add_views(LinearLayout ll, ViewGroup.MarginLayoutParams params);
	protected abstract String get_title();
	
	/**
	 * Adds the view to the layout, wires it to the shared click listener and records it so select
	 * and unselect can shade it.
	 */
	protected void add_section(LinearLayout ll, ViewGroup.MarginLayoutParams params, SettingsSectionView section) {
		ll.addView(section, params);
		section.setOnClickListener(listener);
		sections.add(section);
	}
	
	/**
	 * An item's position in items is its selection id, so the order of add_item calls fixes the
	 * ids.
	 */
	protected void add_item(LinearLayout ll, ViewGroup.MarginLayoutParams params, SettingsItemView item) {
		ll.addView(item, params);
		item.setOnClickListener(listener);
		items.add(item);
	}
	
	public static final String EXTRA_SCROLL_DELTA_Y = "scroll_delta_y";
	
	/**
	 * The item may refuse to close; only when close returns true are the others unshaded, the
	 * shade views hidden and selection reset, so a refusal leaves everything shaded.
	 */
	private void unselect(boolean is_cancelled) {
		if (items.get(selection).close(is_cancelled)) {
			for (int i = 0; i < items.size(); i++) {
				if (i != selection) {
					items.get(i).shade(false);
				}
			}
			for (SettingsSectionView section: sections) {
				section.shade(false);
			}
			tv_shade.setVisibility(View.GONE);
			b_shade.setVisibility(View.GONE);
			selection = -1;
		}
	}
	
	/**
	 * Opens the item, then shades every other item and all sections and shows both shade views.
	 */
	private void select(int id) {
		items.get(id).open();
		for (int i = 0; i < items.size(); i++) {
			if (i != id) {
				items.get(i).shade(true);
			}
		}
		for (SettingsSectionView section: sections) {
			section.shade(true);
		}
		tv_shade.setVisibility(View.VISIBLE);
		b_shade.setVisibility(View.VISIBLE);
		selection = id;
	}
}
