package com.taltavik.rvs.viewer.bean;

/**
 * What the SDK knows of a streamer.
 */
public class StreamerInfo {
    private String sdkVersion;

    public String getSdkVersion() {
        return sdkVersion;
    }

    public void setSdkVersion(String sdkVersion) {
        this.sdkVersion = sdkVersion;
    }
}
