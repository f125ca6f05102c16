/*
 * When run, shows the MainActivity__toast_exit_purchases string as a long Toast on the given
 * activity, so it can be posted as a Runnable.
 */
package app.ui;

import android.widget.Toast;

import ru.dorvovio.dgvisualizer.MainActivity;
import ru.dorvovio.dgvisualizer.R;

public final class ExitPurchasesToast implements Runnable {
    public final MainActivity activity;

    public ExitPurchasesToast(MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public final void run()
    {
        Toast.makeText(activity, activity.getString(R.string.MainActivity__toast_exit_purchases),
                Toast.LENGTH_LONG).show();
    }
}
