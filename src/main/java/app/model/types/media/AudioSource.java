/*
 * Lists the audio input sources as plain constants with no code.
 */
package app.model.types.media;

public enum AudioSource {

    MIC,
    CAMCORDER

}
