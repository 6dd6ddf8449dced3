/*
 * The seven weekdays, from Monday to Sunday in declaration order.
 */
package app.core.model.shared.types;

public enum DayOfWeek {
    MONDAY,
    TUESDAY,
    WEDNESDAY,
    THURSDAY,
    FRIDAY,
    SATURDAY,
    SUNDAY
}
