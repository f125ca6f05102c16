/*
 * Validates and commits an IntegerSettingView's choice when OK is pressed. Each orientation's
 * value comes from the selected item's tag, or, when the EditText is selected, from its text
 * parsed and checked against that side's inclusive range. Any invalid side clears its field and
 * adds a line to one toast, and nothing is saved. Otherwise the values go to the preference
 * through setValue and a menu_close broadcast is sent.
 */
package app.settings;

import android.content.Intent;
import android.content.res.Configuration;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

public final class OkClickListener implements View.OnClickListener {

    public final IntegerSettingView owner;
    
    public final EditText[] editTexts;
    
    public final Integer[][] ranges;
    
    /**
     * Holds the construction-time values, not item indices; it is separate from owner.selected.
     */
    public final int[] selected;

    public OkClickListener(IntegerSettingView owner, EditText[] editTexts, Integer[][] ranges, int[] selected) {
        super();
        this.owner = owner;
        this.editTexts = editTexts;
        this.ranges = ranges;
        this.selected = selected;
    }

    @Override
    public final void onClick(View v) {
        // -1 marks a side as invalid until a value is accepted.
        final int[] result = new int[]{ -1, -1 };
        CharSequence msg = "";
        for(int i = 0; i < 2; i++) {
            if(owner.selected[i] != (owner.tabs[i].size() - 1)) {
                result[i] = ((Integer) ((TextView) owner.tabs[i].get(owner.selected[i])).getTag()).intValue();
            }
            else {
                try {
                    result[i] = Integer.parseInt(editTexts[i].getText().toString());
                    // Bounds are inclusive: with range 10..200, both 10 and 200 pass, while 201
                    // becomes -1.
                    if(result[i] < ranges[i][0] || result[i] > ranges[i][1]) {
                        result[i] = -1;
                    }
                } catch (Exception e) { }
                finally {
                    // Also runs after a parse failure, since the swallowed exception leaves
                    // result[i] at -1. Both sides are checked before any toast, so two bad sides
                    // give a two-line message.
                    if(result[i] == -1) {
                        editTexts[i].setText("");
                        msg = IntegerSettingView.buildToastMessage(owner, msg, i, ranges[i]);
                    }
                }
            }
        }
        if(result[0] == -1 || result[1] == -1) {
            Toast.makeText(owner.getContext(), msg, Toast.LENGTH_LONG).show();
        }
        else {
            // Only sides that differ from the values read at construction are written.
            if(selected[0] != result[0]) owner.setting.setValue(result[0], Configuration.ORIENTATION_PORTRAIT);
            if(selected[1] != result[1]) owner.setting.setValue(result[1], Configuration.ORIENTATION_LANDSCAPE);
            // Close the current menu
            owner.getContext().sendBroadcast(new Intent("ru.dorvovio.dgvisualizer.menu_close"));
        }
    }

}
