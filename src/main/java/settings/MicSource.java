package settings;

import audio2.AudioSource;

/**
 * The key matches the "input_microphone" feature that BooleanPreference.isActive looks for.
 */
public final class MicSource {
    public final AudioSource source;
    public final String key;

    public MicSource(AudioSource source) {
        this.source = source;
        key = "input_microphone";
    }
}
