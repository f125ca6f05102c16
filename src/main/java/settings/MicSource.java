/*
 * Pairs a PurchaseAckListener with the fixed key "input_microphone" that
 * BooleanPreference.isActive checks.
 */
package settings;

import app.settings.PurchaseAckListener;

public final class MicSource {
    public final PurchaseAckListener source;
    public final String key;

    public MicSource(PurchaseAckListener source) {
        this.source = source;
        key = "input_microphone";
    }
}
