/*
 * Lists question kinds, each with an integer code, UNKNOWN being 0.
 */
package app.model.types;

public enum QuestionType {

    UNKNOWN(0),
    BINARY(1),
    MULTIPLE(2),
    OPEN(3);

    public final int value;

    QuestionType(int val) {
        value = val;
    }
}
