/*
 * Lists answer kinds, each with a fixed integer code; CUSTOM's code jumps to 10.
 */
package app.model.types;

public enum AnswerType {

    UNKNOWN(0),
    STRING(1),
    INTEGER(2),
    ONE_POSITION_DECIMAL(3),
    TWO_POSITION_DECIMAL(4),
    CUSTOM(10);

    public final int value;

    private AnswerType(int val) {
        value = val;
    }

}
