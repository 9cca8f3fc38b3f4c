package com.taltavik.rvs.viewer.constant;

/**
 * Alarm that caused a recording.
 */
public enum RvsAlarmType {
    NONE(0),
    MOTION(1);

    private final int value;

    RvsAlarmType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Returns null for a value that no constant has.
     */
    public static RvsAlarmType valueOfInt(int value) {
        for (RvsAlarmType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
