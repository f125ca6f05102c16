/*
 * Ties focus on one orientation's EditText to its IntegerSettingView: gaining focus selects the
 * field as the last item of tabs[index], and losing focus hides the soft keyboard.
 */
package app.settings;

import android.view.View;

public final class FocusChangeListener implements View.OnFocusChangeListener {
    
    public final IntegerSettingView owner;
    
    public final int index;

    public FocusChangeListener(IntegerSettingView owner, int index) {
        super();
        this.owner = owner;
        this.index = index;
    }

    @Override
    public final void onFocusChange(View v, boolean hasFocus) {
        if(!hasFocus) IntegerSettingView.hideKeyboard(owner);
        else IntegerSettingView.selectItem(owner, index, owner.tabs[index].size() - 1);
    }

}
