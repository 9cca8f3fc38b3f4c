package com.taltavik.rvs.viewer.bean;

/**
 * A cloud file: recording or picture.
 */
public class CloudFileInfo {
    public String fileName;
    public String createTime;
    public long fileSize;
    public int type;
}
