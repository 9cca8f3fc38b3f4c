/*
 * Receives a response for a file handle with a flag telling whether a local file was queried.
 */
package com.taltavik.rvs.viewer.callback;

public interface TimelineIconPathListener {
    void onResponseIconPath(long fileHandle, boolean queryLocalFile);
}
