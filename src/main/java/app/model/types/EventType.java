/*
 * Enumerates event kinds with integer codes and Italian descriptions, plus a static
 * code-to-constant map.
 */
package app.model.types;

import java.util.HashMap;

public enum EventType {

    DOSE(1, "Assunzione Farmaco"),
    MEASUREMENT(2, "Rilevazione Parametro Vitale"),
    ACTIVITY(3, "Svolgimento Attività");

    /**
     * Filled in the static block after all constants exist, so lookupType.get(2) returns
     * MEASUREMENT and an unknown code returns null.
     */
    public static final HashMap<Integer, EventType> lookupType = new HashMap<Integer, EventType>();

    static {
        for (EventType t : values()) {
            lookupType.put(t.value, t);
        }
    }

    public int value;
    public String description;

    EventType(int val, String desc) {
        value = val;
        description = desc;
    }


}
