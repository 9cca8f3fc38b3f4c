package com.taltavik.rvs.viewer.bean;

import com.taltavik.rvs.viewer.constant.RvsError;

/**
 * A stream id with the error its open call gave.
 */
public class LiveStreamInfo {
    public long liveStreamId;
    public RvsError error;
}
