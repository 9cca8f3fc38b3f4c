package com.taltavik.rvs.viewer.constant;

/**
 * Session state of a remote streamer (camera).
 */
public enum RemoteStreamerState {
    OFFLINE(0),
    CONNECTING(1),
    CONNECTED(2),
    CANUSE(3),
    PWD_ERROR(4);

    private final int value;

    RemoteStreamerState(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Returns null for a value that no constant has.
     */
    public static RemoteStreamerState valueOfInt(int value) {
        for (RemoteStreamerState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
