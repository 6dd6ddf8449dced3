/*
 * Lists the two outcome values of an operation, with no code.
 */
package app.model.types;

public enum ResultCode {

    OK,
    ERROR
}
