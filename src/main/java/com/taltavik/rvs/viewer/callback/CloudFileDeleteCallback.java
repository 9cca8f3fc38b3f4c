/*
 * Receives the outcome of a cloud file delete for a file handle, as a status and an error.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.constant.CloudBaseStatus;
import com.taltavik.rvs.viewer.constant.RvsError;

public interface CloudFileDeleteCallback {
    void onDelCloudFile(long fileHandle, CloudBaseStatus status, RvsError error);
}
