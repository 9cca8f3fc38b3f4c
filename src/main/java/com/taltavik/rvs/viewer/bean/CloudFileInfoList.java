package com.taltavik.rvs.viewer.bean;

/**
 * The cloud files of one day.
 */
public class CloudFileInfoList {
    public String date;
    public CloudFileInfo[] files;
}
