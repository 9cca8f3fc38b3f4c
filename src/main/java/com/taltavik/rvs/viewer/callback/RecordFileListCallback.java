package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.bean.RecordFileInfo;

/**
 * Receives record file info for a file handle, together with a total and a count.
 */
public interface RecordFileListCallback {
    void onRecordFileList(long fileHandle, int total, int count, RecordFileInfo[] files);
}
