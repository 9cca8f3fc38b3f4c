package com.taltavik.rvs.viewer.constant;

/**
 * SDK languages, named by locale code.
 */
public enum RvsLanguage {
    zh_CN(0),
    zh_TW(1),
    en(2),
    ja(3),
    ko(4),
    fr(5),
    de(6),
    es(7);

    private final int value;

    RvsLanguage(int value) {
        this.value = value;
    }

    public int intValue() {
        return value;
    }

    /**
     * Returns null for a value that no constant has.
     */
    public static RvsLanguage valueOfInt(int value) {
        for (RvsLanguage item : values()) {
            if (item.value == value) {
                return item;
            }
        }
        return null;
    }
}
