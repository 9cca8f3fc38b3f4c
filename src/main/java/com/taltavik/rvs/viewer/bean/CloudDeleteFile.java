package com.taltavik.rvs.viewer.bean;

/**
 * A cloud file to delete, by name.
 */
public class CloudDeleteFile {
    public String fileName;
}
