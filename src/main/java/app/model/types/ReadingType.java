/*
 * Enumerates reading kinds with integer codes and Italian descriptions, plus a static
 * code-to-constant map.
 */
package app.model.types;

import java.util.HashMap;

public enum ReadingType {

    DOSE(1, "Assunzione Farmaco"),
    MEASUREMENT(2, "Rilevazione Parametro Vitale");

    /**
     * Filled by the static block below, so lookupType.get(1) returns DOSE and a code with no
     * constant returns null.
     */
    public static final HashMap lookupType = new HashMap();

    static {
        for (ReadingType t : values()) {
            lookupType.put(t.value, t);
        }
    }

    public int value;
    public String description;

    private ReadingType(int val, String desc) {
        value = val;
        description = desc;
    }
}
