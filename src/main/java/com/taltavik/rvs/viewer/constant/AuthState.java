package com.taltavik.rvs.viewer.constant;

/**
 * Result of the licence login.
 */
public enum AuthState {
    IDLE(0),
    AUTHING(1),
    SUCCESS(2),
    FAIL(3);

    private final int value;

    AuthState(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Returns null for a value that no constant has.
     */
    public static AuthState valueOfInt(int value) {
        for (AuthState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
