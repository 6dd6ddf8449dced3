/*
 * Lists the two mobile platforms as plain constants with no code.
 */
package app.model.types;

public enum Platform {

    ANDROID,
    IOS
}
