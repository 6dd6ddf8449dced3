/*
 * Lists media kinds, each with an integer code from 1 to 3.
 */
package app.model.types.media;

public enum MediaType {

    DOCUMENT(1),
    IMAGE(2),
    AUDIO(3);

    public final int value;

    MediaType(int val) {
        value = val;
    }
}
