/*
 * Holds native calls on a streamer's record files, reached through one lazily created instance.
 * Searches and deletions identify the streamer by an avsc id and return a long. The address
 * readers turn an address and count into RecordFileInfo arrays, and there is a second reader for
 * older streamers.
 */
package com.taltavik.rvs.jni;

import com.taltavik.rvs.viewer.bean.RecordFileInfo;

/**
 * 命令相关的jni封装: the streamer's record files.
 */
public class NativeCommand {

    private static NativeCommand instance;

    private NativeCommand() {
    }

    public static NativeCommand getInstance() {
        if (instance == null) {
            instance = new NativeCommand();
        }
        return instance;
    }

    /**
     * The two searches take the same arguments except the last: a channel mask here, an alarm type
     * in the variant below.
     */
    public native long searchRmtRecordFileList(long avscId, int devVChnId, int devAChnId, int streamNo,
                                               String startTime, String endTime, int recordFileType, int devChanMask);

    public native long searchRmtRecordFileListByAlarmType(long avscId, int devVChnId, int devAChnId, int streamNo,
                                                          String startTime, String endTime, int recordFileType, int alarmType);

    public native long delRmtRecordFileByName(long avscId, String fileName, int recordFileType);

    public native long delRmtRecordFileByTime(long avscId, int streamNo, String startTime, String endTime, int recordFileType);

    /**
     * Converts count entries starting at addr into beans.
     */
    public native RecordFileInfo[] getRecordFileByAddress(long addr, int count);

    /**
     * Reads the list of a streamer older than 3.0.0.
     */
    public native RecordFileInfo[] getRecordFileByAddress2(long addr, int count);
}
