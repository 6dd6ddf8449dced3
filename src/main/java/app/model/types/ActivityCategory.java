/*
 * Enumerates activity categories, each pairing a fixed integer code with an Italian display
 * description held in public final fields.
 */
package app.model.types;

public enum ActivityCategory {

    GENERIC_ACTIVITY(0, "Attività Generica"),
    PHOTO(1, "Foto"),
    MEDICAL_EXAMINATION(2, "Visita Medica"),
    DEVICE_MAINTENANCE(3, "Manutenzione Dispositivo");

    public final int value;
    public final String description;

    ActivityCategory(int val, String desc) {
        value = val;
        description = desc;
    }
}
