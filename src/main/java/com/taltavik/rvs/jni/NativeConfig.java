package com.taltavik.rvs.jni;

import com.taltavik.rvs.viewer.bean.StreamerInfo;

/**
 * 配置相关的jni封装: streamer information and the local cache.
 */
public class NativeConfig {

    private static NativeConfig instance;

    private NativeConfig() {
    }

    public static NativeConfig getInstance() {
        if (instance == null) {
            instance = new NativeConfig();
        }
        return instance;
    }

    /**
     * null for a streamer the engine knows nothing of.
     */
    public native StreamerInfo getStreamerInfo(long cid);

    public native long getLocalCache(long devId, int localStoreType);

    public native long delLocalCache(long devId, String startTime, String endTime, int localStoreType);
}
