/*
 * Reports, for a file handle, whether a record file delete succeeded.
 */
package com.taltavik.rvs.viewer.callback;

public interface RecordFileDeleteListener {
    void onFileDeleteStatus(long fileHandle, boolean success);
}
