// Stand-in for the native side of NativeMedia: streams of a synthetic picture and tone, local
// recording to plain raw I420 frames and their playback, JPEG snapshots, talkback channels, and
// the camera's "cloud" (its recordings and snapshots) with lists, icons, deletes and downloads.
package rvsengine;

import com.taltavik.rvs.jni.NativeMedia;
import com.taltavik.rvs.viewer.bean.CloudDeleteFile;
import com.taltavik.rvs.viewer.bean.CloudFileInfo;
import com.taltavik.rvs.viewer.bean.CloudFileInfoList;
import com.taltavik.rvs.viewer.bean.CloudTimeLineCreatTime;
import com.taltavik.rvs.viewer.bean.CloudTimeLineFile;
import com.taltavik.rvs.viewer.bean.MediaDataDesc;
import com.taltavik.rvs.viewer.bean.TimelineFile;
import com.taltavik.rvs.viewer.constant.AudioType;
import com.taltavik.rvs.viewer.constant.VideoType;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Implements(NativeMedia.class)
public class ShadowNativeMedia {
    private static final int PID_MONITOR = 11, PID_CMD = 26, PID_RTMP = 32, PID_PLAYER = 30;
    private static final int RECORD_STARTED = 0, RECORD_STOPPED = 1, RECORD_FAILED = 2;
    private static final int DOWNLOADING = 0, FINISHED = 1, FAILED = 2, CANCELED = 3;
    private static final Map<Long, String> downloads = new HashMap<Long, String>();
    private static String downloadRoot = "";

    @RealObject
    private NativeMedia realNativeMedia;

    @Implementation
    protected long init() {
        return 0;
    }

    @Implementation
    protected long destroy() {
        return 0;
    }

    @Implementation
    protected long initVideoDecoder(int videoFormat) {
        return Engine.handle();
    }

    @Implementation
    protected long initAudioDecoder(int audioFormat) {
        return Engine.handle();
    }

    private static Engine.Stream stream(long id) {
        synchronized (Engine.class) {
            return Engine.streams.get(id);
        }
    }

    /** Opens a stream and posts its states; an error closes it at once. */
    private static long open(long cid, int pid, byte[] playback, int error, int[] ret) {
        long id = Engine.handle();
        Engine.Stream stream = new Engine.Stream(id, cid, pid);
        stream.playback = playback;
        if (ret != null && ret.length > 0) {
            ret[0] = error;
        }
        if (error == Engine.OK) {
            synchronized (Engine.class) {
                Engine.streams.put(id, stream);
            }
        }
        boolean newStreamer = cid == 0 || Engine.isNew(cid);
        int failed = newStreamer ? Engine.STREAM_FAILED : Engine.STREAM_CLOSED;
        postState(stream, error == Engine.OK ? Engine.STREAM_CREATED : failed, error);
        if (error == Engine.OK && newStreamer) {
            postState(stream, Engine.STREAM_OPENED, error);
        }
        return id;
    }

    private static void postState(Engine.Stream stream, int state, int error) {
        if (stream.pid == PID_PLAYER) {
            Engine.post(PID_PLAYER, 0, 0, (int) stream.id, 1, state, 9, error);
        } else if (stream.pid == PID_RTMP) {
            Engine.post(PID_RTMP, 1, 3, stream.id, 0, state, 9, error);
        } else {
            Engine.post(PID_MONITOR, 0, 3, stream.id, 0, state, 9, error);
        }
    }

    private static long openLive(long cid, int[] ret) {
        boolean session = Engine.hasSession(cid);
        return open(cid, PID_MONITOR, null, session ? Engine.OK : Engine.STREAMER_OFFLINE, ret);
    }

    private static long openFile(long cid, Engine.MediaFile file, int seekSec, int[] ret) {
        byte[] data = null;
        try {
            data = file == null || file.isPicture() ? null : file.bytes();
        } catch (IOException e) {
            data = null;
        }
        long id = open(cid, PID_MONITOR, data, data == null ? Engine.NOT_FOUND : Engine.OK, ret);
        Engine.Stream stream = stream(id);
        if (stream != null) {
            stream.frame = (long) seekSec * Engine.FPS;
        }
        return id;
    }

