/*
 * Lists the audio channel layouts as plain constants with no code.
 */
package app.model.types.media;

public enum ChannelMode {

    STEREO,
    MONO
}
