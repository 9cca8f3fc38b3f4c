package com.taltavik.rvs.viewer.constant;

/**
 * Which part of a streamer's information was updated.
 */
public enum StreamerInfoType {
    BASE_INFO(0),
    CAMERA_INFO(1);

    private final int value;

    StreamerInfoType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Returns null for a value that no constant has.
     */
    public static StreamerInfoType valueOfInt(int value) {
        for (StreamerInfoType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
