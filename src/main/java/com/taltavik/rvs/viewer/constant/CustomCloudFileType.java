package com.taltavik.rvs.viewer.constant;

/**
 * Kind of custom cloud file; the values are those of RvsRecordType, as the file search shares
 * its record-type slot.
 */
public enum CustomCloudFileType {
    VIDEO(1),
    PICTURE(3);

    private final int value;

    CustomCloudFileType(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Returns null for a value that no constant has.
     */
    public static CustomCloudFileType valueOfInt(int value) {
        for (CustomCloudFileType item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
