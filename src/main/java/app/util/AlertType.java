package app.util;

/**
 * Enumeration of the available notification types.
 */
public enum AlertType {
    SUCCESS, ERROR, INFORMATION, WARNING
}