    /** The first recording of the camera at or after startTime. */
    private static Engine.MediaFile recordingFrom(long cid, String startTime, String endTime) {
        List<Engine.MediaFile> files = Engine.files(cid, 1, startTime, endTime);
        return files.isEmpty() ? null : files.get(0);
    }

    @Implementation
    protected long startLiveStream(long node, boolean isP2p, int streamId, int deviceAudio, int timeout, int[] retAv) {
        return openLive(node, retAv);
    }

    @Implementation
    protected long startDirectLiveStream(String deviceAndPort, boolean mustBeP2p, int streamId, int deviceAudio, int timeout, int[] retAv) {
        return open(0, PID_MONITOR, null, Engine.OK, retAv);
    }

    @Implementation
    protected long startCloudStream(long cid, String startTime, String endTime, int recordType, int seekSec, int[] retAv) {
        return openFile(cid, recordingFrom(cid, startTime, endTime), seekSec, retAv);
    }

    @Implementation
    protected long startCloudStreamByTime(long cid, int videoChannel, String startTime, int[] retAv) {
        return openFile(cid, recordingFrom(cid, startTime, null), 0, retAv);
    }

    @Implementation
    protected long recordStreamByTime(long cid, int videoChannel, String startTime, int seekSec, int[] recordSize) {
        return openFile(cid, recordingFrom(cid, startTime, null), seekSec, recordSize);
    }

    @Implementation
    protected long startRecordStream(long cid, boolean isNew, String recordName, int[] recordSize) {
        return openFile(cid, Engine.file(cid, recordName), 0, recordSize);
    }

    @Implementation
    protected long startBroadCastStream(String deviceAndPortAndCipher, int[] retAv) {
        return open(0, PID_RTMP, null, Engine.OK, retAv);
    }

    /** Plays back a local recording; it reports CLOSED at its end. */
    @Implementation
    protected long startLocalRecordFileStream(String recordFilePath, int[] resolution) {
        byte[] data;
        try {
            data = Files.readAllBytes(new File(recordFilePath).toPath());
        } catch (IOException e) {
            data = null;
        }
        boolean playable = data != null && data.length >= Engine.FRAME_SIZE;
        return open(0, PID_PLAYER, data, playable ? Engine.OK : Engine.NOT_FOUND, resolution);
    }

    @Implementation
    protected int stopStream(boolean cloud, long channelHandler, int timeout) {
        Engine.Stream stream;
        synchronized (Engine.class) {
            stream = Engine.streams.remove(channelHandler);
        }
        if (stream == null) {
            return -1;
        }
        finishRecording(stream);
        return 0;
    }

    @Implementation
    protected int pauseStream(boolean cloud, long channelHandler) {
        Engine.Stream stream = stream(channelHandler);
        if (stream == null) {
            return -1;
        }
        stream.paused = true;
        return 0;
    }

    @Implementation
    protected int resumeStream(boolean cloud, long channelHandler) {
        Engine.Stream stream = stream(channelHandler);
        if (stream == null) {
            return -1;
        }
        stream.paused = false;
        return 0;
    }

    @Implementation
    protected int setPlayTime(boolean cloud, long channelHandler, int playTime) {
        Engine.Stream stream = stream(channelHandler);
        if (stream == null) {
            return -1;
        }
        stream.frame = (long) playTime * Engine.FPS;
        return 0;
    }

    @Implementation
    protected int setPlayMode(long channelHandler, int deviceId, int videoWidth) {
        return stream(channelHandler) == null ? -1 : 0;
    }

    @Implementation
    protected int getVideoStreamCnt(long channelHandler) {
        return stream(channelHandler) == null ? 0 : 1;
    }

    @Implementation
    protected int setAsSmoothMode(long handle) {
        return 0;
    }

    @Implementation
    protected int resampleAudio(long handle, int inSampleRate, int outSampleRate, int inChannels, int outChannels) {
        return 0;
    }

    @Implementation
    protected int changeLiveStream(long nodeHandle, int main, int slave, int sub) {
        return stream(nodeHandle) == null ? -1 : 0;
    }

