/*
 * Receives, for a file handle, the outcome of a cloud cache delete as a status and an error, plus
 * a reported cache size.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.constant.CloudBaseStatus;
import com.taltavik.rvs.viewer.constant.RvsError;

public interface CloudCacheCallback {
    void onDelCloudCache(long fileHandle, CloudBaseStatus status, RvsError error);

    void onCloudCacheSize(long fileHandle, long fileSize);
}
