// Stand-in for the Play Billing client library: its warning log (to android.util.Log).
package billingsupport;

import android.util.Log;

public final class BillingLogger {
    public static void logWarning(String tag, String message) {
        Log.w(tag, message);
    }
}
