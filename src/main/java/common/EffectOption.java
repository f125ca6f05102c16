package common;

/**
 * The purchase requirement of a BooleanPreference: its "true" value needs the purchase. No member
 * is read; the preference only checks that it has any.
 */
public final class EffectOption {
}
