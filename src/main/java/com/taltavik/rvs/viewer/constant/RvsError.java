package com.taltavik.rvs.viewer.constant;

/**
 * Result codes of the SDK; SUCESS is spelt as the SDK spells it.
 */
public enum RvsError {
    SUCESS(0),
    FAIL(1),
    NET_TIMEOUT(2),
    PASSWORD_ERROR(3),
    ACCOUNT_NOT_EXIST(4),
    ACCOUNT_EXISTS(5),
    VERIFY_CODE_ERROR(6),
    NOT_LOGIN(7),
    LICENSE_INVALID(8),
    CID_BINDED_BY_OTHER(9),
    NOT_FOUND(10),
    STREAMER_OFFLINE(11);

    private final int value;

    RvsError(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Returns null for a value that no constant has.
     */
    public static RvsError valueOfInt(int value) {
        for (RvsError item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
