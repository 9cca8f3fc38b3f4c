package com.taltavik.rvs.viewer.codec;

/**
 * Playback mode of a recorded stream.
 */
public enum PlayVideoType {
    NORMAL(0),
    FAST(1),
    SLOW(2);

    private final int value;

    PlayVideoType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Returns null for a value that no constant has.
     */
    public static PlayVideoType valueOfInt(int value) {
        for (PlayVideoType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
