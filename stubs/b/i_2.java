// Stand-in for the Play Billing client library: its logging (to android.util.Log) and the readers
// of a store answer Bundle (a: RESPONSE_CODE, d: DEBUG_MESSAGE).
package b;

import android.os.Bundle;
import android.util.Log;

public final class i_2 {
    /** The response code; a missing bundle or code counts as ERROR (6), never as OK. */
    public static int a(Bundle bundle, String tag) {
        if (bundle == null || !bundle.containsKey("RESPONSE_CODE")) {
            f(tag, "No response code in the answer.");
            return 6;
        }
        return bundle.getInt("RESPONSE_CODE", 6);
    }

    public static String d(Bundle bundle, String tag) {
        if (bundle == null) {
            return "";
        }
        return bundle.getString("DEBUG_MESSAGE", "");
    }

    public static void e(String tag, String message) {
        Log.v(tag, message);
    }

    public static void f(String tag, String message) {
        Log.w(tag, message);
    }

    public static void g(String tag, String message, Throwable throwable) {
        Log.w(tag, message, throwable);
    }
}
