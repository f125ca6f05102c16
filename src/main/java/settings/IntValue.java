/*
 * Immutable wrapper for one int, the value type IntPreference stores.
 */
package settings;

public final class IntValue {
    public final int value;

    public IntValue(int value) {
        this.value = value;
    }
}
