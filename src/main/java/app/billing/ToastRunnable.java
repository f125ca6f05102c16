/*
 * Shows message as a short Toast, using the context held in owner.activityRef. The reference is
 * read when run, not when constructed.
 */
package app.billing;

import android.content.Context;
import android.widget.Toast;

public final class ToastRunnable implements Runnable {
    public final BillingManager owner;
    public final String message;

    public ToastRunnable(BillingManager owner, String message)
    {
        this.owner = owner;
        this.message = message;
    }

    @Override
    public final void run()
    {
        Toast.makeText((Context) owner.activityRef.get(), message, Toast.LENGTH_SHORT).show();
    }
}
