package com.taltavik.rvs.viewer.constant;

/**
 * Login state of the user account.
 */
public enum AccountLoginState {
    LOGINING(0),
    LOGIN(1),
    LOGOUT(2),
    FAIL(3);

    private final int value;

    AccountLoginState(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Returns null for a value that no constant has.
     */
    public static AccountLoginState valueOfInt(int value) {
        for (AccountLoginState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
