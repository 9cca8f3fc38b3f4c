package com.taltavik.rvs.viewer.constant;

/**
 * State of a local recording.
 */
public enum LocalRecordState {
    STARTED(0),
    STOPPED(1),
    FAILED(2);

    private final int value;

    LocalRecordState(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Returns null for a value that no constant has.
     */
    public static LocalRecordState valueOfInt(int value) {
        for (LocalRecordState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
