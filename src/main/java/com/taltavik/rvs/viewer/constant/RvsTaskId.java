package com.taltavik.rvs.viewer.constant;

/**
 * Tasks that earn points.
 */
public enum RvsTaskId {
    SIGN_IN(0),
    SHARE(1),
    INVITE(2);

    private final int value;

    RvsTaskId(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Returns null for a value that no constant has.
     */
    public static RvsTaskId valueOfInt(int value) {
        for (RvsTaskId item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
