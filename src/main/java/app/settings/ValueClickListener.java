/*
 * Handles clicks on items of one IntegerSettingView tab. Mode 0, used for the default and preset
 * items, hides the keyboard and selects the clicked view by its position in tabs[index]. Any other
 * mode, used by the EditText, selects the last item.
 */
package app.settings;

import android.view.View;

public final class ValueClickListener implements View.OnClickListener {
    
    // 0 - value item, 1 - EditText item
    public final int mode;
    
    public final IntegerSettingView owner;
    
    public final int index;
    
    public ValueClickListener(IntegerSettingView owner, int index, int mode) {
        this.mode = mode;
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onClick(View v) {
        switch(mode) {
        case 0:
            IntegerSettingView.hideKeyboard(owner);
            IntegerSettingView.selectItem(owner, index, owner.tabs[index].indexOf(v));
            break;
        default:
            IntegerSettingView.selectItem(owner, index, owner.tabs[index].size() - 1);
            break;
        }
    }

}
