/*
 * Receives a timeline record file result: a success flag, a TimelineFile array, a channel mask and
 * an alarm flag.
 */
package com.taltavik.rvs.viewer.callback;

import com.taltavik.rvs.viewer.bean.TimelineFile;

public interface TimelineRecordFileListener {
    void onResponseStatus(long avscHandle, boolean succeed, TimelineFile[] files, int chanMask, boolean isAlarm);
}
