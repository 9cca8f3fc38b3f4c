package com.taltavik.rvs.viewer.constant;

/**
 * Progress state of a video download to MP4.
 */
public enum VideoDownloadState {
    DOWNLOADING(0),
    FINISHED(1),
    FAILED(2),
    CANCELED(3);

    private final int value;

    VideoDownloadState(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Returns null for a value that no constant has.
     */
    public static VideoDownloadState valueOfInt(int value) {
        for (VideoDownloadState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
