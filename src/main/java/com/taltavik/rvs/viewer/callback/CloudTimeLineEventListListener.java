/*
 * Receives timeline event entries for a file handle and streamer as CloudFileInfo objects, with a
 * status and an error code.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.bean.CloudFileInfo;
import com.taltavik.rvs.viewer.constant.CloudFileStatus;
import com.taltavik.rvs.viewer.constant.RvsError;

public interface CloudTimeLineEventListListener {
    void onCloudTimeLineEventList(long fileHandle, long streamerId, CloudFileInfo[] fileInfos, CloudFileStatus status, RvsError error);
}
