/*
 * Lists task kinds, each with an integer code, UNKNOWN being 0.
 */
package app.model.types;

public enum TaskType {

    UNKNOWN(0),
    DOSE(1),
    MEASUREMENT(2),
    SURVEY(3),
    ACTIVITY(4);

    public final int value;

    TaskType(int val) {
        value = val;
    }
}
