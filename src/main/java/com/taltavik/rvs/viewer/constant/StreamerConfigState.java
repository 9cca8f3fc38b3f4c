package com.taltavik.rvs.viewer.constant;

/**
 * State of a streamer configuration change.
 */
public enum StreamerConfigState {
    UPDATED(0),
    FAILED(1);

    private final int value;

    StreamerConfigState(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Returns null for a value that no constant has.
     */
    public static StreamerConfigState valueOfInt(int value) {
        for (StreamerConfigState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
