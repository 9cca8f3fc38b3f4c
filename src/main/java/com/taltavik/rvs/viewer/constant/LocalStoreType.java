package com.taltavik.rvs.viewer.constant;

/**
 * Kind of locally stored media.
 */
public enum LocalStoreType {
    RECORD(0),
    SNAPSHOT(1);

    private final int value;

    LocalStoreType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Returns null for a value that no constant has.
     */
    public static LocalStoreType valueOfInt(int value) {
        for (LocalStoreType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
