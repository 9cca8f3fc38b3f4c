package com.taltavik.rvs.viewer.constant;

/**
 * Stream a live snapshot is taken from.
 */
public enum RvsJpegType {
    MAIN_STREAM(0),
    SUB_STREAM(1);

    private final int value;

    RvsJpegType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Returns null for a value that no constant has.
     */
    public static RvsJpegType valueOfInt(int value) {
        for (RvsJpegType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
