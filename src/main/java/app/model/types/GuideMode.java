/*
 * Lists guide modes, each with an integer code, UNKNOWN being 0.
 */
package app.model.types;

public enum GuideMode {

    UNKNOWN(0),
    CLASSIC(1),
    GUIDED(2);

    public final int value;

    GuideMode(int val) {
        value = val;
    }
}
