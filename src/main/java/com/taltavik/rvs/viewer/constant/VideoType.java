package com.taltavik.rvs.viewer.constant;

/**
 * Video encoding of a stream.
 */
public enum VideoType {
    H264(0),
    H265(1),
    YUV420(2);

    private final int value;

    VideoType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Returns null for a value that no constant has.
     */
    public static VideoType valueOfInt(int value) {
        for (VideoType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
