// Stand-in for the native side of NativeCommand: the streamer's record files, which are the
// camera's recordings; streamers older than 3.0.0 answer on the old command module.
package rvsengine;

import com.taltavik.rvs.jni.NativeCommand;
import com.taltavik.rvs.viewer.bean.RecordFileInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

@Implements(NativeCommand.class)
public class ShadowNativeCommand {
    private static final int PID_CMD = 26, PID_OLD_CMD = 28;

    private static long list(long cid, String start, String end, int recordType) {
        long handle = Engine.handle();
        boolean session = Engine.hasSession(cid);
        List<Engine.MediaFile> files = Engine.files(cid, recordType, start, end);
        RecordFileInfo[] infos = new RecordFileInfo[files.size()];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = new RecordFileInfo();
            infos[i].fileName = files.get(i).name;
            infos[i].startTime = files.get(i).timeString();
            infos[i].fileSize = files.get(i).size;
        }
        long address = Engine.address(infos);
        if (Engine.isNew(cid)) {
            Engine.post(PID_CMD, 30, 0, handle, 1, session ? 0 : 1, 202, infos.length, 203, infos.length, 200, address);
        } else {
            Engine.post(PID_OLD_CMD, 30, 0, handle, 1, session ? 0 : 1, 202, infos.length, 200, address);
        }
        return handle;
    }

    private static long deleted(long cid, List<Engine.MediaFile> files) {
        long handle = Engine.handle();
        for (Engine.MediaFile file : files) {
            Engine.removeFile(cid, file);
        }
        Engine.post(Engine.isNew(cid) ? PID_CMD : PID_OLD_CMD, 20, 0, handle, 1, files.isEmpty() ? 1 : 0);
        return handle;
    }

    @Implementation
    protected long searchRmtRecordFileList(long avscId, int devVChnId, int devAChnId, int streamNo,
                                           String startTime, String endTime, int recordFileType, int devChanMask) {
        return list(avscId, startTime, endTime, recordFileType);
    }

    /** The stand-in's recordings carry no alarm: only alarm type 0 (none) finds them. */
    @Implementation
    protected long searchRmtRecordFileListByAlarmType(long avscId, int devVChnId, int devAChnId, int streamNo,
                                                      String startTime, String endTime, int recordFileType, int alarmType) {
        return list(avscId, startTime, endTime, alarmType == 0 ? recordFileType : 2);
    }

    @Implementation
    protected long delRmtRecordFileByName(long avscId, String fileName, int recordFileType) {
        Engine.MediaFile file = Engine.file(avscId, fileName);
        return deleted(avscId, file == null ? java.util.Collections.<Engine.MediaFile>emptyList() : java.util.Collections.singletonList(file));
    }

    @Implementation
    protected long delRmtRecordFileByTime(long avscId, int streamNo, String startTime, String endTime, int recordFileType) {
        return deleted(avscId, Engine.files(avscId, recordFileType, startTime, endTime));
    }

    @Implementation
    protected RecordFileInfo[] getRecordFileByAddress(long addr, int count) {
        return (RecordFileInfo[]) Engine.at(addr);
    }

    @Implementation
    protected RecordFileInfo[] getRecordFileByAddress2(long addr, int count) {
        return (RecordFileInfo[]) Engine.at(addr);
    }
}
