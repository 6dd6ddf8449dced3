/*
 * Names two relative days with integer codes and descriptions, and builds a static map from code
 * back to constant.
 */
package app.model.types;

import java.util.HashMap;

public enum DayReference {

    YESTERDAY(0, "Ieri"),
    TODAY(1, "Oggi");

    /**
     * Filled once by the static block below, so lookupType.get(1) yields TODAY.
     */
    public static final HashMap lookupType = new HashMap();

    static {
        for (DayReference t : values()) {
            lookupType.put(t.value, t);
        }
    }

    public int value;
    public String description;

    DayReference(int val, String desc) {
        value = val;
        description = desc;
    }
}
