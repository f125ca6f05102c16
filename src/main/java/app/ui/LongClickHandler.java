/*
 * Long-click listener for MainActivity in which kind selects the action. 0 opens the light frame,
 * and any other value calls updateAudioState(true). Both branches return true, which consumes the
 * long click.
 */
package app.ui;

import android.view.View;

import ru.dorvovio.dgvisualizer.MainActivity;

public final class LongClickHandler implements View.OnLongClickListener {
    public final int kind;
    public final MainActivity activity;

    public LongClickHandler(MainActivity activity, int kind)
    {
        this.kind = kind;
        this.activity = activity;
    }

    @Override
    public final boolean onLongClick(View view)
    {
        switch (kind) {
            case 0:
                activity.openLightFrame();
                return true;
            default:
                activity.updateAudioState(true);
                return true;
        }
    }
}
