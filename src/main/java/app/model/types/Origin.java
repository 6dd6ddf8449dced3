/*
 * Lists where something originates, each with an integer code from 0 to 2.
 */
package app.model.types;

public enum Origin {

    UNKNOWN(0),
    USER(1),
    SYSTEM(2);

    public final int value;

    Origin(int val) {
        value = val;
    }
}
