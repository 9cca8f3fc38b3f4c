package com.taltavik.rvs.viewer.bean;

/**
 * A recording on the streamer's timeline.
 */
public class TimelineFile {
    public String fileName;
    public String startTime;
    public String endTime;
}
