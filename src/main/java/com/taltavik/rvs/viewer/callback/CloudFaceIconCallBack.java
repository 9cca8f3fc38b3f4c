/*
 * Receives a cloud face icon for a file handle: its path, the icon bytes, a status and an error.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.constant.CloudFileStatus;
import com.taltavik.rvs.viewer.constant.RvsError;

public interface CloudFaceIconCallBack {
    void onRecvCloudFaceIcon(long fileHandle, String filePath, byte[] iconData, CloudFileStatus status, RvsError error);
}
