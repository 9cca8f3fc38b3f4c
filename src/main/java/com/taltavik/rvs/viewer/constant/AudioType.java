package com.taltavik.rvs.viewer.constant;

/**
 * Audio encoding of a stream.
 */
public enum AudioType {
    PCM(0),
    AAC(1),
    G711A(2);

    private final int value;

    AudioType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Returns null for a value that no constant has.
     */
    public static AudioType valueOfInt(int value) {
        for (AudioType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
