package com.taltavik.rvs.viewer.bean;

/**
 * A recording on the cloud timeline.
 */
public class CloudTimeLineFile {
    public String fileName;
    public String startTime;
    public String endTime;
}
