/*
 * Builds, once at class load, a static map from full UUID strings to readable names; each key is
 * an 8-hex-digit prefix joined to the shared suffix in root, so lookups must use lowercase strings
 * in the same form.
 */
package app.bluetooth.uuid;

import java.util.HashMap;

/** Helper class for friendly names of BLE service UUIDs. */
public class BleUuidNames {

  /** Table of BLE UUIDs and their friendly names. */
  public static HashMap<String, String> uuidNames = new HashMap<String, String>();

  // setup the table of UUID names.
  static {
    // Suffix of the Bluetooth base UUID, so 0000180d becomes 0000180d-0000-1000-8000-00805f9b34fb.
    String root = "-0000-1000-8000-00805f9b34fb";

    uuidNames.put("00001810" + root, "Blood Pressure Service");
    uuidNames.put("0000181f" + root, "Continuous Glucose Monitoring Service");
    uuidNames.put("00001808" + root, "Glucose Service");
    uuidNames.put("00001809" + root, "Health Thermometer Service");
    uuidNames.put("0000180d" + root, "Heart Rate Service");
    uuidNames.put("0000181d" + root, "Weight Scale Service");
    uuidNames.put("0000180a" + root, "Device Information Service");
    uuidNames.put("00001800" + root, "Generic Access Service");
    uuidNames.put("00007889" + root, "LS805-B");


    // From here the entries name characteristics rather than services, and both kinds share one
    // map, so a key alone does not tell which it is.
    uuidNames.put("00002a35" + root, "Blood Pressure Measurement");
    uuidNames.put("00002a18" + root, "Glucose Measurement");
    uuidNames.put("00002a34" + root, "Glucose Measurement Context");
    uuidNames.put("00002a51" + root, "Glucose Feature");
    uuidNames.put("00002a37" + root, "Heart Rate Measurement");
    uuidNames.put("00002a1c" + root, "Temperature Measurement");
    uuidNames.put("00002a9d" + root, "Weight Measurement");
    uuidNames.put("00002a52" + root, "Record Access Control Point");
    uuidNames.put("00002a29" + root, "Manufacturer Name String");

    uuidNames.put("00008a82" + root, "Receive from ls805-b");

    uuidNames.put("00008a81" + root, "Send to ls805-b");

    uuidNames.put("00008a91" + root, "Pressure ls805-b");



  }
}