    @Implementation
    protected long getMediaDes(MediaDataDesc desc, boolean cloud, long handler, long decoder, int channel) {
        desc.setVideoType(VideoType.H264);
        desc.setAudioType(AudioType.PCM);
        if (stream(handler) != null) {
            desc.setVideoWidth(Engine.WIDTH);
            desc.setVideoHeight(Engine.HEIGHT);
            desc.setSampRate(Engine.SAMPLE_RATE);
            desc.setChannel(1);
            desc.setDepth(16);
        }
        return decoder;
    }

    /** The stream's next frame, written to its recording if one runs; null when paused or ended. */
    private static byte[] nextFrame(Engine.Stream stream) {
        if (stream == null || stream.paused) {
            return null;
        }
        byte[] frame;
        synchronized (stream) {
            if (stream.playback != null) {
                long frames = stream.playback.length / Engine.FRAME_SIZE;
                if (stream.frame >= frames) {
                    if (stream.frame++ == frames) {
                        postState(stream, Engine.STREAM_CLOSED, Engine.OK);
                    }
                    return null;
                }
                int offset = (int) stream.frame * Engine.FRAME_SIZE;
                frame = java.util.Arrays.copyOfRange(stream.playback, offset, offset + Engine.FRAME_SIZE);
            } else {
                frame = Engine.pattern(stream.frame);
            }
            stream.frame++;
            if (stream.record != null) {
                try {
                    stream.record.write(frame);
                } catch (IOException e) {
                    finishRecording(stream);
                }
            }
        }
        return frame;
    }

    @Implementation
    protected int getYUVFrame(boolean cloud, long handle, long decoder, byte[] y, byte[] u, byte[] v,
                              int widthHint, int[] displaySize, int type) {
        int lumaSize = Engine.WIDTH * Engine.HEIGHT;
        if (y == null || y.length < lumaSize || u.length < lumaSize / 4 || v.length < lumaSize / 4) {
            return 0;
        }
        byte[] frame = nextFrame(stream(handle));
        if (frame == null) {
            return 0;
        }
        System.arraycopy(frame, 0, y, 0, lumaSize);
        System.arraycopy(frame, lumaSize, u, 0, lumaSize / 4);
        System.arraycopy(frame, lumaSize * 5 / 4, v, 0, lumaSize / 4);
        displaySize[0] = Engine.WIDTH;
        displaySize[1] = Engine.HEIGHT;
        return Engine.HEIGHT;
    }

    /** Raw video is the frame itself: the stand-in has no encoder. */
    @Implementation
    protected void getVideoRaw2(boolean cloud, long handle, byte[] vencRaw, long[] retData) {
        Engine.Stream stream = stream(handle);
        long number = stream == null ? 0 : stream.frame;
        byte[] frame = nextFrame(stream);
        int length = frame == null ? 0 : Math.min(frame.length, vencRaw.length);
        if (frame != null) {
            System.arraycopy(frame, 0, vencRaw, 0, length);
        }
        retData[0] = number * 1000 / Engine.FPS;
        retData[1] = length;
    }

    /** PCM tone samples following on from the stream's earlier ones, one frame's time at most. */
    private static int tone(Engine.Stream stream, short[] pcm) {
        if (stream == null || stream.paused) {
            return 0;
        }
        int count = Math.min(pcm.length, Engine.SAMPLE_RATE / Engine.FPS);
        long first = stream.frame * Engine.SAMPLE_RATE / Engine.FPS;
        for (int i = 0; i < count; i++) {
            pcm[i] = Engine.tone(first + i);
        }
        return count;
    }

    @Implementation
    protected int getPcmFrame2(boolean cloud, long handle, long decoder, short[] pcm, int type) {
        return tone(stream(handle), pcm);
    }

    @Implementation
    protected int getPcmFrame(boolean cloud, long handle, long decoder, byte[] pcm) {
        short[] samples = new short[pcm.length / 2];
        int count = tone(stream(handle), samples);
        for (int i = 0; i < count; i++) {
            pcm[2 * i] = (byte) samples[i];
            pcm[2 * i + 1] = (byte) (samples[i] >> 8);
        }
        return count * 2;
    }

