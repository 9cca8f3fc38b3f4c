package com.taltavik.rvs.viewer.bean;

/**
 * A time at which cloud media was created.
 */
public class CloudTimeLineCreatTime {
    public String time;
}
