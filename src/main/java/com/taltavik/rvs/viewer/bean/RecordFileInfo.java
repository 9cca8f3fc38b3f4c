package com.taltavik.rvs.viewer.bean;

/**
 * A record file on the streamer.
 */
public class RecordFileInfo {
    public String fileName;
    public String startTime;
    public long fileSize;
}
