/*
 * Receives the CloudFileInfo results of a face id search for a file handle, with a separate count,
 * a status and an error.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.bean.CloudFileInfo;
import com.taltavik.rvs.viewer.constant.CloudFileStatus;
import com.taltavik.rvs.viewer.constant.RvsError;

public interface CloudSearchFaceIdListListener {
    void onCloudSearchFaceIdList(long fileHandle, CloudFileInfo[] fileInfos, int count, CloudFileStatus status, RvsError error);
}