    @Implementation
    protected void getAudioRaw2(boolean cloud, long handle, byte[] aencRaw, long[] retData) {
        Engine.Stream stream = stream(handle);
        retData[0] = stream == null ? 0 : stream.frame * 1000 / Engine.FPS;
        retData[1] = getPcmFrame(cloud, handle, 0, aencRaw);
    }

    @Implementation
    protected int startLocalRecord(boolean cloud, long nodeHandle, String localPath, int width, int height) {
        Engine.Stream stream = stream(nodeHandle);
        if (stream == null) {
            Engine.post(PID_MONITOR, 5, 3, nodeHandle, 25, RECORD_FAILED);
            return -1;
        }
        synchronized (stream) {
            try {
                stream.record = new FileOutputStream(localPath);
                stream.recordPath = localPath;
            } catch (IOException e) {
                Engine.post(PID_MONITOR, 5, 3, nodeHandle, 25, RECORD_FAILED);
                return -1;
            }
        }
        Engine.post(PID_MONITOR, 5, 3, nodeHandle, 25, RECORD_STARTED);
        return 0;
    }

    @Implementation
    protected int stopLocalRecord(boolean cloud, long nodeHandle) {
        Engine.Stream stream = stream(nodeHandle);
        return stream != null && finishRecording(stream) ? 0 : -1;
    }

    /** Closes the stream's recording and keeps it among the camera's files. */
    private static boolean finishRecording(Engine.Stream stream) {
        synchronized (stream) {
            if (stream.record == null) {
                return false;
            }
            try {
                stream.record.close();
            } catch (IOException ignored) {
                // the frames written so far stay
            }
            stream.record = null;
            File file = new File(stream.recordPath);
            Engine.MediaFile recording = new Engine.MediaFile();
            recording.name = file.getName();
            recording.path = file.getAbsolutePath();
            recording.size = file.length();
            recording.time = System.currentTimeMillis();
            Engine.addFile(stream.cid, recording);
        }
        Engine.post(PID_MONITOR, 5, 3, stream.id, 25, RECORD_STOPPED, 1, stream.recordPath);
        return true;
    }

    private void respondJpeg(final long requestId, final byte[] jpeg) {
        Engine.onMainLooper(new Runnable() {
            @Override
            public void run() {
                ReflectionHelpers.callInstanceMethod(realNativeMedia, "onJpegResponse",
                        ReflectionHelpers.ClassParameter.from(long.class, requestId),
                        ReflectionHelpers.ClassParameter.from(byte[].class, jpeg));
            }
        });
    }

    /** A JPEG of the camera's current frame, kept among its files; null without a session. */
    @Implementation
    protected long getJpegLive(long cid, int channel, int videoType, int timeout) {
        long requestId = Engine.handle();
        byte[] jpeg = null;
        synchronized (Engine.class) {
            if (Engine.sessions.contains(cid)) {
                long frame = 0;
                for (Engine.Stream stream : Engine.streams.values()) {
                    if (stream.cid == cid) {
                        frame = stream.frame;
                    }
                }
                jpeg = Engine.jpeg(Engine.pattern(frame));
                Engine.MediaFile snapshot = new Engine.MediaFile();
                snapshot.name = "snapshot_" + requestId + ".jpg";
                snapshot.jpeg = jpeg;
                snapshot.size = jpeg.length;
                snapshot.time = System.currentTimeMillis();
                Engine.addFile(cid, snapshot);
            }
        }
        respondJpeg(requestId, jpeg);
        return requestId;
    }

    /** A JPEG of the first frame of a recorded file. */
    @Implementation
    protected long getJpegFile(long cid, String filePath) {
        long requestId = Engine.handle();
        byte[] frame = Engine.firstFrame(filePath);
        respondJpeg(requestId, frame == null ? null : Engine.jpeg(frame));
        return requestId;
    }

    @Implementation
    protected long audioOpenWritenChannel(int sampleRate, int bitDepth, int channel, int frameSample, int maxFrameBuf) {
        return Engine.handle();
    }

