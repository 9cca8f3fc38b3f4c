/*
 * Receives cloud file listings for a file handle and streamer in two shapes, each with a status
 * and an error: an array of CloudFileInfoList groups, or a flat CloudFileInfo array from the
 * by-date call.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.bean.CloudFileInfo;
import com.taltavik.rvs.viewer.bean.CloudFileInfoList;
import com.taltavik.rvs.viewer.constant.CloudFileStatus;
import com.taltavik.rvs.viewer.constant.RvsError;

public interface CloudFileListCallback {
    void onCloudFileList(long fileHandle, long streamerId, CloudFileInfoList[] fileInfoLists, CloudFileStatus status, RvsError error);

    void onCloudFileListByDate(long fileHandle, long streamerId, CloudFileInfo[] fileInfos, CloudFileStatus status, RvsError error);
}
