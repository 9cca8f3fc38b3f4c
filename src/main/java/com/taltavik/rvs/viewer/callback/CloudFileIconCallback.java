/*
 * Receives a cloud file icon for a file handle and streamer: the file path, the icon bytes, a
 * status and an error.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.constant.CloudFileStatus;
import com.taltavik.rvs.viewer.constant.RvsError;

public interface CloudFileIconCallback {
    void onRecvCloudFileIcon(long fileHandle, long streamerId, String filePath, byte[] iconData, CloudFileStatus status, RvsError error);
}
