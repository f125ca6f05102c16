/*
 * Builds an editor for one integer preference with separate portrait and landscape values. For
 * each orientation it fills a row with the default value, every preset and a free-entry EditText,
 * records them in tabs, and keeps the current pick in selected. ValueClickListener and
 * FocusChangeListener move the pick through selectItem, which also sets changed. OkClickListener
 * later reads tabs and selected to validate and store the values, using buildToastMessage to
 * explain range errors.
 */
package app.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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

import java.util.ArrayList;

import ru.dorvovio.dgvisualizer.R;
import settings.IntListPreference;

public final class IntegerSettingView extends LinearLayout implements Changeable {
    
    /**
     * Index into tabs[i] of the highlighted item, with 0 for portrait and 1 for landscape. It
     * starts at -1, and the constructor always replaces it because the EditText's tag holds the
     * current value and so matches at worst.
     */
    public final int[] selected;
    
    /**
     * Per orientation, the items in order: the default TextView at 0, one TextView per preset,
     * then the EditText last, so size() - 1 always means free entry. Each item's tag holds its
     * Integer value.
     */
    public ArrayList[] tabs;
    
    /**
     * Set only by selectItem when the pick moves; nothing here resets it.
     */
    public boolean changed;
    
    public IntegerSettingView(Context context, IntListPreference setting) {
        super(context);
        selected = new int[]{ -1, -1 };
        changed = false;
        this.setting = setting;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.settings_item_integer_view, this, true);
        root.setOnClickListener(new CloseClickListener(this, 0));
        tabs = new ArrayList[2];
        final int[] tabTextViews = { R.id.settings_item_integer_view__tv_default_portrait, 
                                     R.id.settings_item_integer_view__tv_default_landscape 
                                   };
        final int[] tabLayouts = { R.id.settings_item_integer_view__ll_portrait, 
                                   R.id.settings_item_integer_view__ll_landscape 
                                 };
        final int[] modes = { Configuration.ORIENTATION_PORTRAIT, Configuration.ORIENTATION_LANDSCAPE };
        final EditText[] editTexts = {
                (EditText) root.findViewById(R.id.settings_item_integer_view__et_portrait),
                (EditText) root.findViewById(R.id.settings_item_integer_view__et_landscape),
        };
        // Values in effect now; they drive the selection match below and go to OkClickListener for
        // comparison.
        final int[] currentValues = {
                ((Integer) this.setting.valueFor(modes[0])).intValue(),
                ((Integer) this.setting.valueFor(modes[1])).intValue(),
        };
        final Integer[][] ranges = new Integer[2][];
        ranges[0] = ((modes[0] == Configuration.ORIENTATION_PORTRAIT) ? setting.rangePortrait : setting.presetsLandscape);
        ranges[1] = ((modes[1] == Configuration.ORIENTATION_PORTRAIT) ? setting.rangePortrait : setting.rangeLandscape);
        TextView tv = null;
        OnClickListener listener = null;
        // Preset rows are 30dp tall with a 2dp bottom gap, converted to pixels with +0.5f
        // rounding. At density 1.5 that is 45.5 -> 45 px high and 3.5 -> 3 px gap.
        final ViewGroup.MarginLayoutParams params = 
                new ViewGroup.MarginLayoutParams(LayoutParams.MATCH_PARENT, 
                        (int) (30 * getResources().getDisplayMetrics().density + 0.5f));
        params.setMargins(0, 0, 0, (int) (2 * getResources().getDisplayMetrics().density + 0.5f));
        for(int i = 0; i < 2; i++) {
            tabs[i] = new ArrayList<TextView>();
            // One listener serves the default item and all presets of this tab; it finds the
            // clicked item by indexOf.
            listener = new ValueClickListener(this, i, 0);
            tv = (TextView) root.findViewById(tabTextViews[i]);
            tv.setText(Integer.toString(((Integer) this.setting.defaultFor(modes[i])).intValue()));
            tv.setTag(this.setting.defaultFor(modes[i]));
            tv.setOnClickListener(listener);
            tabs[i].add(tv);
            LinearLayout layout = (LinearLayout) root.findViewById(tabLayouts[i]);
            for(Integer value : 
                (modes[i] == Configuration.ORIENTATION_PORTRAIT) ? this.setting.presetsPortrait : this.setting.presetsLandscape
               ) {
                tv = new TextView(context);
                tv.setGravity(Gravity.CENTER);
                tv.setText(String.valueOf(value));
                tv.setTextColor(0xFF18F7F7);
                tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
                tv.setTag(value);
                tv.setOnClickListener(listener);
                tabs[i].add(tv);
                layout.addView(tv, params);
            }
            editTexts[i].setMovementMethod(null);
            editTexts[i].setOnClickListener(new ValueClickListener(this, i, 1));
            editTexts[i].setOnFocusChangeListener(new FocusChangeListener(this, i));
            // Tagging the EditText with the current value guarantees the loop below finds a match.
            editTexts[i].setTag(Integer.valueOf(currentValues[i]));
            tabs[i].add(editTexts[i]);
            // Highlights the first item whose tag equals the current value and clears the rest, so
            // the default wins if a preset shares its value. Example: current 40 with default 30
            // and presets 20, 40 selects index 2.
            for(int j = 0; j < tabs[i].size(); j++) {
                tv = (TextView) tabs[i].get(j);
                if(selected[i] == -1 && currentValues[i] == ((Integer) tv.getTag()).intValue()) {
                    // Reached only when no default or preset matched, so the field shows the
                    // custom current value.
                    if(j == tabs[i].size() - 1) {
                        tv.setText(Integer.toString(((Integer) this.setting.valueFor(modes[i])).intValue()));
                    }
                    setItemBackground(tv, true);
                    selected[i] = j;
                }
                else {
                    setItemBackground(tv, false);
                }
            }
        }
        ((TextView) root.findViewById(R.id.settings_item_integer_view__tv_info)).setText(this.setting.info);
        root.findViewById(R.id.settings_item_integer_view__b_ok).setOnClickListener(
                new OkClickListener(this, editTexts, ranges, currentValues)
                );
        root.findViewById(R.id.settings_item_integer_view__b_cancel).setOnClickListener(
                new CloseClickListener(this, 1)
                );
        // Darkens the label of the orientation the device is not in: any orientation other than
        // landscape darkens the landscape label.
        int orientation = context.getResources().getConfiguration().orientation;
        tv = (TextView) root.findViewById((orientation != Configuration.ORIENTATION_LANDSCAPE) ? R.id.settings_item_integer_view__tv_landscape : R.id.settings_item_integer_view__tv_portrait);
        tv.setTextColor(0xFF0C7B7B);
    }
    
    @Override
    public final void refresh() { }
    
    @Override
    public final boolean isChanged() {
        return changed;
    }
    
    /**
     * Appends a range hint for orientation i to sequence, adding a newline first when sequence
     * already has text, so OkClickListener can chain one line per invalid side. The bounds
     * ranges[0] and ranges[1] are bolded between the localized pieces. For example, portrait with
     * 10..200 gives msg0, the portrait label, msg2, bold 10, msg4, bold 200, msg6.
     */
    public static CharSequence buildToastMessage(IntegerSettingView panel, CharSequence sequence, int i, Integer[] ranges) {
        final String msg0 = panel.getContext().getString(R.string.SettingsItemIntegerView__Toast_0);
        final String msg1 = ((i == 0) ? panel.getContext().getString(R.string.SettingsItemIntegerView__Portrait)
                         : panel.getContext().getString(R.string.SettingsItemIntegerView__Landscape));
        final String msg2 = panel.getContext().getString(R.string.SettingsItemIntegerView__Toast_2);
        final SpannableString msg3 = new SpannableString(String.valueOf(ranges[0]));
        final String msg4 = panel.getContext().getString(R.string.SettingsItemIntegerView__Toast_4);
        final SpannableString msg5 = new SpannableString(String.valueOf(ranges[1]));
        final String msg6 = panel.getContext().getString(R.string.SettingsItemIntegerView__Toast_6);
        msg3.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, msg3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msg5.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, msg5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        return TextUtils.concat(sequence, 
                (sequence.length() == 0) ? "" : "\n",
                msg0, msg1, msg2, msg3, msg4, msg5, msg6);
    }
    
    /**
     * Picks the checked or unchecked drawable, then chooses the getDrawable form and background
     * setter by API level: the two-argument getDrawable from LOLLIPOP_MR1, setBackgroundDrawable
     * below JELLY_BEAN, and setBackground in between.
     */
    public final void setItemBackground(View v, boolean selected) {
        int drawable = ((selected) ? R.drawable.view_checked : R.drawable.view_unchecked);
        int sdk = Build.VERSION.SDK_INT;
        if(sdk >= Build.VERSION_CODES.LOLLIPOP_MR1) {
            v.setBackground(getResources().getDrawable(drawable, null));
        }
        else if (sdk < Build.VERSION_CODES.JELLY_BEAN) {
            //noinspection deprecation
            v.setBackgroundDrawable(getResources().getDrawable(drawable));
        }
        else {
            v.setBackground(getResources().getDrawable(drawable));
        }
    }

    @Override
    public final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Only this view's own change to visible triggers the broadcast, not an ancestor's. The
        // extra carries getTop(), its top in pixels within its parent.
        if(changedView == this && visibility == View.VISIBLE) {
            final Intent intent = new Intent("ru.dorvovio.dgvisualizer.menu_scroll");
            intent.putExtra("scroll_delta_y", getTop());
            getContext().sendBroadcast(intent);
        }
    }
    
    /**
     * Moves the highlight in tab i from selected[i] to idx with the same API-level branching as
     * setItemBackground, and marks the panel changed. Reselecting the current item does nothing
     * and leaves changed untouched. idx must index into tabs[i].
     */
    public static void selectItem(IntegerSettingView panel, int i, int idx) {
        if(panel.selected[i] != idx) {
            View selectedView = (View) panel.tabs[i].get(idx);
            View unselectedView = (View) panel.tabs[i].get(panel.selected[i]);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP_MR1) {
                selectedView.setBackground(panel.getResources().getDrawable(R.drawable.view_checked, null));
                unselectedView.setBackground(panel.getResources().getDrawable(R.drawable.view_unchecked, null));
            }
            else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                //noinspection deprecation
                selectedView.setBackgroundDrawable(panel.getResources().getDrawable(R.drawable.view_checked));
                //noinspection deprecation
                unselectedView.setBackgroundDrawable(panel.getResources().getDrawable(R.drawable.view_unchecked));
            }
            else {
                selectedView.setBackground(panel.getResources().getDrawable(R.drawable.view_checked));
                unselectedView.setBackground(panel.getResources().getDrawable(R.drawable.view_unchecked));
            }
            panel.selected[i] = idx;
            panel.changed = true;
        }
    }

    /**
     * Uses the panel's window token, so it works whichever EditText had focus.
     */
    public static void hideKeyboard(IntegerSettingView panel) {
        InputMethodManager imm = (InputMethodManager) panel.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(panel.getWindowToken(), 0);
    }

    /**
     * Supplies values, defaults, presets, ranges and info text to the constructor; OkClickListener
     * writes back through setValue.
     */
    public IntListPreference setting;
}