    @Implementation
    protected long audioWriteData(long writer, boolean needLiveLatency, long ts, short[] frame, int frameSize) {
        return Math.min(frameSize, frame.length);
    }

    @Implementation
    protected long audioWriteData2(long writer, boolean needLiveLatency, long ts, byte[] frame, int frameSize) {
        return Math.min(frameSize, frame.length);
    }

    @Implementation
    protected long audioCloseWritenChannel(long writer) {
        return 0;
    }

    @Implementation
    protected long videoOpenWritenChannel(int width, int height, int strideSize, int clockToFps, int optBufSize) {
        return Engine.handle();
    }

    @Implementation
    protected int videoWriteData(long writer, byte[] frameData) {
        return writer == 0 ? -1 : frameData.length;
    }

    @Implementation
    protected int videoCloseWritenChannel(long writer) {
        return 0;
    }

    // ---- the camera's cloud: its recordings and snapshots ----

    private static CloudFileInfo[] infos(List<Engine.MediaFile> files, boolean newestFirst) {
        List<Engine.MediaFile> ordered = new ArrayList<Engine.MediaFile>(files);
        if (newestFirst) {
            Collections.reverse(ordered);
        }
        CloudFileInfo[] infos = new CloudFileInfo[ordered.size()];
        for (int i = 0; i < infos.length; i++) {
            Engine.MediaFile file = ordered.get(i);
            infos[i] = new CloudFileInfo();
            infos[i].fileName = file.name;
            infos[i].createTime = file.timeString();
            infos[i].fileSize = file.size;
            infos[i].type = file.isPicture() ? 3 : 1;
        }
        return infos;
    }

    /** Posts a list message of the monitor module with the list kept at an address. */
    private static long postList(int msgId, long cid, Object list, int count) {
        long handle = Engine.handle();
        Engine.post(PID_MONITOR, msgId, 21, handle, 2, cid, 26, count, 27, Engine.address(list),
                37, count == 0 ? 2 : 0, 25, Engine.OK);
        return handle;
    }

    @Implementation
    protected long searchFileInfoList(long cid, int cloudFileType, int streamNo, int devChn, int sort, int devChanMask) {
        Map<String, List<Engine.MediaFile>> days = new LinkedHashMap<String, List<Engine.MediaFile>>();
        for (Engine.MediaFile file : Engine.files(cid, cloudFileType, null, null)) {
            String day = file.timeString().substring(0, 10);
            if (!days.containsKey(day)) {
                days.put(day, new ArrayList<Engine.MediaFile>());
            }
            days.get(day).add(file);
        }
        List<CloudFileInfoList> lists = new ArrayList<CloudFileInfoList>();
        for (Map.Entry<String, List<Engine.MediaFile>> day : days.entrySet()) {
            CloudFileInfoList list = new CloudFileInfoList();
            list.date = day.getKey();
            list.files = infos(day.getValue(), sort == 1);
            lists.add(list);
        }
        if (sort == 1) {
            Collections.reverse(lists);
        }
        return postList(16, cid, lists.toArray(new CloudFileInfoList[0]), lists.size());
    }

    @Implementation
    protected long searchFileInfoListByDate(long cid, int cloudFileType, int streamNo, int devChn, int timeDate,
                                            String date, int sort, int devChanMask) {
        CloudFileInfo[] infos = infos(Engine.filesOfDay(cid, cloudFileType, date), sort == 1);
        return postList(4, cid, infos, infos.length);
    }

    @Implementation
    protected CloudFileInfo[] getLastFileInfoList(long cid, int cloudFileType, int streamNo, int devChn, int timeDate,
                                                  String date, int sort, int devChanMask) {
        return infos(Engine.filesOfDay(cid, cloudFileType, date == null || date.isEmpty() ? null : date), true);
    }

    @Implementation
    protected CloudFileInfoList[] getCloudFileArray(long addr, int count) {
        return (CloudFileInfoList[]) Engine.at(addr);
    }

    @Implementation
    protected CloudFileInfo[] getCloudFileArrayByDate(long addr, int count, boolean showSafeFile) {
        return (CloudFileInfo[]) Engine.at(addr);
    }

