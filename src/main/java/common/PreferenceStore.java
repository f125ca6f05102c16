package common;

import app.settings.PurchaseAckListener;

import java.util.ArrayList;
import java.util.HashMap;

import settings.MicSource;

/**
 * Registry of the preferences that carry a purchase requirement, and of the views waiting for a
 * purchase, keyed by their owner.
 */
public final class PreferenceStore {
    public final ArrayList preferences = new ArrayList<>();
    public final HashMap listeners = new HashMap<>();

    public final void addListener(Object owner, PurchaseAckListener action) {
        ArrayList bindings = (ArrayList) listeners.get(owner);
        if (bindings == null) {
            bindings = new ArrayList<>();
            listeners.put(owner, bindings);
        }
        bindings.add(new MicSource(action));
    }
}
