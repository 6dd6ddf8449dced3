/*
 * Declares a single callback that receives one String value.
 */
package app.dialog.callbacks;

public interface StringCallback {
    void onStringReceived(String token);
}
