/*
 * One click listener class shared by several buttons, with kind selecting what happens to target.
 */
package app.ui;

import android.content.Intent;
import android.view.View;

import app.settings.BooleanSettingView;

import ru.dorvovio.dgvisualizer.InfoActivity;
import ru.dorvovio.dgvisualizer.MainActivity;

public final class ButtonClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;

    /**
     * target must match kind: 0 finishes an InfoActivity, and 1 calls
     * MainActivity.updateAudioState(false). Any other value sends the menu-close broadcast from a
     * BooleanSettingView's context. A mismatch throws ClassCastException on click.
     */
    public ButtonClickListener(Object target, int kind)
    {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public final void onClick(View view)
    {
        switch (kind) {
            case 0:
                ((InfoActivity) target).finish();
                break;
            case 1:
                ((MainActivity) target).updateAudioState(false);
                break;
            default:
                ((BooleanSettingView) target).getContext()
                        .sendBroadcast(new Intent("ru.dorvovio.dgvisualizer.menu_close"));
                break;
        }
    }
}
