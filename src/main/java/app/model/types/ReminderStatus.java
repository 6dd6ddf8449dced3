/*
 * Lists reminder states, each with an integer code from 0 to 4.
 */
package app.model.types;

public enum ReminderStatus {

    WAITING(0),
    CANCELED(1),
    CONFIRMED(2),
    POSPONED(3),
    TIMEOUT(4);

    public final int value;

    ReminderStatus(int val) {
        value = val;
    }
}
