/*
 * Lists priority levels with codes 1 to 3, rising with urgency.
 */
package app.model.types;

public enum Priority {

    LOW_PRIORITY(1),
    NORMAL_PRIORITY(2),
    HIGH_PRIORITY(3);

    public final int value;

    Priority(int val) {
        value = val;
    }
}