    private static long postIcon(int msgId, long cid, String name) {
        long handle = Engine.handle();
        Engine.MediaFile file = name == null ? null : Engine.file(cid, name);
        byte[] icon = file == null ? null : Engine.icon(file);
        int size = icon == null ? 0 : icon.length;
        synchronized (Engine.class) {
            Engine.cacheSize += size;
        }
        Engine.post(PID_MONITOR, msgId, 21, handle, 2, cid, 29, name, 30, Engine.address(icon), 31, size,
                37, icon == null ? 1 : 0, 25, icon == null ? Engine.NOT_FOUND : Engine.OK);
        return handle;
    }

    @Implementation
    protected long getFileIcon(long cid, String remotePath, int width, int height, String fileName, int channel) {
        return postIcon(3, cid, fileName != null ? fileName : remotePath);
    }

    @Implementation
    protected long getCloudEventIcon(long cid, CloudFileInfo fileInfo) {
        return postIcon(3, cid, fileInfo.fileName);
    }

    @Implementation
    protected byte[] getCloudIconData(long addr, int size) {
        return (byte[]) Engine.at(addr);
    }

    private static long postDeleted(long cid, List<Engine.MediaFile> files) {
        long handle = Engine.handle();
        boolean removed = false;
        for (Engine.MediaFile file : files) {
            removed |= Engine.removeFile(cid, file);
        }
        Engine.post(PID_MONITOR, 17, 21, handle, 37, removed ? 0 : 1, 25, removed ? Engine.OK : Engine.NOT_FOUND);
        return handle;
    }

    @Implementation
    protected long delCloudFile(long cid, CloudDeleteFile[] files, int count) {
        List<Engine.MediaFile> found = new ArrayList<Engine.MediaFile>();
        for (int i = 0; i < count; i++) {
            Engine.MediaFile file = Engine.file(cid, files[i].fileName);
            if (file != null) {
                found.add(file);
            }
        }
        return postDeleted(cid, found);
    }

    @Implementation
    protected long delCloudFilesByDay(long cid, int devChanMask, String day) {
        return postDeleted(cid, Engine.filesOfDay(cid, 0, day));
    }

    @Implementation
    protected long getCloudRecordCacheSize() {
        long handle = Engine.handle();
        Engine.post(PID_MONITOR, 15, 21, handle, 35, Engine.cacheSize);
        return handle;
    }

    @Implementation
    protected long delCloudRecordCache() {
        long handle = Engine.handle();
        synchronized (Engine.class) {
            Engine.cacheSize = 0;
        }
        Engine.post(PID_MONITOR, 14, 21, handle, 37, 0, 25, Engine.OK);
        return handle;
    }

    @Implementation
    protected long getCloudTimelineRecord(long cid, int devChanMask, String date) {
        List<Engine.MediaFile> recordings = Engine.filesOfDay(cid, 1, date);
        CloudTimeLineFile[] files = new CloudTimeLineFile[recordings.size()];
        for (int i = 0; i < files.length; i++) {
            files[i] = new CloudTimeLineFile();
            files[i].fileName = recordings.get(i).name;
            files[i].startTime = recordings.get(i).timeString();
            files[i].endTime = recordings.get(i).endString();
        }
        return postList(22, cid, files, files.length);
    }

    @Implementation
    protected CloudTimeLineFile[] getCloudTimelineRecordFileByAddress(long addr, int count) {
        return (CloudTimeLineFile[]) Engine.at(addr);
    }

    @Implementation
    protected long getCloudTimelineEvent(long cid, int recordType, int streamNo, int devVChn, int devAChn, String date, int devChanMask) {
        CloudFileInfo[] infos = infos(Engine.filesOfDay(cid, recordType, date), false);
        return postList(20, cid, infos, infos.length);
    }

    @Implementation
    protected long getCloudMediaTimeAxis(long cid, int cloudDataType, String date, int ranges) {
        List<Engine.MediaFile> files = Engine.filesOfDay(cid, 0, date);
        CloudTimeLineCreatTime[] times = new CloudTimeLineCreatTime[files.size()];
        for (int i = 0; i < times.length; i++) {
            times[i] = new CloudTimeLineCreatTime();
            times[i].time = files.get(i).timeString();
        }
        return postList(27, cid, times, times.length);
    }

