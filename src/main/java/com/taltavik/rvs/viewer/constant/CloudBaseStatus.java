package com.taltavik.rvs.viewer.constant;

/**
 * Result of a cloud delete or cache request.
 */
public enum CloudBaseStatus {
    SUCCESS(0),
    FAIL(1);

    private final int value;

    CloudBaseStatus(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Returns null for a value that no constant has.
     */
    public static CloudBaseStatus valueOfInt(int value) {
        for (CloudBaseStatus item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
