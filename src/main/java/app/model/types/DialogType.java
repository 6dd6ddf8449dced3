/*
 * Lists the dialog variants as plain constants with no attached code.
 */
package app.model.types;

public enum DialogType {

    YES_NO,
    OK_CANCEL,
    CONFIRM,
    NOTIFY,
    PATIENT_STATE
}
