/*
 * Wraps an AudioRecord built from an AudioConfig's four values, with a buffer sized to the minimum
 * that AudioRecord reports for them.
 */
package app.audio.util;

import android.media.AudioRecord;

/**
 * Classe wrapper per un AudioRecorder
 */
public class AudioRecorder {
    public final  AudioRecord recorder;
    public final  int bufferSize;
    public final  AudioConfig config;

    public AudioRecorder(AudioConfig config) {
        this.config = config;
        // Any AudioConfig that is not an AudioConfigValues throws ClassCastException here.
        AudioConfig.AudioConfigValues c = (AudioConfig.AudioConfigValues) config;
        bufferSize = AudioRecord.getMinBufferSize(c.sampleRate, c.channelConfig, c.encoding);
        recorder = new AudioRecord(c.audioSource, c.sampleRate, c.channelConfig, c.encoding, bufferSize);
    }
}
