package com.taltavik.rvs.viewer.constant;

/**
 * Progress state of a custom cloud file download.
 */
public enum CustomCloudFileDownloadState {
    DOWNLOADING(0),
    FINISHED(1),
    FAILED(2),
    CANCELED(3);

    private final int value;

    CustomCloudFileDownloadState(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Returns null for a value that no constant has.
     */
    public static CustomCloudFileDownloadState valueOfInt(int value) {
        for (CustomCloudFileDownloadState item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