    @Implementation
    protected CloudTimeLineCreatTime[] getCloudTimelineCreatTime(long addr, int count) {
        return (CloudTimeLineCreatTime[]) Engine.at(addr);
    }

    /** Faces are the camera's snapshots of that day; the no-face list its recordings. */
    @Implementation
    protected long searchFaceIdList(long cid, int devVChn, int devAChn, int fileType, int streamNo, String date, int devChanMask) {
        CloudFileInfo[] infos = infos(Engine.filesOfDay(cid, 3, date), false);
        return postList(24, cid, infos, infos.length);
    }

    @Implementation
    protected long searchFaceDetectList(long cid, int devVChn, int devAChn, int fileType, int streamNo, String date,
                                        int devChanMask, String dbPath) {
        CloudFileInfo[] infos = infos(Engine.filesOfDay(cid, 3, date), false);
        return postList(23, cid, infos, infos.length);
    }

    @Implementation
    protected long searchNofaceList(long cid, int devVChn, int devAChn, int fileType, int streamNo, String date, int devChanMask) {
        CloudFileInfo[] infos = infos(Engine.filesOfDay(cid, 1, date), false);
        return postList(26, cid, infos, infos.length);
    }

    @Implementation
    protected long getFaceIcon(long cid, int cloudDataType, String dbPath, String faceId, String date) {
        return postIcon(25, cid, faceId);
    }

    @Implementation
    protected int deleteFace(long cid, int cloudDataType, String faceName) {
        Engine.MediaFile file = Engine.file(cid, faceName);
        return file != null && file.isPicture() && Engine.removeFile(cid, file) ? 0 : -1;
    }

    @Implementation
    protected long getTimelineRecord(long cid, int channel, String startTime, String endTime) {
        List<Engine.MediaFile> recordings = Engine.files(cid, 1, startTime, endTime);
        TimelineFile[] files = new TimelineFile[recordings.size()];
        for (int i = 0; i < files.length; i++) {
            files[i] = new TimelineFile();
            files[i].fileName = recordings.get(i).name;
            files[i].startTime = recordings.get(i).timeString();
            files[i].endTime = recordings.get(i).endString();
        }
        long handle = Engine.handle();
        Engine.post(PID_CMD, 160, 0, handle, 1, 0, 800, 0, 700, 1 << channel, 600, Engine.address(files));
        return handle;
    }

    @Implementation
    protected TimelineFile[] getTimelineRecordFileByAddress(long addr, int chanMask) {
        return (TimelineFile[]) Engine.at(addr);
    }

    /** The days of a month ("yyyy-MM") that have recordings or snapshots. */
    @Implementation
    protected long getTimelineCalendar(long cid, int channel, String month, String streamerType) {
        List<String> days = new ArrayList<String>();
        for (Engine.MediaFile file : Engine.filesOfDay(cid, 0, month)) {
            String day = file.timeString().substring(0, 10);
            if (!days.contains(day)) {
                days.add(day);
            }
        }
        long handle = Engine.handle();
        Engine.post(PID_CMD, 161, 0, handle, 1, 0, 700, 1, 600, Engine.address(days.toArray(new String[0])));
        return handle;
    }

    @Implementation
    protected String[] getTimelineCalendarByAddress(long addr, int month) {
        return (String[]) Engine.at(addr);
    }

    /** Writes the recording's icon next to it and gives its path in filePathArray[0]. */
    @Implementation
    protected long getTimelineIconPath(long cid, int channel, String fileName, String[] filePathArray) {
        long handle = Engine.handle();
        Engine.MediaFile file = Engine.file(cid, fileName);
        byte[] icon = file == null ? null : Engine.icon(file);
        boolean written = false;
        if (icon != null && file.path != null && filePathArray != null && filePathArray.length > 0) {
            String path = file.path + ".jpg";
            try (FileOutputStream out = new FileOutputStream(path)) {
                out.write(icon);
                filePathArray[0] = path;
                written = true;
            } catch (IOException e) {
                written = false;
            }
        }
        Engine.post(PID_MONITOR, 21, 21, handle, 1, written ? 0 : 1);
        return handle;
    }

