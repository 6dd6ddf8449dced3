/*
 * Lists audio sample rates, named by frequency in descending order, with no numeric field.
 */
package app.model.types.media;

public enum SampleRate {

    HZ_48000,
    HZ_44100,
    HZ_32000,
    HZ_22050,
    HZ_16000,
    HZ_11025,
    HZ_8000

}
