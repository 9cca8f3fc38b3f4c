package com.taltavik.rvs.viewer.constant;

/**
 * Kind of recorded file.
 */
public enum RvsRecordType {
    ALL(0),
    NORMAL(1),
    ALARM(2),
    PICTURE(3);

    private final int value;

    RvsRecordType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Returns null for a value that no constant has.
     */
    public static RvsRecordType valueOfInt(int value) {
        for (RvsRecordType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
