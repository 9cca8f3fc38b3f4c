/*
 * Reports a custom cloud file download for a file handle: the local path, the file size, progress,
 * the download state and an error.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.constant.CustomCloudFileDownloadState;
import com.taltavik.rvs.viewer.constant.RvsError;

public interface CustomCloudFileDownloadListener {
    void onDownloadCustomCloudFile(long fileHandle, String filePath, int fileSize, int progress, CustomCloudFileDownloadState state, RvsError error);
}
