/*
 * Describes a capture setup as four Android audio constants; AudioConfigValues holds them as final
 * ints set once in the constructor, and AudioRecorder casts any AudioConfig it receives to this
 * class.
 */
package app.audio.util;

/**
 * Classe che contiene la descrizione della configurazione di acquisizione
 */
public interface AudioConfig {
    class AudioConfigValues implements AudioConfig {
        public final int audioSource;
        public final int encoding;
        public final int channelConfig;
        public final int sampleRate;

        public AudioConfigValues(int audioSource, int encoding, int channelConfig, int sampleRate) {
            this.audioSource = audioSource;
            this.encoding = encoding;
            this.channelConfig = channelConfig;
            this.sampleRate = sampleRate;
        }
    }
}
