package com.taltavik.rvs.viewer.constant;

/**
 * Whether a device is bound, and to whom.
 */
public enum DeviceBindStatus {
    UNBIND(0),
    BIND_BY_ME(1),
    BIND_BY_OTHER(2);

    private final int value;

    DeviceBindStatus(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Returns null for a value that no constant has.
     */
    public static DeviceBindStatus valueOfInt(int value) {
        for (DeviceBindStatus item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
