// Stand-in for the Play Billing client library: the client's service connection. It holds the
// connection listener (c) and whether the connection was ended (b_3), both guarded by lock a.
package a;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import billingclient.ConnectionListener;
import billingclient.ResponseCode;

public final class v implements ServiceConnection {
    public final Object a = new Object();
    public boolean b_3;
    public ConnectionListener c;
    private final c_2 client;

    public v(c_2 client, ConnectionListener listener) {
        this.client = client;
        this.c = listener;
    }

    /** There is no store to bind to: the client calls this itself, and set-up is reported OK. */
    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ConnectionListener listener;
        synchronized (a) {
            listener = b_3 ? null : c;
        }
        if (listener != null) {
            listener.onBillingSetupFinished(ResponseCode.ok);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        client.f = null;
        client.a_3 = 0;
        ConnectionListener listener;
        synchronized (a) {
            listener = b_3 ? null : c;
        }
        if (listener != null) {
            listener.onBillingServiceDisconnected();
        }
    }
}
