/*
 * Lists connection kinds, each tagged with an integer code from 0 to 2.
 */
package app.model.types;

public enum ConnectionType {
    HDP(0),
    BLE(1),
    CUSTOM(2);

    public final int value;

    ConnectionType(int val) {
        value = val;
    }
}