    // ---- downloads ----

    @Implementation
    protected int setCloudFileDownloadPath(String outRoot) {
        downloadRoot = outRoot;
        return new File(outRoot).isDirectory() ? 0 : -1;
    }

    /** Copies the named cloud file under the download path, reporting halfway and at the end. */
    @Implementation
    protected long downloadCloudFile(long cid, String cloudPath, String localFileName, int type) {
        long handle = Engine.handle();
        Engine.MediaFile file = Engine.file(cid, cloudPath);
        String target = new File(downloadRoot, localFileName).getAbsolutePath();
        try {
            byte[] data = file.bytes();
            try (FileOutputStream out = new FileOutputStream(target)) {
                out.write(data);
            }
            synchronized (Engine.class) {
                downloads.put(handle, target);
            }
            Engine.post(PID_MONITOR, 19, 8, handle, 1, target, 41, data.length, 40, data.length / 2, 37, DOWNLOADING, 25, Engine.OK);
            Engine.post(PID_MONITOR, 19, 8, handle, 1, target, 41, data.length, 40, data.length, 37, FINISHED, 25, Engine.OK);
        } catch (IOException | NullPointerException e) {
            Engine.post(PID_MONITOR, 19, 8, handle, 1, target, 41, 0, 40, 0, 37, FAILED, 25, Engine.NOT_FOUND);
        }
        return handle;
    }

    @Implementation
    protected int cancelDownloadCloudFile(long handle) {
        return cancelDownload(19, handle);
    }

    private static int cancelDownload(int msgId, long handle) {
        String target;
        synchronized (Engine.class) {
            target = downloads.remove(handle);
        }
        if (target == null) {
            return -1;
        }
        new File(target).delete();
        Engine.post(PID_MONITOR, msgId, 8, handle, 1, target, 41, 0, 40, 0, 37, CANCELED, 25, Engine.OK);
        return 0;
    }

    /** Joins recordings into one file of raw frames (the stand-in has no muxer); 0 when none. */
    private static long toMp4(List<Engine.MediaFile> recordings, String output) {
        if (recordings.isEmpty()) {
            return 0;
        }
        long handle = Engine.handle();
        ByteArrayOutputStream joined = new ByteArrayOutputStream();
        try {
            for (Engine.MediaFile recording : recordings) {
                joined.write(recording.bytes());
            }
            try (FileOutputStream out = new FileOutputStream(output)) {
                joined.writeTo(out);
            }
        } catch (IOException e) {
            Engine.post(PID_MONITOR, 18, 8, handle, 37, FAILED, 1, output, 25, Engine.NOT_FOUND);
            return handle;
        }
        synchronized (Engine.class) {
            downloads.put(handle, output);
        }
        int seconds = joined.size() / Engine.FRAME_SIZE / Engine.FPS;
        Engine.post(PID_MONITOR, 18, 8, handle, 37, DOWNLOADING, 1, output, 41, seconds, 40, seconds / 2, 42, seconds / 2, 25, Engine.OK);
        Engine.post(PID_MONITOR, 18, 8, handle, 37, FINISHED, 1, output, 41, seconds, 40, seconds, 42, seconds, 25, Engine.OK);
        return handle;
    }

    @Implementation
    protected long downloadCloudVideoToMP4(long cid, int recordType, String startTime, String endTime, int chnMask, String filePath) {
        return toMp4(Engine.files(cid, 1, startTime, endTime), filePath);
    }

    @Implementation
    protected long downloadRecordVideoToMP4(long cid, String recordFileName, String outputPath) {
        Engine.MediaFile file = Engine.file(cid, recordFileName);
        return toMp4(file == null || file.isPicture() ? Collections.<Engine.MediaFile>emptyList() : Collections.singletonList(file), outputPath);
    }

    @Implementation
    protected int cancelDownloadVideoToMP4(long handle, int fragmentCount) {
        return cancelDownload(18, handle);
    }
}
