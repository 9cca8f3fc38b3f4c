package com.taltavik.rvs.viewer.constant;

/**
 * State of a media stream.
 */
public enum MediaStreamState {
    CREATED(0),
    OPENED(1),
    PAUSED(2),
    CLOSED(3),
    FAILED(4);

    private final int value;

    MediaStreamState(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Returns null for a value that no constant has.
     */
    public static MediaStreamState valueOfInt(int value) {
        for (MediaStreamState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
