package com.taltavik.rvs.viewer.constant;

/**
 * Result of a cloud list or icon request.
 */
public enum CloudFileStatus {
    SUCCESS(0),
    FAIL(1),
    EMPTY(2);

    private final int value;

    CloudFileStatus(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Returns null for a value that no constant has.
     */
    public static CloudFileStatus valueOfInt(int value) {
        for (CloudFileStatus item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
