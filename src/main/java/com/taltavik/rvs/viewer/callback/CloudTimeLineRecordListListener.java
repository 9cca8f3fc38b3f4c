/*
 * Receives timeline record files for a file handle as a CloudTimeLineFile array, with its count
 * and an error.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.bean.CloudTimeLineFile;
import com.taltavik.rvs.viewer.constant.RvsError;

public interface CloudTimeLineRecordListListener {
    void onCloudTimeLineRecordList(long fileHandle, int count, CloudTimeLineFile[] files, RvsError error);
}
