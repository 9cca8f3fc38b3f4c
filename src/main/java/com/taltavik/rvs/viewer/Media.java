/*
 * Media turns native media, channel and command calls into a Java API for viewing device streams.
 * It opens and controls playback streams, pushes reverse audio and video toward a device, and
 * queries, deletes and downloads remote, timeline and cloud record files. Each stream-opening
 * method stores a StreamInfo in streamIdMap under the id native code returns. Later per-stream
 * calls look that entry up for its new-streamer flag and decoder handles, and closeStream removes
 * it. Query methods return a native handle at once, and results arrive later as CbpMessage
 * objects. After init has registered this object, onRecvMsg routes each message by source id to a
 * handler, which unpacks the fields and notifies the registered callbacks.
 */
package com.taltavik.rvs.viewer;

import android.text.TextUtils;
import android.util.Log;

import com.taltavik.cbp.CbpMessage;
import com.taltavik.cbp.CbpSys;
import com.taltavik.cbp.CbpSysCb;
import com.taltavik.rvs.internal.RvsLog;
import com.taltavik.rvs.jni.NativeChannel;
import com.taltavik.rvs.jni.NativeCommand;
import com.taltavik.rvs.jni.NativeConfig;
import com.taltavik.rvs.jni.NativeMedia;
import com.taltavik.rvs.viewer.bean.CloudDeleteFile;
import com.taltavik.rvs.viewer.bean.CloudFileInfo;
import com.taltavik.rvs.viewer.bean.CloudFileInfoList;
import com.taltavik.rvs.viewer.bean.CloudTimeLineCreatTime;
import com.taltavik.rvs.viewer.bean.CloudTimeLineFile;
import com.taltavik.rvs.viewer.bean.LiveStreamInfo;
import com.taltavik.rvs.viewer.bean.MediaDataDesc;
import com.taltavik.rvs.viewer.bean.ReadAudioInfo;
import com.taltavik.rvs.viewer.bean.ReadVideoInfo;
import com.taltavik.rvs.viewer.bean.RecordFileInfo;
import com.taltavik.rvs.viewer.bean.StreamInfo;
import com.taltavik.rvs.viewer.bean.StreamerInfo;
import com.taltavik.rvs.viewer.bean.TimelineFile;
import com.taltavik.rvs.viewer.callback.CloudCacheCallback;
import com.taltavik.rvs.viewer.callback.CloudFaceIconCallBack;
import com.taltavik.rvs.viewer.callback.CloudFileDeleteCallback;
import com.taltavik.rvs.viewer.callback.CloudFileIconCallback;
import com.taltavik.rvs.viewer.callback.CloudFileListCallback;
import com.taltavik.rvs.viewer.callback.CloudSearchFaceIdListListener;
import com.taltavik.rvs.viewer.callback.CloudSearchFaceListCallBack;
import com.taltavik.rvs.viewer.callback.CloudTimeLineEventListListener;
import com.taltavik.rvs.viewer.callback.CloudTimeLineRecordListListener;
import com.taltavik.rvs.viewer.callback.CloudTimeLineTimeListListener;
import com.taltavik.rvs.viewer.callback.CustomCloudFileDownloadListener;
import com.taltavik.rvs.viewer.callback.DownloadVideoToMP4Listener;
import com.taltavik.rvs.viewer.callback.LocalRecordStateCallback;
import com.taltavik.rvs.viewer.callback.MediaStreamStateCallback;
import com.taltavik.rvs.viewer.callback.RecordFileDeleteListener;
import com.taltavik.rvs.viewer.callback.RecordFileListCallback;
import com.taltavik.rvs.viewer.callback.RecvJpegListener;
import com.taltavik.rvs.viewer.callback.RevStreamStateCallback;
import com.taltavik.rvs.viewer.callback.TimelineCalendarListener;
import com.taltavik.rvs.viewer.callback.TimelineIconPathListener;
import com.taltavik.rvs.viewer.callback.TimelineRecordFileListener;
import com.taltavik.rvs.viewer.codec.PlayVideoType;
import com.taltavik.rvs.viewer.constant.CloudBaseStatus;
import com.taltavik.rvs.viewer.constant.CloudFileStatus;
import com.taltavik.rvs.viewer.constant.CustomCloudFileDownloadState;
import com.taltavik.rvs.viewer.constant.CustomCloudFileType;
import com.taltavik.rvs.viewer.constant.LocalRecordState;
import com.taltavik.rvs.viewer.constant.LocalStoreType;
import com.taltavik.rvs.viewer.constant.MediaStreamState;
import com.taltavik.rvs.viewer.constant.RvsAlarmType;
import com.taltavik.rvs.viewer.constant.RvsError;
import com.taltavik.rvs.viewer.constant.RvsJpegType;
import com.taltavik.rvs.viewer.constant.RvsRecordType;
import com.taltavik.rvs.viewer.constant.VideoDownloadState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Implements CbpSysCb so that CbpSys can deliver messages to onRecvMsg once init has registered
 * the instance. The constructor is package-private, so instances are created inside this package.
 * Per-stream state lives in three concurrent maps keyed by stream id. Reverse-stream state lives
 * in plain fields shared by the start, write and stop methods. Listener registrations live in
 * lists and maps that the message handlers read.
 */
public final class Media implements CbpSysCb {
    private static final String TAG = "Media";

    /**
     * The three native singletons are fetched once in the constructor. NativeMedia carries most
     * calls, NativeChannel starts and stops reverse pushes, and NativeCommand runs the remote
     * record file searches and deletes and decodes their result arrays.
     */
    private NativeCommand nativeCommand;
    private NativeMedia nativeMedia;
    private NativeChannel nativeChannel;

    /**
     * Single-slot callback, notified after every entry of mediaStreamStateCallbacks for each
     * stream-state message handled in handleMonitorMsg, handleRtmpMsg and handleCbstPlayerMsg.
     * Both receive the same stream id, state and error for one message.
     */
    private MediaStreamStateCallback mediaStreamStateCallback;
    private ArrayList<MediaStreamStateCallback> mediaStreamStateCallbacks = new ArrayList<MediaStreamStateCallback>();
    private LocalRecordStateCallback localRecordStateCallback;

    /**
     * Cloud file list callback.
     */
    private CloudFileListCallback cloudFileListCallback;

    /**
     * Cloud file icon received callback.
     */
    private CloudFileIconCallback cloudFileIconCallback;

    /**
     * Receives two kinds of monitor messages: the result of clearing the cloud cache (message 14)
     * and the reported cache size (message 15). Nothing is delivered while it is null.
     */
    private CloudCacheCallback cloudCacheCallback;

    private CloudFileDeleteCallback cloudFileDeleteCallback;
    private CloudSearchFaceIdListListener cloudSearchFaceIdListCallback;
    // search face icon callback
    private CloudSearchFaceListCallBack cloudSearchFaceListCallBack;
    /**
     * These listener lists are filled by the set or add methods further down, which check contains
     * first, so adding the same listener twice keeps one entry. Each handler loops over the whole
     * list, so every registered listener sees every matching message.
     */
    private ArrayList<RecordFileListCallback> recordFileListCallbacks = new ArrayList<RecordFileListCallback>();
    private ArrayList<RecordFileDeleteListener> recordFileDeleteListeners = new ArrayList<RecordFileDeleteListener>();
    private ArrayList<TimelineRecordFileListener> timelineRecordFileListeners = new ArrayList<TimelineRecordFileListener>();
    private ArrayList<TimelineIconPathListener> timelineIconPathListeners = new ArrayList<TimelineIconPathListener>();
    private ArrayList<TimelineCalendarListener> timelineCalendarListeners = new ArrayList<TimelineCalendarListener>();
    /**
     * CLOUD
     */
    // cloud time line list listener
    private ArrayList<CloudTimeLineRecordListListener> cloudTimeLineRecordListListeners = new ArrayList<CloudTimeLineRecordListListener>();
    // cloud time line event list listener
    private ArrayList<CloudTimeLineEventListListener> cloudTimeLineEventListListeners = new ArrayList<CloudTimeLineEventListListener>();
    // cloud time line time list listener
    private ArrayList<CloudTimeLineTimeListListener> cloudTimeLineTimeListListeners = new ArrayList<CloudTimeLineTimeListListener>();
    // get face icon callback
    private ArrayList<CloudFaceIconCallBack> faceIconCallBacks = new ArrayList<CloudFaceIconCallBack>();

    /**
     * Id of the native audio write channel; 0 means none is open. startRevAudioStream closes a
     * nonzero channel before opening a new one, and stopRevAudioStream resets the id to 0. The
     * write methods always use whatever id is current.
     */
    private long revAudioChannelid = 0;

    /**
     * Device handle and new-streamer flag captured when startRevAudioStream runs. Every later
     * audio write passes them to native code along with the channel id, so they describe the most
     * recently started reverse audio push.
     */
    private long revAudioCid;
    private boolean revAudioStreamerIsNew;
    /**
     * Set by setRevAudioStreamProperty. While it is null, both reverse-audio start methods return
     * 0 without opening a channel or starting a push.
     */
    private MediaDataDesc revAudioFormat;

    /**
     * Video counterpart of revAudioChannelid. It is 0 when no write channel is open, is replaced
     * on each start and is reset to 0 by stopRevVideoStream.
     */
    private long revVideoChannelid = 0;
    /**
     * startRevVideoStream reads the type, width and height from this descriptor, so
     * setRevVideoStreamProperty has to be called before starting the reverse video stream.
     */
    private MediaDataDesc revVideoFormat;

    /**
     * Makes init idempotent. It becomes true only after both native inits succeed and the
     * callbacks are registered, and destroy sets it back to false.
     */
    private boolean isInit = false;

    /**
     * Maps each open stream id to its StreamInfo, which holds the device id, new-streamer flag,
     * decoder handles and descriptor. Nearly every per-stream method returns early with a log
     * entry when the id is missing here.
     */
    private Map<Long/*streamId*/, StreamInfo> streamIdMap;
    /**
     * Holds a marker only for broadcast streams (1) and local record file streams (2). A missing
     * entry means type 0 is passed to the native stop, describe, YUV and PCM calls.
     */
    private Map<Long, Integer> streamIdFlag;
    /**
     * Remembers the frame width reported by the previous getYUVFrame call for each stream and
     * passes it into the next call. It starts absent, which means width 0 on the first decode, and
     * is removed in closeStream.
     */
    private Map<Long, Integer> streamWidthMap;
    /**
     * Each decoding thread gets its own width and height array.
     */
    private ThreadLocal<int[]> frameWH = new ThreadLocal<int[]>() {
        @Override
        protected int[] initialValue() {
            return new int[2];
        }
    };
    /**
     * Maps download handles to custom cloud file download listeners. Monitor message 19 looks them
     * up by the handle it carries, a successful cancel removes an entry, and destroy clears the
     * map.
     */
    private HashMap<Long, CustomCloudFileDownloadListener> downloadListeners;
    /**
     * Maps MP4 export handles to their listeners. An entry is added only for a non-null listener
     * and a nonzero handle, and monitor message 18 looks it up by handle. destroy clears the map.
     */
    private HashMap<Long, DownloadVideoToMP4Listener> downloadVideoListeners;

    /**
     * Holds the device id given to the most recent stream-open call. Broadcast and local file
     * opens set it to their fixed ids, and each open overwrites it.
     */
    private long streamerCID;

    /**
     * Per-thread two-slot out array that native getVideoRaw2 fills. Slot 0 holds the timestamp and
     * slot 1 the data length, which getVideoData copies into the per-thread ReadVideoInfo.
     */
    private ThreadLocal<long[]> jniVideoInfo = new ThreadLocal<long[]>() {
        @Override
        protected long[] initialValue() {
            return new long[2];
        }
    };
    /**
     * Audio counterpart of jniVideoInfo, filled by getAudioRaw2: slot 0 is the timestamp and slot
     * 1 the data length, both copied into readAudioInfo.
     */
    private ThreadLocal<long[]> jniAudioInfo = new ThreadLocal<long[]>() {
        @Override
        protected long[] initialValue() {
            return new long[2];
        }
    };
    /**
     * One ReadVideoInfo per thread, reused on every getVideoData call. A caller receives the same
     * object each time on a given thread and must read it before the next call overwrites its
     * fields.
     */
    private ThreadLocal<ReadVideoInfo> readVideoInfo = new ThreadLocal<ReadVideoInfo>() {
        @Override
        protected ReadVideoInfo initialValue() {
            return new ReadVideoInfo();
        }
    };
    private ThreadLocal<ReadAudioInfo> readAudioInfo = new ThreadLocal<ReadAudioInfo>() {
        @Override
        protected ReadAudioInfo initialValue() {
            return new ReadAudioInfo();
        }
    };

    /**
     * Notified only by handleChannelMsg for message 0 of source 12, with a device channel id and
     * state. It is a single slot, and setRevStreamStateCallback accepts null to clear it.
     */
    private RevStreamStateCallback revStreamStateCallback;

    Media() {
        nativeCommand = NativeCommand.getInstance();
        nativeMedia = NativeMedia.getInstance();
        nativeChannel = NativeChannel.getInstance();
        streamIdMap = new ConcurrentHashMap<Long, StreamInfo>();
        streamIdFlag = new ConcurrentHashMap<Long, Integer>();
        streamWidthMap = new ConcurrentHashMap<Long, Integer>();
        downloadListeners = new HashMap<Long, CustomCloudFileDownloadListener>();
        downloadVideoListeners = new HashMap<Long, DownloadVideoToMP4Listener>();
    }

    /**
     * Initializes NativeMedia and then NativeChannel, treating any nonzero return as failure, and
     * only then registers for messages. If the channel init fails, the media layer stays
     * initialized while isInit stays false, so the next call runs nativeMedia.init again.
     */
    boolean init() {
        if (isInit) {
            return true;
        }

        if (nativeMedia.init() != 0) {
            return false;
        }

        if (nativeChannel.init() != 0) {
            return false;
        }

        // Registers this object for seven source ids. onRecvMsg dispatches on the same ids read
        // from getSrcPid, so adding a handler there also needs a registration here and a matching
        // unregister in destroy.
        CbpSys.registerCallBack(12, this);
        CbpSys.registerCallBack(26, this);
        CbpSys.registerCallBack(28, this);
        CbpSys.registerCallBack(13, this);
        CbpSys.registerCallBack(11, this);
        CbpSys.registerCallBack(32, this);
        CbpSys.registerCallBack(30, this);
        isInit = true;
        return true;
    }

    /**
     * Undoes init without checking isInit. It unregisters the same seven source ids, clears both
     * download listener maps and then destroys the channel before the media layer, the reverse of
     * init's order. Open streams in streamIdMap and the callback lists are left as they are.
     */
    void destroy() {
        CbpSys.unregisterCallBack(12, this);
        CbpSys.unregisterCallBack(26, this);
        CbpSys.unregisterCallBack(28, this);
        CbpSys.unregisterCallBack(13, this);
        CbpSys.unregisterCallBack(11, this);
        CbpSys.unregisterCallBack(32, this);
        CbpSys.unregisterCallBack(30, this);
        downloadListeners.clear();
        downloadVideoListeners.clear();

        nativeChannel.destroy();
        nativeMedia.destroy();

        isInit = false;
    }

    /**
     * Native changeLiveStream takes encryptMode before protVer and viewNo, so the arguments are
     * reordered on the way through. Keep this order if either signature changes.
     */
    public int changeLiveStream(long streamId, int protVer, int viewNo, int encryptMode) {
        return nativeMedia.changeLiveStream(streamId, encryptMode, protVer, viewNo);
    }

    /**
     * The new-streamer flag is computed from cid once and frozen in the StreamInfo that every
     * later call on this stream reads. The native error slot is filled but not returned;
     * openLiveStreamWithError surfaces it. The entry is stored under whatever id native returns.
     */
    public long openLiveStream(long cid, int protVer, int viewNo, int encryptMode) {
        StreamInfo streamInfo = new StreamInfo(cid, isNewStreamer(cid));
        int[] error = new int[1];
        long streamId = nativeMedia.startLiveStream(cid, streamInfo.isNewStreamer(), encryptMode, protVer, viewNo, error);
        streamerCID = cid;
        streamIdMap.put(streamId, streamInfo);

        return streamId;
    }

    public long openDirectLiveStream(long cid, String ip, int protVer, int viewNo, int encryptMode) {
        // Direct streams, opened by IP address, always count as new streamers with no device
        // lookup. The cid is only recorded in StreamInfo and streamerCID and is not passed to the
        // native call.
        StreamInfo streamInfo = new StreamInfo(cid, true);
        int[] error = new int[1];
        long streamId = nativeMedia.startDirectLiveStream(ip, streamInfo.isNewStreamer(), encryptMode, protVer, viewNo, error);
        streamerCID = cid;
        streamIdMap.put(streamId, streamInfo);
        return streamId;
    }

    /**
     * Open live stream, unlike {@link #openLiveStream(long, int, int, int)} it returns {@link LiveStreamInfo}.
     */
    public LiveStreamInfo openLiveStreamWithError(long cid, int protVer, int viewNo, int encryptMode) {
        // Same steps as openLiveStream, but the result also carries the native error code
        // converted by RvsError.valueOfInt. Callers can therefore tell a failed open from a valid
        // id.
        StreamInfo streamInfo = new StreamInfo(cid, isNewStreamer(cid));
        int[] error = new int[1];
        LiveStreamInfo liveStreamInfo = new LiveStreamInfo();
        long streamId = nativeMedia.startLiveStream(cid, streamInfo.isNewStreamer(), encryptMode, protVer, viewNo, error);
        liveStreamInfo.liveStreamId = streamId;
        liveStreamInfo.error = RvsError.valueOfInt(error[0]);
        streamerCID = cid;
        streamIdMap.put(streamId, streamInfo);
        return liveStreamInfo;
    }

    public long openRemoteRecordFileStream(long cid, String recordPath) {
        // The record path is passed to native along with the new-streamer flag, and the stream is
        // registered like a live stream. Pause, seek and close therefore work on it in the same
        // way.
        StreamInfo streamInfo = new StreamInfo(cid, isNewStreamer(cid));
        int[] error = new int[1];
        long streamId = nativeMedia.startRecordStream(cid, streamInfo.isNewStreamer(), recordPath, error);
        streamerCID = cid;
        streamIdMap.put(streamId, streamInfo);

        return streamId;

    }

    public long openTimeRecordFileStream(long cid, int videoCh, String startTime, int seekSec) {
        // native recordStreamByTime is not given the new-streamer flag. The StreamInfo still
        // stores it, and later per-stream calls use it. seekSec is the offset in seconds from
        // startTime at which playback begins.
        StreamInfo streamInfo = new StreamInfo(cid, isNewStreamer(cid));
        int[] error = new int[1];
        long streamId = nativeMedia.recordStreamByTime(cid, videoCh, startTime, seekSec, error);
        streamerCID = cid;
        Log.i(TAG, "streamid:" + streamId + "streamInfo:" + streamInfo);
        streamIdMap.put(streamId, streamInfo);
        return streamId;
    }

    /**
     * Forwards to native and returns its handle; nothing is registered or stored here. Timeline
     * record results are delivered to listeners added with setTimelineRecordFilesCallback.
     */
    public long getTimelineRecord(long avscHandle, int viewChannel, String startTime, String endTime) {
        return nativeMedia.getTimelineRecord(avscHandle, viewChannel, startTime, endTime);
    }

    /**
     * srcFiles is passed to native as given. handleMonitorMsg case 21 tells the listeners from
     * setTimelineIconPathCallback whether the icon can be read locally.
     */
    public long getTimelineIconPath(long avscHandle, int viewChannel, String filePath, String srcFiles[]) {
        return nativeMedia.getTimelineIconPath(avscHandle, viewChannel, filePath, srcFiles);
    }

    public long getTimelineCalendar(long avscHandle, int viewChannel, String date, String streamerType) {
        return nativeMedia.getTimelineCalendar(avscHandle, viewChannel, date, streamerType);
    }


    /**
     * Open remote record file stream, unlike {@link #openRemoteRecordFileStream(long, String)}
     * it returns {@link LiveStreamInfo}.
     */
    public LiveStreamInfo openRemoteRecordFileStreamWithError(long cid, String recordPath) {
        // Returns the record stream id together with the converted error code, and otherwise
        // registers the stream exactly as openRemoteRecordFileStream does.
        StreamInfo streamInfo = new StreamInfo(cid, isNewStreamer(cid));
        int[] error = new int[1];
        LiveStreamInfo liveStreamInfo = new LiveStreamInfo();
        long streamId = nativeMedia.startRecordStream(cid, streamInfo.isNewStreamer(), recordPath, error);
        liveStreamInfo.liveStreamId = streamId;
        liveStreamInfo.error = RvsError.valueOfInt(error[0]);
        streamerCID = cid;
        streamIdMap.put(streamId, streamInfo);
        return liveStreamInfo;
    }

    public long openCloudRecordFileStream(long cid, String startTime, String endTime, RvsRecordType recordType, int seekSec) {
        // Unlike the other opens, the StreamInfo is resolved after the native call. If the
        // returned id already has an entry, only its device id is replaced and its decoders and
        // descriptor are kept. Otherwise a new entry is created that counts as a new streamer.
        // recordType is passed as its int value.
        int[] error = new int[1];
        long streamId = nativeMedia.startCloudStream(cid, startTime, endTime, recordType.intValue(), seekSec, error);
        StreamInfo streamInfo = streamIdMap.get(streamId);
        if (null == streamInfo) {
            streamIdMap.put(streamId, new StreamInfo(cid, true));
        } else {
            streamInfo.setAvscid(cid);
        }

        streamerCID = cid;
        return streamId;
    }

    /**
     * Open cloud stream, unlike {@link #openCloudRecordFileStream(long, String, String, RvsRecordType, int)}
     * it returns {@link LiveStreamInfo}.
     */
    public LiveStreamInfo openCloudRecordFileStreamWithError(long cid, String startTime, String endTime, RvsRecordType recordType, int seekSec) {
        int[] error = new int[1];
        // Same lookup-or-create rule as openCloudRecordFileStream: an existing entry keeps its
        // decoders and only gets the new cid, and a new one counts as a new streamer. The error
        // code is converted and returned with the id.
        long streamId = nativeMedia.startCloudStream(cid, startTime, endTime, recordType.intValue(), seekSec, error);
        LiveStreamInfo liveStreamInfo = new LiveStreamInfo();
        liveStreamInfo.liveStreamId = streamId;
        liveStreamInfo.error = RvsError.valueOfInt(error[0]);
        StreamInfo streamInfo = streamIdMap.get(streamId);
        if (null == streamInfo) {
            streamIdMap.put(streamId, new StreamInfo(cid, true));
        } else {
            streamInfo.setAvscid(cid);
        }

        streamerCID = cid;
        return liveStreamInfo;
    }

    public LiveStreamInfo openCloudRecordFileStreamByTimeWithError(long cid, int videoCh, String startTime) {
        // Time-based cloud playback: native starts from startTime on video channel videoCh. The
        // resulting id goes through the same lookup-or-create step on streamIdMap as the other
        // cloud opens.
        int[] error = new int[1];
        long streamId = nativeMedia.startCloudStreamByTime(cid, videoCh, startTime, error);
        LiveStreamInfo liveStreamInfo = new LiveStreamInfo();
        liveStreamInfo.liveStreamId = streamId;
        liveStreamInfo.error = RvsError.valueOfInt(error[0]);
        StreamInfo streamInfo = streamIdMap.get(streamId);
        if (null == streamInfo) {
            streamIdMap.put(streamId, new StreamInfo(cid, true));
        } else {
            streamInfo.setAvscid(cid);
        }

        streamerCID = cid;
        return liveStreamInfo;
    }

    /**
     * Open broadcast stream.
     */
    public long openBroadCastStream(String ip) {
        // Broadcast streams use the fixed id 12345 in place of a device id, which also skips the
        // isNewStreamer lookup. The marker stored in streamIdFlag makes closeStream, getStreamDesc
        // and the decode calls pass type 1 to native for this stream.
        StreamInfo streamInfo = new StreamInfo(12345L, true);
        int[] error = new int[1];
        long streamId = nativeMedia.startBroadCastStream(ip, error);
        streamerCID = 12345L;
        streamIdMap.put(streamId, streamInfo);
        streamIdFlag.put(streamId, 1);//广播标记1
        return streamId;
    }

    /**
     * Open broadcast stream.
     */
    public LiveStreamInfo openBroadCastStreamWithError(String ip) {
        // Same registration as openBroadCastStream, including the type-1 marker, but also returns
        // the converted native error so a failed open can be detected.
        StreamInfo streamInfo = new StreamInfo(12345L, true);
        int[] error = new int[1];
        long streamId = nativeMedia.startBroadCastStream(ip, error);
        LiveStreamInfo liveStreamInfo = new LiveStreamInfo();
        liveStreamInfo.liveStreamId = streamId;
        liveStreamInfo.error = RvsError.valueOfInt(error[0]);
        streamerCID = 12345L;
        streamIdMap.put(streamId, streamInfo);
        streamIdFlag.put(streamId, 1);//广播标记1
        return liveStreamInfo;
    }

    /**
     * Open local record file stream.
     */
    public LiveStreamInfo openLocalRecordFileStreamWithError(String filePath) {
        // Local record file playback uses the fixed id 12346 and type marker 2. Every later
        // per-stream native call that takes a type therefore receives 2 for this stream id.
        StreamInfo streamInfo = new StreamInfo(12346L, true);
        int[] error = new int[1];
        long streamId = nativeMedia.startLocalRecordFileStream(filePath, error);
        LiveStreamInfo liveStreamInfo = new LiveStreamInfo();
        liveStreamInfo.liveStreamId = streamId;
        liveStreamInfo.error = RvsError.valueOfInt(error[0]);
        streamerCID = 12346L;
        streamIdMap.put(streamId, streamInfo);
        streamIdFlag.put(streamId, 2);//本地录像文件标记2
        return liveStreamInfo;
    }

    /**
     * Open local record file stream.
     */
    public long openLocalRecordFileStream(String filePath) {
        // Same as openLocalRecordFileStreamWithError without the error code. Both register the
        // stream with the type-2 marker, so closeStream passes 2 to native stopStream.
        StreamInfo streamInfo = new StreamInfo(12346L, true);
        int[] error = new int[1];
        long streamId = nativeMedia.startLocalRecordFileStream(filePath, error);
        streamerCID = 12346L;
        streamIdMap.put(streamId, streamInfo);
        streamIdFlag.put(streamId, 2);//本地录像文件标记2
        return streamId;
    }

    /**
     * Stops the native stream first and then frees both decoders, so no decode runs against a
     * freed decoder of a live stream. Finally it drops the stream's entries from all three maps.
     * Decoder handles stay 0 if getStreamDesc never ran, and those zeros are passed to the destroy
     * calls. An unknown id only logs.
     */
    public void closeStream(long streamId) {
        StreamInfo streamInfo = streamIdMap.get(streamId);
        if (null == streamInfo) {
            RvsLog.e(Media.class, "closeStream()", "streamInfo not found.");
            return;
        }
        int type = 0;
        if (null != streamIdFlag.get(streamId)) {
            type = streamIdFlag.get(streamId);
        }
        nativeMedia.stopStream(streamInfo.isNewStreamer(), streamId, type);
        nativeMedia.destroyVideoDecoder(streamInfo.getVideoDecoder());
        nativeMedia.destroyAudioDecoder(streamInfo.getAudioDecoder());
        streamIdMap.remove(streamId);
        streamIdFlag.remove(streamId);
        streamWidthMap.remove(streamId);
    }

    public void setMediaStreamStateCallback(MediaStreamStateCallback mediaStreamStateCallback) {
        // Null is ignored, so the single callback cannot be cleared through this method once set;
        // it is simply replaced by the next non-null value.
        if (null == mediaStreamStateCallback) {
            return;
        }
        this.mediaStreamStateCallback = mediaStreamStateCallback;
    }

    /**
     * Add media stream state callback.
     */
    public void addMediaStreamStateCallback(MediaStreamStateCallback mediaStreamStateCallback) {
        // Unlike most adders here, this one does not check contains. Adding the same callback
        // twice makes it receive each stream-state event twice.
        if (null == mediaStreamStateCallback) {
            return;
        }
        mediaStreamStateCallbacks.add(mediaStreamStateCallback);
    }

    /**
     * Remove media stream state callback.
     */
    public void removeMediaStreamStateCallback(MediaStreamStateCallback mediaStreamStateCallback) {
        if (null == mediaStreamStateCallback) {
            return;
        }
        // List.remove deletes only the first occurrence, so a callback that was added twice stays
        // registered once.
        if (mediaStreamStateCallbacks.contains(mediaStreamStateCallback)) {
            mediaStreamStateCallbacks.remove(mediaStreamStateCallback);
        }
    }

    public void setRevStreamStateCallback(RevStreamStateCallback revStreamStateCallback) {
        this.revStreamStateCallback = revStreamStateCallback;
    }

    public void setLocalRecordStateCallback(LocalRecordStateCallback localRecordStateCallback) {
        this.localRecordStateCallback = localRecordStateCallback;
    }

    public MediaDataDesc getStreamDesc(long streamId) {
        // Describes the stream and prepares its decoders. Native fills desc and returns a video
        // decoder handle, which replaces the stored one. If that handle is 0, a decoder is created
        // from the descriptor's video type. An audio decoder is created only once and only when
        // the sample rate is above 0. Call this before resampleAudio, startLocalRecord and the
        // decoded-data reads.
        StreamInfo streamInfo = streamIdMap.get(streamId);
        if (null == streamInfo) {
            RvsLog.e(Media.class, "getStreamDesc()", "streamInfo not found.");
            return null;
        }
        MediaDataDesc desc = new MediaDataDesc();
        int type = 0;
        if (null != streamIdFlag.get(streamId)) {
            type = streamIdFlag.get(streamId);
        }
        long decoder = nativeMedia.getMediaDes(desc, streamInfo.isNewStreamer(), streamId, streamInfo.getVideoDecoder(), type);
        streamInfo.setVideoDecoder(decoder);
        streamInfo.setDesc(desc);
        if (streamInfo.getVideoDecoder() == 0) {
            streamInfo.setVideoDecoder(nativeMedia.initVideoDecoder(desc.getVideoType().intValue()));
        }
        // Example: a video-only stream reports sample rate 0, so no audio decoder is created, and
        // later PCM reads pass decoder handle 0 to native.
        if (streamInfo.getAudioDecoder() == 0 && desc.getSampRate() > 0) {
            streamInfo.setAudioDecoder(nativeMedia.initAudioDecoder(desc.getAudioType().intValue()));
        }

        return desc;
    }

    public void resampleAudio(long streamId, int toSampRate) {
        // Needs both the entry and the descriptor stored by getStreamDesc. For example, a stream
        // described at 8000 Hz resampled with toSampRate 16000 passes 8000 as the source rate,
        // along with the stream's channel count and depth.
        StreamInfo streamInfo = streamIdMap.get(streamId);
        if (null == streamInfo || null == streamInfo.getDesc()) {
            RvsLog.e(Media.class, "resampleAudio()", "streamInfo not found.");
            return;
        }
        nativeMedia.resampleAudio(streamInfo.getAudioDecoder(), streamInfo.getDesc().getChannel(), streamInfo.getDesc().getDepth(), streamInfo.getDesc().getSampRate(), toSampRate);
    }

    public ReadVideoInfo getVideoData(long streamId, byte[] videoData) {
        // Copies encoded video bytes into the caller's buffer. The timestamp and length land in
        // the per-thread jniVideoInfo and are copied into the per-thread ReadVideoInfo returned
        // here. An unknown id returns null.
        StreamInfo streamInfo = streamIdMap.get(streamId);
        if (null == streamInfo) {
            RvsLog.e(Media.class, "getVideoData()", "streamInfo not found.");
            return null;
        }
        nativeMedia.getVideoRaw2(streamInfo.isNewStreamer(), streamId, videoData, jniVideoInfo.get());
        readVideoInfo.get().setTimestamp(jniVideoInfo.get()[0]);
        readVideoInfo.get().setDataLength(jniVideoInfo.get()[1]);
        return readVideoInfo.get();
    }

    public int getVideoDecodedData(long streamId, byte[] yData, byte[] uData, byte[] vData) {
        // Decodes one frame into the caller's Y, U and V buffers using the stream's video decoder,
        // which comes from getStreamDesc. This overload always passes type 0, whatever marker the
        // stream has, and uses the per-thread frameWH as the out array. It returns the native
        // result unchanged, or 0 for an unknown id.
        StreamInfo streamInfo = streamIdMap.get(streamId);
        if (null == streamInfo) {
            RvsLog.e(Media.class, "getVideoDecodedData()", "streamInfo not found.");
            return 0;
        }
        int width = 0;
        if (null != streamWidthMap.get(streamId)) {
            // The entry can be removed by closeStream between the null check and the unboxing
            // read. An unboxing NullPointerException is then caught, and width stays 0 for this
            // call.
            try {
                width = streamWidthMap.get(streamId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        int h = nativeMedia.getYUVFrame(streamInfo.isNewStreamer(), streamId, streamInfo.getVideoDecoder(), yData, uData, vData, width, frameWH.get(), 0);
        // frameWH[0], written by the native call, is remembered as this stream's width for the next
        // call.
        streamWidthMap.put(streamId, frameWH.get()[0]);
        return h;
    }

    /**
     * Same as the four-argument form, but it passes the stream's type marker and writes width and
     * height into the caller's wh array. wh[0] becomes the width remembered for this stream's next
     * call.
     */
    public int getVideoDecodedData(long streamId, byte[] yData, byte[] uData, byte[] vData, int[] wh) {
        StreamInfo streamInfo = streamIdMap.get(streamId);
        if (null == streamInfo) {
            RvsLog.e(Media.class, "getVideoDecodedData()", "streamInfo not found.");
            return 0;
        }
        int type = 0;
        if (null != streamIdFlag.get(streamId)) {
            type = streamIdFlag.get(streamId);
        }
        int width = 0;
        if (null != streamWidthMap.get(streamId)) {
            try {
                width = streamWidthMap.get(streamId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        int h = nativeMedia.getYUVFrame(streamInfo.isNewStreamer(), streamId, streamInfo.getVideoDecoder(), yData, uData, vData, width, wh, type);
        streamWidthMap.put(streamId, wh[0]);
        return h;
    }

    public ReadAudioInfo getAudioData(long streamId, byte[] audioData) {
        // Audio counterpart of getVideoData: it fills the caller's buffer and returns the
        // per-thread ReadAudioInfo, reused on every call on that thread.
        StreamInfo streamInfo = streamIdMap.get(streamId);
        if (null == streamInfo) {
            RvsLog.e(Media.class, "getAudioData()", "streamInfo not found.");
            return null;
        }
        nativeMedia.getAudioRaw2(streamInfo.isNewStreamer(), streamId, audioData, jniAudioInfo.get());
        readAudioInfo.get().setTimestamp(jniAudioInfo.get()[0]);
        readAudioInfo.get().setDataLength(jniAudioInfo.get()[1]);
        return readAudioInfo.get();
    }

    public int getAudioDecodedData(long streamId, byte[] audioData) {
        // Decodes PCM into a byte buffer with the decoder from getStreamDesc and does not pass a
        // type marker. The short[] overload below passes the stream's marker.
        StreamInfo streamInfo = streamIdMap.get(streamId);
        if (null == streamInfo) {
            RvsLog.e(Media.class, "getAudioDecodedData()", "streamInfo not found.");
            return 0;
        }
        return nativeMedia.getPcmFrame(streamInfo.isNewStreamer(), streamId, streamInfo.getAudioDecoder(), audioData);
    }

    public int getAudioDecodedData(long streamId, short[] audioData) {
        // Decodes PCM into 16-bit samples, passing type 1 for broadcast, 2 for local file and 0
        // otherwise, and returns the native result as is.
        StreamInfo streamInfo = streamIdMap.get(streamId);
        if (null == streamInfo) {
            RvsLog.e(Media.class, "getAudioDecodedData()", "streamInfo not found.");
            return 0;
        }
        int type = 0;
        if (null != streamIdFlag.get(streamId)) {
            type = streamIdFlag.get(streamId);
        }
        return nativeMedia.getPcmFrame2(streamInfo.isNewStreamer(), streamId, streamInfo.getAudioDecoder(), audioData, type);
    }

    public void pauseStream(long streamId) {
        // Pause and resume both pass the stream's new-streamer flag to native. An unknown id only
        // logs and returns.
        StreamInfo streamInfo = streamIdMap.get(streamId);
        if (null == streamInfo) {
            RvsLog.e(Media.class, "pauseStream()", "streamInfo not found.");
            return;
        }
        nativeMedia.pauseStream(streamInfo.isNewStreamer(), streamId);
    }

    public void resumeStream(long streamId) {
        StreamInfo streamInfo = streamIdMap.get(streamId);
        if (null == streamInfo) {
            RvsLog.e(Media.class, "resumeStream()", "streamInfo not found.");
            return;
        }
        nativeMedia.resumeStream(streamInfo.isNewStreamer(), streamId);
    }

    public void setStreamMode(long streamId, PlayVideoType type, int rate) {
        // The entry is checked only to reject unknown ids. Native setPlayMode receives the id, the
        // PlayVideoType int value and the rate without the new-streamer flag.
        StreamInfo streamInfo = streamIdMap.get(streamId);
        if (null == streamInfo) {
            RvsLog.e(Media.class, "setStreamMode()", "streamInfo not found.");
            return;
        }
        nativeMedia.setPlayMode(streamId, type.intValue(), rate);
    }

    public void seekStream(long streamId, int seekSecond) {
        // seekSecond is forwarded to native setPlayTime together with the stream's new-streamer
        // flag.
        StreamInfo streamInfo = streamIdMap.get(streamId);
        if (null == streamInfo) {
            RvsLog.e(Media.class, "seekStream()", "streamInfo not found.");
            return;
        }
        nativeMedia.setPlayTime(streamInfo.isNewStreamer(), streamId, seekSecond);
    }

    public boolean startLocalRecord(long streamId, String recordFilePath) {
        // Reads the width and height from the descriptor stored by getStreamDesc, so that method
        // must have run for this stream. The result is true only when native returns 0.
        StreamInfo streamInfo = streamIdMap.get(streamId);
        if (null == streamInfo) {
            RvsLog.e(Media.class, "startLocalRecord()", "streamId not found.");
            return false;
        } else {
            int ret = nativeMedia.startLocalRecord(streamInfo.isNewStreamer(), streamId, recordFilePath, streamInfo.getDesc().getVideoWidth(), streamInfo.getDesc().getVideoHeight());
            return 0 == ret;
        }
    }

    public boolean stopLocalRecord(long streamId) {
        // Returns true only when native returns 0, and false for an unknown id.
        StreamInfo streamInfo = streamIdMap.get(streamId);
        if (null == streamInfo) {
            RvsLog.e(Media.class, "stopLocalRecord()", "streamInfo not found.");
            return false;
        } else {
            int ret = nativeMedia.stopLocalRecord(streamInfo.isNewStreamer(), streamId);
            return 0 == ret;
        }
    }

    public long requestJpeg(long cid, int protVer, int viewNo, RvsJpegType rvsJpegType, RecvJpegListener recvJpegListener) {
        // Native code holds one JPEG listener, which is replaced on every request. The listener
        // passed with the most recent JPEG request, live or file, is the one installed.
        nativeMedia.setRecvJpegListener(recvJpegListener);
        return nativeMedia.getJpegLive(cid, protVer, viewNo, rvsJpegType.intValue());
    }

    public long requestJpegFile(long cid, String filePath, RecvJpegListener recvJpegListener) {
        // Same listener replacement as requestJpeg, then requests the JPEG at filePath on device
        // cid and returns the native handle.
        nativeMedia.setRecvJpegListener(recvJpegListener);
        return nativeMedia.getJpegFile(cid, filePath);
    }

    /**
     * Set record file list callback, obtain remote record file list.
     *
     * @param fileDeleteListener
     *  the file delete listener, notified when a file has been deleted.
     */
    public void setRecordFilesCallback(RecordFileListCallback fileListCallback ,RecordFileDeleteListener fileDeleteListener) {
        // The two listeners are added independently, each skipped if already present. Both lists
        // are read by case 30 and case 20 of handleCmdMsg and handleOldCmdMsg.
        if (!recordFileListCallbacks.contains(fileListCallback)) {
            recordFileListCallbacks.add(fileListCallback);
        }
        if (!recordFileDeleteListeners.contains(fileDeleteListener)) {
            recordFileDeleteListeners.add(fileDeleteListener);
        }
    }

    public void removeRecordFilesCallback(RecordFileListCallback fileListCallback ,RecordFileDeleteListener fileDeleteListener) {
        // Each listener is removed independently when present, so either argument may be one that
        // was never added.
        if (recordFileListCallbacks.contains(fileListCallback)) {
            recordFileListCallbacks.remove(fileListCallback);
        }

        if (recordFileDeleteListeners.contains(fileDeleteListener)) {
            recordFileDeleteListeners.remove(fileDeleteListener);
        }
    }

    public void setTimelineIconPathCallback(TimelineIconPathListener timelineIconPathListener) {
        // The timeline icon, calendar and record file lists below follow the same pattern: add
        // only when not already present, and remove only when present.
        if (!timelineIconPathListeners.contains(timelineIconPathListener)) {
            timelineIconPathListeners.add(timelineIconPathListener);
        }
    }

    public void removeTimelineIconPathCallback(TimelineIconPathListener timelineIconPathListener) {
        if (timelineIconPathListeners.contains(timelineIconPathListener)) {
            timelineIconPathListeners.remove(timelineIconPathListener);
        }
    }

    public void setTimelineCalendarCallback(TimelineCalendarListener timelineCalendarListener) {
        if (!timelineCalendarListeners.contains(timelineCalendarListener)) {
            timelineCalendarListeners.add(timelineCalendarListener);
        }
    }


    public void removeTimelineCalendarCallback(TimelineCalendarListener timelineCalendarListener) {
        if (timelineCalendarListeners.contains(timelineCalendarListener)) {
            timelineCalendarListeners.remove(timelineCalendarListener);
        }
    }

    /**
     * Set timeline record file list callback, obtain the timeline of remote record file list.
     */
    public void setTimelineRecordFilesCallback(TimelineRecordFileListener timelineRecordFileListener) {
        if (!timelineRecordFileListeners.contains(timelineRecordFileListener)) {
            timelineRecordFileListeners.add(timelineRecordFileListener);
        }
    }

    public void removeTimelineRecordFilesCallback(TimelineRecordFileListener timelineRecordFileListener) {
        if (timelineRecordFileListeners.contains(timelineRecordFileListener)) {
            timelineRecordFileListeners.remove(timelineRecordFileListener);
        }
    }

    public long requestStreamerRecordFiles(long avscId, int devVChnId, int devAChnId, int streamNo, String startTime, String endTime, RvsRecordType recordFileType, int devChanMask) {
        // Enum arguments are converted to int values before the native search, and the native
        // handle is returned. Results reach the callbacks added with setRecordFilesCallback
        // through case 30 of the command handlers.
        return nativeCommand.searchRmtRecordFileList(avscId, devVChnId, devAChnId, streamNo, startTime, endTime, recordFileType.intValue(), devChanMask);
    }

    public long requestStreamerRecordFilesByAlarmType(long avscId, int devVChnId, int devAChnId, int streamNo, String startTime, String endTime, RvsRecordType recordFileType, RvsAlarmType alarmType) {
        // Same search as requestStreamerRecordFiles, but filtered by alarm type instead of a
        // channel mask.
        return nativeCommand.searchRmtRecordFileListByAlarmType(avscId, devVChnId, devAChnId, streamNo, startTime, endTime, recordFileType.intValue(), alarmType.intValue());
    }

    public long removeRecordFileByName(long avscId, String fileName, RvsRecordType recordFileType) {
        // Deletion results reach the delete listeners added with setRecordFilesCallback through
        // case 20 of the command handlers, as a success flag keyed by file handle.
        return nativeCommand.delRmtRecordFileByName(avscId, fileName, recordFileType.intValue());
    }

    public long removeRecordFilesByTime(long avscId, int streamNo, String startTime, String endTime, RvsRecordType recordFileType) {
        return nativeCommand.delRmtRecordFileByTime(avscId, streamNo, startTime, endTime, recordFileType.intValue());
    }

    public void setCloudFileListCallback(CloudFileListCallback callback) {
        // The four cloud setters fill single slots that replace any earlier value, and null clears
        // them. The matching monitor messages are dropped while a slot is null.
        this.cloudFileListCallback = callback;
    }

    public void setCloudFileIconCallback(CloudFileIconCallback callback) {
        this.cloudFileIconCallback = callback;
    }

    public void setCloudCacheCallback(CloudCacheCallback callback) {
        this.cloudCacheCallback = callback;
    }

    public void setCloudFileDeleteCallback(CloudFileDeleteCallback callback) {
        this.cloudFileDeleteCallback = callback;
    }

    /**
     * Set cloud search face id list status callback, obtain search face id list status.
     */
    public void setCloudSearchFaceIdCallback(CloudSearchFaceIdListListener callback) {
        this.cloudSearchFaceIdListCallback = callback;
    }

    /**
     * Set cloud search face status callback, obtain search face status.
     */
    public void setCloudSearchFaceCallback(CloudSearchFaceListCallBack callback) {
        this.cloudSearchFaceListCallBack = callback;
    }

    /**
     * Add a cloud face icon callback.
     */
    public void setCloudFaceIconCallBack(CloudFaceIconCallBack callback) {
        // Despite the set prefix, this adds to a list without duplicates. Each registered callback
        // receives every cloud face icon message, case 25.
        if (!faceIconCallBacks.contains(callback)) {
            faceIconCallBacks.add(callback);
        }
    }

    public void removeCloudFaceIconCallBack(CloudFaceIconCallBack callback) {
        if (faceIconCallBacks.contains(callback)) {
            faceIconCallBacks.remove(callback);
        }
    }

    public long requestCloudRecordFiles(long avscId, int streamNo, int devChn, RvsRecordType recordFileType, int devChanMask) {
        // Always asks native for sorted output (1). The overload below maps true to 1 and false to
        // 0. Native takes the record type before streamNo and devChn.
        return nativeMedia.searchFileInfoList(avscId, recordFileType.intValue(), streamNo, devChn, 1, devChanMask);
    }

    public long requestCloudRecordFiles(long avscId, int streamNo, int devChn, RvsRecordType recordFileType, boolean sort, int devChanMask) {
        return nativeMedia.searchFileInfoList(avscId, recordFileType.intValue(), streamNo, devChn, (sort ? 1 : 0), devChanMask);
    }

    public long requestCloudRecordFilesByDate(long avscId, int streamNo, int devChn, int timeDate, String date, RvsRecordType recordFileType, int devChanMask) {
        // timeDate and date are passed through unchanged, with sorting fixed at 1. The overload
        // below lets the caller pick the sort flag.
        return nativeMedia.searchFileInfoListByDate(avscId, recordFileType.intValue(), streamNo, devChn, timeDate, date, 1, devChanMask);
    }

    public long requestCloudRecordFilesByDate(long avscId, int streamNo, int devChn, int timeDate, String date, RvsRecordType recordFileType, boolean sort, int devChanMask) {
        return nativeMedia.searchFileInfoListByDate(avscId, recordFileType.intValue(), streamNo, devChn, timeDate, date, (sort ? 1 : 0), devChanMask);
    }

    /**
     * Get the latest cloud file info list.
     */
    public CloudFileInfo[] requestCloudGetLastFileInfoList(long avscId, int streamNo, int devChn, int timeDate, String date, RvsRecordType recordFileType, boolean sort, int devChannelMask) {
        // Unlike the other cloud queries, this one returns the decoded file array directly from
        // native instead of a handle answered later by a message.
        return nativeMedia.getLastFileInfoList(avscId, recordFileType.intValue(), streamNo, devChn, timeDate, date, (sort ? 1 : 0), devChannelMask);
    }

    /**
     * Get cloud file icon.
     */
    public long requestCloudFileIcon(long avscId, String path, int width, int height, String fileName, int channelId) {
        // Results arrive as monitor message 3 and go to the single cloudFileIconCallback set by
        // setCloudFileIconCallback.
        return nativeMedia.getFileIcon(avscId, path, width, height, fileName, channelId);
    }

    public long requestCloudEventIcon(long avscId, CloudFileInfo cloudFileInfo) {
        return nativeMedia.getCloudEventIcon(avscId, cloudFileInfo);
    }

    /**
     * Set time line record list callback, obtain record file list for cloud.
     */
    public void setCloudTimeLineRecordListCallback(CloudTimeLineRecordListListener callback) {
        // Adds the listener only once. Every listener here receives each cloud timeline record
        // list message, case 22.
        if (!cloudTimeLineRecordListListeners.contains(callback)) {
            cloudTimeLineRecordListListeners.add(callback);
        }
    }

    public void removeCloudTimeLineRecordListCallback(CloudTimeLineRecordListListener callback) {
        if (cloudTimeLineRecordListListeners.contains(callback)) {
            cloudTimeLineRecordListListeners.remove(callback);
        }
    }

    /**
     * Set time line time list callback, obtain time list for cloud.
     */
    public void setCloudTimeLineTimeListCallback(CloudTimeLineTimeListListener callback) {
        if (!cloudTimeLineTimeListListeners.contains(callback)) {
            cloudTimeLineTimeListListeners.add(callback);
        }
    }

    public void removeCloudTimeLineTimeListCallback(CloudTimeLineTimeListListener callback) {
        if (cloudTimeLineTimeListListeners.contains(callback)) {
            cloudTimeLineTimeListListeners.remove(callback);
        }
    }

    /**
     * Request time line record list for cloud.
     */
    public long getCloudTimelineRecord(long avscHandle, int devChanMask, String date) {
        // Forwards to native and returns the request handle, which the record-list listeners
        // receive again as fileHandle.
        return nativeMedia.getCloudTimelineRecord(avscHandle, devChanMask, date);
    }

    /**
     * Add a time line event list callback for cloud.
     */
    public void setCloudTimeLineEventListCallback(CloudTimeLineEventListListener callback) {
        // Adds without duplicates. Listeners here are the only reason the event-list message, case
        // 20, is decoded at all.
        if (!cloudTimeLineEventListListeners.contains(callback)) {
            cloudTimeLineEventListListeners.add(callback);
        }
    }

    public void removeCloudTimeLineEventListCallback(CloudTimeLineEventListListener callback) {
        if (cloudTimeLineEventListListeners.contains(callback)) {
            cloudTimeLineEventListListeners.remove(callback);
        }
    }

    /**
     * Get time line event list for cloud.
     */
    public long getCloudTimelineEvent(long avscHandle, RvsRecordType recordFileType, int streamNo, int devVChn, int devAChn, String date, int devChanMask) {
        return nativeMedia.getCloudTimelineEvent(avscHandle, recordFileType.intValue(), streamNo, devVChn, devAChn, date, devChanMask);
    }

    public void setRevVideoStreamProperty(MediaDataDesc videoDesc) {
        // Only stores the reference. Its fields are read when startRevVideoStream opens the write
        // channel, so changing it after a start has no effect until the next start.
        revVideoFormat = videoDesc;
    }

    public void writeRevVideoStreamData(byte[] videoData) {
        // Writes to the current channel id without checking the data or the id. Before a start or
        // after a stop, that id is 0.
        nativeMedia.videoWriteData(revVideoChannelid, videoData);
    }

    public long startRevVideoStream(long avscHandle) {
        // Closes any channel still open from an earlier start, so repeated starts do not leak
        // native channels. It then opens a new one from revVideoFormat's type and size and starts
        // the device push. The push result is returned; the channel id is kept in
        // revVideoChannelid.
        if (revVideoChannelid != 0) {
            nativeMedia.videoCloseWritenChannel(revVideoChannelid);
        }

        revVideoChannelid = nativeMedia.videoOpenWritenChannel(0, 0, revVideoFormat.getVideoType().intValue(), revVideoFormat.getVideoWidth(), revVideoFormat.getVideoHeight());
        return nativeChannel.pushVideoStart(avscHandle, 0, 0);
    }

    public void stopRevVideoStream(long avscHandle) {
        // Stops the device push before closing the local write channel, then marks the channel as
        // closed with 0.
        nativeChannel.pushVideoStop(avscHandle);
        nativeMedia.videoCloseWritenChannel(revVideoChannelid);
        revVideoChannelid = 0;
    }

    public void setRevAudioStreamProperty(MediaDataDesc audioDesc) {
        revAudioFormat = audioDesc;
    }

    public void writeRevAudioStreamData(short[] audioData, int dataSize) {
        // Writes are skipped for null data or a size of 0 or less. The device handle and flag come
        // from the last start, not from an argument.
        if (null != audioData && dataSize > 0) {
            nativeMedia.audioWriteData(revAudioCid, revAudioStreamerIsNew, revAudioChannelid, audioData, dataSize);
        }

    }

    public void writeRevAudioStreamData(byte[] audioData, int dataSize) {
        // Byte-buffer variant with the same guard as the short[] overload, passed to native
        // audioWriteData2.
        if (null != audioData && dataSize > 0) {
            nativeMedia.audioWriteData2(revAudioCid, revAudioStreamerIsNew, revAudioChannelid, audioData, dataSize);
        }

    }

    public long startRevAudioStream(long avscHandle) {
        // Returns 0 before any native call when no audio format has been set. The previous channel
        // is closed before the new one is opened from the format's type, sample rate, channel
        // count and depth. The device handle and its new-streamer flag are recorded for the write
        // methods.
        if (null == revAudioFormat) {
            return 0;
        }

        if (revAudioChannelid != 0) {
            nativeMedia.audioCloseWritenChannel(revAudioChannelid);
        }

        revAudioChannelid = nativeMedia.audioOpenWritenChannel(0, revAudioFormat.getAudioType().intValue(), revAudioFormat.getSampRate(), revAudioFormat.getChannel(), revAudioFormat.getDepth());
        revAudioCid = avscHandle;
        revAudioStreamerIsNew = isNewStreamer(avscHandle);
        return nativeChannel.pushAudioStart(avscHandle, 0);
    }

    public long startRevAudioStreamEx(long avscHandle, int outputDeviceCtrl) {
        // Same as startRevAudioStream, except that outputDeviceCtrl is forwarded to
        // pushAudioStartEx.
        if (null == revAudioFormat) {
            return 0;
        }

        if (revAudioChannelid != 0) {
            nativeMedia.audioCloseWritenChannel(revAudioChannelid);
        }

        revAudioChannelid = nativeMedia.audioOpenWritenChannel(0, revAudioFormat.getAudioType().intValue(), revAudioFormat.getSampRate(), revAudioFormat.getChannel(), revAudioFormat.getDepth());
        revAudioCid = avscHandle;
        revAudioStreamerIsNew = isNewStreamer(avscHandle);
        return nativeChannel.pushAudioStartEx(avscHandle, 0, outputDeviceCtrl);
    }

    public void stopRevAudioStream(long avscHandle) {
        // Stops the push, then closes the write channel and resets the id to 0. revAudioCid and
        // revAudioStreamerIsNew keep their last values.
        nativeChannel.pushAudioStop(avscHandle);
        nativeMedia.audioCloseWritenChannel(revAudioChannelid);
        revAudioChannelid = 0;
    }

    /**
     * Get audio write channel id.
     */
    public long getAudioWriteChannel() {
        return revAudioChannelid;
    }

    /**
     * Get video write channel id.
     */
    public long getVideoWriteChannel() {
        return revVideoChannelid;
    }

    public long delCloudFile(long avscHandle, CloudDeleteFile[] deleteFiles) {
        // The count passed to native is the array length, so deleteFiles must be non-null. Results
        // go to cloudFileDeleteCallback through monitor message 17.
        return nativeMedia.delCloudFile(avscHandle, deleteFiles, deleteFiles.length);
    }

    public long delCloudFilesByDay(long avscHandle, int devChanMask, String date) {
        return nativeMedia.delCloudFilesByDay(avscHandle, devChanMask, date);
    }

    public long getCloudRecordCacheSize() {
        // Cache size and cache clearing are answered through cloudCacheCallback, monitor messages
        // 15 and 14.
        return nativeMedia.getCloudRecordCacheSize();
    }

    public long delCloudRecordCache() {
        return nativeMedia.delCloudRecordCache();
    }

    private boolean isNewStreamer(long devId) {
        // A device id of 1 counts as a new streamer without any lookup, and so does an id with no
        // StreamerInfo in NativeConfig.
        if (1L == devId) {
            return true;
        }

        StreamerInfo streamerInfo = NativeConfig.getInstance().getStreamerInfo(devId);
        if (null == streamerInfo) {
            return true;
        }

        if (null != streamerInfo) {
            // Otherwise the SDK version string decides. A null or empty string gives false. Any
            // other value is compared with "3.0.0" by String.compareTo, one character at a time.
            // For example, "3.1.2" differs first at the third character, '1' against '0', so it
            // counts as new, while "2.9.9" loses at the first character and does not.
            String sdkVersionStr = streamerInfo.getSdkVersion();

            // streamers from SDK 3.0.0 on count as new streamers
            boolean versionFlag = false;
            if (null != sdkVersionStr && !TextUtils.isEmpty(sdkVersionStr)) {
                if (sdkVersionStr.compareTo("3.0.0") >= 0) {
                    versionFlag = true;
                } else {
                    versionFlag = false;
                }
            } else {
                versionFlag = false;
            }

            if (versionFlag) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    }

    /**
     * Logs every message, dispatches on its source id and always returns 0. Ids registered in init
     * without a case here fall to the default branch and are ignored.
     */
    @Override
    public int onRecvMsg(CbpMessage msg) {
        RvsLog.i(Media.class, "onRecvMsg()", "CbpMessage = " + msg);

        int msgClsId = msg.getSrcPid();
        switch (msgClsId) {
            case 12: {
                handleChannelMsg(msg);
                break;
            }
            case 11: {
                handleMonitorMsg(msg);
                break;
            }
            case 26: {
                handleCmdMsg(msg);
                break;
            }
            case 28: {
                handleOldCmdMsg(msg);
                break;
            }
            case 32: {
                handleRtmpMsg(msg);
                break;
            }
            case 30: {
                handleCbstPlayerMsg(msg);
                break;
            }
            default: {
                break;
            }
        }

        return 0;
    }

    private void handleChannelMsg(CbpMessage msg) {
        // Only message 0 is handled. It reads the device channel id as an extended size at index 1
        // (default 0) and the state from index 0 (default -1). The values are read only when a
        // reverse-stream callback is set.
        int msgId = msg.getMsgID();
        switch (msgId) {
            case 0: {
                // reverse stream status
                if (null != revStreamStateCallback) {
                    long devChannelId = msg.getXXLSIZE(1, 0L);
                    MediaStreamState mediaStreamState = MediaStreamState.valueOfInt(msg.getUI(0, -1));
                    revStreamStateCallback.onRevStreamState(devChannelId, mediaStreamState);
                }

                break;
            }
            default: {
                break;
            }
        }
    }

    private void handleMonitorMsg(CbpMessage msg) {
        // Dispatches monitor messages by message id. The cloud results mostly share one field
        // layout: file handle at 21, streamer id at 2, status at 37, error at 25, element count at
        // 26 and the address of the native result array at 27.
        int msgId = msg.getMsgID();
        switch (msgId) {
            case 0: {
                // stream status
                long avscHandle = msg.getHandle(3);
                int status = msg.getUI(0, -1);
                int error = msg.getUI(9, 0);

                StreamInfo streamInfo = streamIdMap.get(avscHandle);
                if (null == streamInfo) {
                    break;
                }
                final MediaStreamState mediaStreamState;
                // Streams to streamers older than 3.0.0, as their StreamInfo says, report only two
                // states here: status 0 becomes CREATED and any other status becomes CLOSED. Newer
                // streamers have their status mapped directly through MediaStreamState.valueOfInt.
                if (streamInfo.isNewStreamer()) {
                    mediaStreamState = MediaStreamState.valueOfInt(status);
                } else {
                    if (0 == status) {
                        mediaStreamState = MediaStreamState.CREATED;
                    } else {
                        mediaStreamState = MediaStreamState.CLOSED;
                    }
                }
                // The list is notified first and the single callback second, both with the same
                // converted state and error.
                if (mediaStreamStateCallbacks.size() > 0) {
                    for(MediaStreamStateCallback tempCallback : mediaStreamStateCallbacks) {
                        if (null != tempCallback) {
                            tempCallback.onMediaStreamState(avscHandle, mediaStreamState, RvsError.valueOfInt(error));
                        }
                    }
                }

                if (null != mediaStreamStateCallback) {
                    mediaStreamStateCallback.onMediaStreamState(avscHandle, mediaStreamState, RvsError.valueOfInt(error));
                }

                break;
            }
            case 7: {
                // local record notification
                long streamId = msg.getHandle(3);
                int status = msg.getUI(37, 0);
                int error = msg.getUI(25, 0);
                String filePath = msg.getStr(1);
                RvsLog.i(Media.class, "handleMonitorMsg", "EN_CBMD_MSG_NTFY_LCL_REC : " + "status = " + status + ", error = " + error);
                break;
            }
            case 3: {
                // cloud file icon
                if (null != cloudFileIconCallback) {
                    // The icon bytes are copied from the native address, using the size at index
                    // 31, before the callback runs, so the callback receives a Java array.
                    long fileHandle = msg.getXXLSIZE(21, 0L);
                    String filePath = msg.getStr(29);
                    long streamerId = msg.getXXLSIZE(2, 0L);
                    int handleSize = msg.getUI(31, 0);
                    long addrCloudIconData = msg.getHandle(30);
                    int status = msg.getUI(37, 0);
                    int error = msg.getUI(25, 0);
                    byte[] iconData = nativeMedia.getCloudIconData(addrCloudIconData, handleSize);
                    cloudFileIconCallback.onRecvCloudFileIcon(fileHandle, streamerId, filePath, iconData, CloudFileStatus.valueOfInt(status), RvsError.valueOfInt(error));
                }
                break;
            }
            case 4: {
                // cloud file list by date
                if (null != cloudFileListCallback) {
                    long fileHandle = msg.getXXLSIZE(21, 0L);
                    long streamerId = msg.getXXLSIZE(2, 0L);
                    int fileHandleCnt = msg.getUI(26, 0);
                    long addrCloudFileInfo = msg.getHandle(27);
                    int status = msg.getUI(37, 0);
                    int error = msg.getUI(25, 0);
                    // The third argument is false for the by-date list and the face lists, and
                    // true only for the event list, case 20.
                    CloudFileInfo[] cloudFileInfos = nativeMedia.getCloudFileArrayByDate(addrCloudFileInfo, fileHandleCnt, false);
                    cloudFileListCallback.onCloudFileListByDate(fileHandle, streamerId, cloudFileInfos, CloudFileStatus.valueOfInt(status), RvsError.valueOfInt(error));
                    RvsLog.i(Media.class, "handleMonitorMsg", "EN_CBMT_MSG_CLOUD_FILE_LIST : " + "status = " + status + ", error = " + error);
                }
                break;
            }
            case 5: {
                // local record state
                if (null != localRecordStateCallback) {
                    // A missing field at index 25 gives -1 to LocalRecordState.valueOfInt.
                    LocalRecordState localRecordState = LocalRecordState.valueOfInt(msg.getUI(25, -1));
                    localRecordStateCallback.onLocalRecordState(localRecordState);
                }
                break;
            }
            case 14: {
                // clear cloud cache status
                if (null != cloudCacheCallback) {
                    // Cases 14 and 15 both go to cloudCacheCallback: the clear result carries
                    // status and error, and the size message carries only the handle and size.
                    long fileHandle = msg.getXXLSIZE(21, 0L);
                    int status = msg.getUI(37, 0);
                    int error = msg.getUI(25, 0);
                    cloudCacheCallback.onDelCloudCache(fileHandle, CloudBaseStatus.valueOfInt(status), RvsError.valueOfInt(error));
                }
                break;
            }
            case 15: {
                // cloud cache size
                if (null != cloudCacheCallback) {
                    long fileHandle = msg.getXXLSIZE(21, 0L);
                    long fileSize = msg.getXXLSIZE(35, 0L);
                    cloudCacheCallback.onCloudCacheSize(fileHandle, fileSize);
                }
                break;
            }
            case 16: {
                // grouped cloud file list
                if (null != cloudFileListCallback) {
                    // Grouped list: native getCloudFileArray returns CloudFileInfoList groups
                    // instead of flat CloudFileInfo entries, and they go to onCloudFileList.
                    long fileHandle = msg.getXXLSIZE(21, 0L);
                    long streamerId = msg.getXXLSIZE(2, 0L);
                    int fileHandleCnt = msg.getUI(26, 0);
                    long addrCloudFileInfo = msg.getHandle(27);
                    int status = msg.getUI(37, 0);
                    int error = msg.getUI(25, 0);
                    CloudFileInfoList[] cloudFileInfos = nativeMedia.getCloudFileArray(addrCloudFileInfo, fileHandleCnt);
                    cloudFileListCallback.onCloudFileList(fileHandle, streamerId, cloudFileInfos, CloudFileStatus.valueOfInt(status), RvsError.valueOfInt(error));
                    RvsLog.i(Media.class, "handleMonitorMsg", "EN_CBMT_MSG_CLOUD_FILE_LIST_GROUP : " + "status = " + status + ", error = " + error);
                }
                break;
            }
            case 17: {
                // delete cloud file status
                if (null != cloudFileDeleteCallback) {
                    // Delete-result messages are dropped while no delete callback is set.
                    long fileHandle = msg.getXXLSIZE(21, 0L);
                    int status = msg.getUI(37, 0);
                    int error = msg.getUI(25, 0);
                    cloudFileDeleteCallback.onDelCloudFile(fileHandle, CloudBaseStatus.valueOfInt(status), RvsError.valueOfInt(error));
                }
                break;
            }
            case 18: {
                // MP4 output progress
                long fileHandle = msg.getHandle(8);
                int status = msg.getUI(37, 0);
                String saveFilePath = msg.getStr(1);
                int fileTotalTime = msg.getUI(41, 0);
                int fileCurrentTime = msg.getUI(40, 0);
                int fileDownloadedTime = msg.getUI(42, 0);
                int error = msg.getUI(25, 0);
                DownloadVideoToMP4Listener downloadVideoListener = downloadVideoListeners.get(fileHandle);
                if (null != downloadVideoListener) {
                    downloadVideoListener.onVideoDownload(fileHandle, saveFilePath, fileTotalTime, fileCurrentTime, fileDownloadedTime, VideoDownloadState.valueOfInt(status), RvsError.valueOfInt(error));
                }

                RvsLog.i(Media.class, "handleMonitorMsg", "EN_CBMD_MSG_MP4OUTPUT : " + "handle = " + fileHandle);
                break;
            }
            case 19: {
                // custom cloud file download progress
                long fileHandle = msg.getHandle(8);
                int status = msg.getUI(37, 0);
                String filePath = msg.getStr(1);
                int fileSize = msg.getUI(41, 0);
                int fileProgress = msg.getUI(40, 0);
                int error = msg.getUI(25, 0);
                CustomCloudFileDownloadListener downloadListener = downloadListeners.get(fileHandle);
                if (null != downloadListener) {
                    downloadListener.onDownloadCustomCloudFile(fileHandle, filePath, fileSize, fileProgress,
                            CustomCloudFileDownloadState.valueOfInt(status), RvsError.valueOfInt(error));
                }

                RvsLog.i(Media.class, "handleMonitorMsg", "EN_CBCS_MSG_CLOUD_DOWN_FILE : " + "handle = " + fileHandle);
                break;
            }
            case 20: {
                // cloud event list
                if (cloudTimeLineEventListListeners.size() > 0) {
                    long fileHandle = msg.getXXLSIZE(21, 0L);
                    long streamerId = msg.getXXLSIZE(2, 0L);
                    int fileHandleCnt = msg.getUI(26, 0);
                    long addrCloudFileInfo = msg.getHandle(27);
                    int status = msg.getUI(37, 0);
                    int error = msg.getUI(25, 0);
                    CloudFileInfo[] cloudFileInfos = nativeMedia.getCloudFileArrayByDate(addrCloudFileInfo, fileHandleCnt, true);
                    if (null != cloudTimeLineEventListListeners && cloudTimeLineEventListListeners.size() > 0) {
                        for (CloudTimeLineEventListListener tempTimeLineCallback : cloudTimeLineEventListListeners) {
                            tempTimeLineCallback.onCloudTimeLineEventList(fileHandle, streamerId, cloudFileInfos, CloudFileStatus.valueOfInt(status), RvsError.valueOfInt(error));
                        }
                    }
                    RvsLog.i(Media.class, "handleMonitorMsg", "EN_CBMT_MSG_EVNET_LIST : " + "status = " + status + ", error = " + error);
                }
                break;
            }
            case 21: {
                // timeline icon path
                long fileHandle = msg.getXXLSIZE(21, 0L);
                // queryLocalFile is true only for status 0. A missing status defaults to -1 and
                // gives false.
                int status = msg.getUI(1, -1);
                boolean queryLocalFile = false;
                if (status == 0) {
                    queryLocalFile = true;
                }
                if (null != timelineIconPathListeners && timelineIconPathListeners.size() > 0) {
                    for (TimelineIconPathListener listener : timelineIconPathListeners) {
                        listener.onResponseIconPath(fileHandle, queryLocalFile);
                    }
                }
                break;
            }
            case 22: {
                // cloud timeline record list
                long fileHandle = msg.getXXLSIZE(21, 0L);
                int fileHandleCnt = msg.getUI(26, 0);
                long addrCloudFileInfo = msg.getHandle(27);
                int error = msg.getUI(25, 0);
                CloudTimeLineFile[] cloudTimeLineRecordLists = nativeMedia.getCloudTimelineRecordFileByAddress(addrCloudFileInfo, fileHandleCnt);
                if (null != cloudTimeLineRecordListListeners && cloudTimeLineRecordListListeners.size() > 0) {
                    for (CloudTimeLineRecordListListener tempRecordCallback : cloudTimeLineRecordListListeners) {
                        tempRecordCallback.onCloudTimeLineRecordList(fileHandle, fileHandleCnt, cloudTimeLineRecordLists, RvsError.valueOfInt(error));
                    }
                }
                break;
            }
            // Messages 23 and 26 are handled the same way and both go to the single face-list
            // callback. The array is decoded before the null check.
            case 23:
            case 26: {
                // face list
                long fileHandle = msg.getXXLSIZE(21, 0L);
                int fileHandleCnt = msg.getUI(26, 0);
                int status = msg.getUI(37, 0);
                int error = msg.getUI(25, 0);
                long addrCloudFileInfo = msg.getHandle(27);
                CloudFileInfo[] cloudFileInfos = nativeMedia.getCloudFileArrayByDate(addrCloudFileInfo, fileHandleCnt, false);
                if (null != cloudSearchFaceListCallBack) {
                    cloudSearchFaceListCallBack.onCloudSearchFaceList(fileHandle, cloudFileInfos, fileHandleCnt, CloudFileStatus.valueOfInt(status), RvsError.valueOfInt(error));
                }

                break;
            }
            case 24: {
                // face id list
                long fileHandle = msg.getXXLSIZE(21, 0L);
                int fileHandleCnt = msg.getUI(26, 0);
                int status = msg.getUI(37, 0);
                int error = msg.getUI(25, 0);
                long addrCloudFileInfo = msg.getHandle(27);
                CloudFileInfo[] cloudFileInfos = nativeMedia.getCloudFileArrayByDate(addrCloudFileInfo, fileHandleCnt, false);
                if (null != cloudSearchFaceIdListCallback) {
                    cloudSearchFaceIdListCallback.onCloudSearchFaceIdList(fileHandle, cloudFileInfos, fileHandleCnt, CloudFileStatus.valueOfInt(status), RvsError.valueOfInt(error));
                }

                break;
            }
            case 25: {
                // cloud face icon
                long fileHandle = msg.getXXLSIZE(21, 0L);
                String filePath = msg.getStr(29);
                int status = msg.getUI(37, 0);
                int error = msg.getUI(25, 0);
                long addrCloudIconData = msg.getHandle(30);
                int iconHandleSize = msg.getUI(31, 0);
                byte[] iconData = nativeMedia.getCloudIconData(addrCloudIconData, iconHandleSize);
                if (null != faceIconCallBacks && faceIconCallBacks.size() > 0) {
                    for (CloudFaceIconCallBack listener : faceIconCallBacks) {
                        listener.onRecvCloudFaceIcon(fileHandle, filePath, iconData, CloudFileStatus.valueOfInt(status), RvsError.valueOfInt(error));
                    }
                }
                break;
            }
            case 27: {
                // cloud timeline time list
                long fileHandle = msg.getXXLSIZE(21, 0L);
                int fileHandleCnt = msg.getUI(26, 0);
                long addrCloudFileInfo = msg.getHandle(27);
                int error = msg.getUI(25, 0);
                CloudTimeLineCreatTime[] cloudTimeLineTime = nativeMedia.getCloudTimelineCreatTime(addrCloudFileInfo, fileHandleCnt);
                if (null != cloudTimeLineTimeListListeners && cloudTimeLineTimeListListeners.size() > 0) {
                    for (CloudTimeLineTimeListListener tempTimeListCallback : cloudTimeLineTimeListListeners) {
                        tempTimeListCallback.onCloudTimeLineTimeListListener(fileHandle, fileHandleCnt, cloudTimeLineTime, RvsError.valueOfInt(error));
                    }
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    private void handleCmdMsg(CbpMessage msg) {
        // Handles results of the command source registered under id 26. The file handle is an
        // extended size at index 0 and the status is at index 1; success means status 0, and a
        // missing status (-1) counts as failure.
        int msgId = msg.getMsgID();
        switch (msgId) {
            case 20: {
                // delete remote record files
                if (null == recordFileDeleteListeners) {
                    break;
                }
                long fileHandle = msg.getXXLSIZE(0, 0L);
                int status = msg.getUI(1, -1);
                boolean success = 0 == status;
                // Each delete listener receives only the handle and a success flag; the raw status
                // is not passed on.
                if (recordFileDeleteListeners.size() > 0) {
                    for(RecordFileDeleteListener recordFileDeleteListener : recordFileDeleteListeners) {
                        recordFileDeleteListener.onFileDeleteStatus(fileHandle, success);
                    }
                }
                break;
            }
            case 30: {
                // remote record file list
                boolean success;

                if (null == recordFileListCallbacks) {
                    break;
                }

                long fileHandle = msg.getXXLSIZE(0, 0L);
                int status = msg.getUI(1, -1);
                if (0 == status) {
                    success = true;
                } else {
                    success = false;
                }

                // On success, total (index 202) and realSize (index 203) are reported separately,
                // and only realSize entries are decoded from the address at index 200. For
                // example, total 120 and realSize 20 give a 20-element array with 120 reported as
                // total.
                if (success) {
                    int total = msg.getUI(202, 0);
                    int realSize = msg.getUI(203, 0);
                    long handlePtr = msg.getHandle(200);
                    RecordFileInfo[] recordFiles = nativeCommand.getRecordFileByAddress(handlePtr, realSize);
                    // Callback
                    if (null != recordFileListCallbacks && recordFileListCallbacks.size() > 0) {
                        for(RecordFileListCallback recordFileListCallback : recordFileListCallbacks) {
                            recordFileListCallback.onRecordFileList(fileHandle, total, realSize, recordFiles);
                        }
                    }
                } else {
                    // Callback
                    if (null != recordFileListCallbacks && recordFileListCallbacks.size() > 0) {
                        for(RecordFileListCallback recordFileListCallback : recordFileListCallbacks) {
                            recordFileListCallback.onRecordFileList(fileHandle, 0, 0, null);
                        }
                    }
                }
                break;
            }
            case 160: {
                // timeline record file list
                long avscHandle = msg.getXXLSIZE(0, 0L);
                boolean succeed = (msg.getUI(1, -1) == 0);
                boolean isAlarm = msg.getUI(800, -1) == 1;
                int chanMask = msg.getUI(700, -1);
                long addr = msg.getHandle(600);
                TimelineFile[] files = nativeMedia.getTimelineRecordFileByAddress(addr, chanMask);
                if (timelineRecordFileListeners != null && timelineRecordFileListeners.size() > 0) {
                    for (TimelineRecordFileListener l : timelineRecordFileListeners) {
                        l.onResponseStatus(avscHandle, succeed, files, chanMask, isAlarm);
                    }
                }
                break;
            }
            case 161: {
                // timeline calendar
                long avscHandle = msg.getXXLSIZE(0, 0L);
                boolean succeed = (msg.getUI(1, -1) == 0);
                int bMonth = msg.getUI(700, -1);
                long addr = msg.getHandle(600);
                String[] str = nativeMedia.getTimelineCalendarByAddress(addr, bMonth);
                if (timelineCalendarListeners != null && timelineCalendarListeners.size() > 0) {
                    for (TimelineCalendarListener l : timelineCalendarListeners) {
                        l.onTimelineCalendarStatus(avscHandle, succeed, str, bMonth);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void handleOldCmdMsg(CbpMessage msg) {
        // Handles the source registered under id 28 with the same message ids as handleCmdMsg. The
        // list case differs: it decodes with getRecordFileByAddress2, uses index 202 as the array
        // size and reports total as 0.
        int msgId = msg.getMsgID();
        boolean success;
        switch (msgId) {
            case 30: {
                // remote record file list
                if (null == recordFileListCallbacks) {
                    break;
                }

                long fileHandle = msg.getXXLSIZE(0, 0L);
                int status = msg.getUI(1, -1);
                if (0 == status) {
                    success = true;
                } else {
                    success = false;
                }

                // Example: size 15 at index 202 decodes 15 entries, and callbacks receive total 0
                // and realSize 15.
                if (success) {
                    int size = msg.getUI(202, 0);
                    long handlePtr = msg.getHandle(200);
                    RecordFileInfo[] recordFiles = nativeCommand.getRecordFileByAddress2(handlePtr, size);
                    // Callback
                    if (null != recordFileListCallbacks && recordFileListCallbacks.size() > 0) {
                        for(RecordFileListCallback recordFileListCallback : recordFileListCallbacks) {
                            recordFileListCallback.onRecordFileList(fileHandle, 0, size, recordFiles);
                        }
                    }
                } else {
                    // Callback
                    if (null != recordFileListCallbacks && recordFileListCallbacks.size() > 0) {
                        for(RecordFileListCallback recordFileListCallback : recordFileListCallbacks) {
                            recordFileListCallback.onRecordFileList(fileHandle, 0, 0, null);
                        }
                    }
                }
                break;
            }
            case 20: {
                // delete remote record files
                if (null == recordFileDeleteListeners) {
                    break;
                }

                long fileHandle = msg.getXXLSIZE(0, 0L);
                int status = msg.getUI(1, -1);
                success = 0 == status;
                if (recordFileDeleteListeners.size() > 0) {
                    for(RecordFileDeleteListener recordFileDeleteListener : recordFileDeleteListeners) {
                        recordFileDeleteListener.onFileDeleteStatus(fileHandle, success);
                    }
                }
                break;
            }
            default:
                break;
        }
    }

    private void handleRtmpMsg(CbpMessage msg) {
        // Only message 1 is handled. The stream id comes from handle index 3 without a streamIdMap
        // lookup, so any id is forwarded. The callbacks always receive RvsError.SUCESS as the
        // error.
        int msgId = msg.getMsgID();
        switch (msgId) {
            case 1: {
                // RTMP stream status
                long streamId = msg.getHandle(3);
                MediaStreamState mediaStreamState = MediaStreamState.valueOfInt(msg.getUI(0, -1));
                int error = msg.getUI(9, 0);
                if (mediaStreamStateCallbacks.size() > 0) {
                    for(MediaStreamStateCallback tempCallback : mediaStreamStateCallbacks) {
                        if (null != tempCallback) {
                            tempCallback.onMediaStreamState(streamId, mediaStreamState, RvsError.SUCESS);
                        }
                    }
                }

                if (null != mediaStreamStateCallback) {
                    mediaStreamStateCallback.onMediaStreamState(streamId, mediaStreamState, RvsError.SUCESS);
                }
                break;
            }
            default: {
                break;
            }
        }
    }

    private void handleCbstPlayerMsg(CbpMessage msg) {
        // The stream id here is read as an int from index 0 and widened to long, and the state
        // comes from index 1. A missing id becomes -1. As in the RTMP case, callbacks receive
        // RvsError.SUCESS.
        int msgId = msg.getMsgID();
        switch (msgId) {
            case 0: {
                // player status
                long streamId = msg.getUI(0, -1);
                MediaStreamState mediaStreamState = MediaStreamState.valueOfInt(msg.getUI(1, -1));
                int error = msg.getUI(9, 0);
                if (mediaStreamStateCallbacks.size() > 0) {
                    for(MediaStreamStateCallback tempCallback : mediaStreamStateCallbacks) {
                        if (null != tempCallback) {
                            tempCallback.onMediaStreamState(streamId, mediaStreamState, RvsError.SUCESS);
                        }
                    }
                }

                if (null != mediaStreamStateCallback) {
                    mediaStreamStateCallback.onMediaStreamState(streamId, mediaStreamState, RvsError.SUCESS);
                }
                break;
            }
            default:
                break;
        }
    }

    /**
     * 获取音频/视频流数目
     * @param avscHandle 流句柄
     */
    public int getVideoStreamCnt(long avscHandle) {
        // Forwards the handle and returns the native count unchanged.
        return nativeMedia.getVideoStreamCnt(avscHandle);
    }

    /**
     * 设置为平滑解码模式
     * @param avsc 视频解码器实例
     */
    public boolean setAsSmoothMode(long avsc) {
        // Returns true only when native reports 0.
        return nativeMedia.setAsSmoothMode(avsc) == 0;
    }

    /**
     * 请求定制云端文件文件
     */
    public long requestCustomCloudFiles(long streamId, int devId, int devChn, CustomCloudFileType type, int option) {
        // Reuses the cloud file search: the custom type's int value takes the record-type slot,
        // devId and devChn fill the stream-number and channel slots, sorting is fixed at 1 and
        // option fills the mask slot.
        return nativeMedia.searchFileInfoList(streamId, type.intValue(), devId, devChn, 1, option);
    }

    /**
     * 请求定制云端文件文件
     */
    public long requestCustomCloudFilesByDate(long streamId, int devId, int devChn, int isMonth, String date, CustomCloudFileType type, int option) {
        // By-date form of the same reuse, with isMonth passed where requestCloudRecordFilesByDate
        // passes timeDate.
        return nativeMedia.searchFileInfoListByDate(streamId, type.intValue(), devId, devChn, isMonth, date, 1, option);
    }

    /**
     * 设置文件下载到本地的路径
     */
    public boolean setCustomCloudFileDownloadPath(String filePath) {
        // Returns true only when native returns 0 for the new download directory.
        return nativeMedia.setCloudFileDownloadPath(filePath) == 0;
    }

    /**
     * 下载定制云端文件
     * @param cloudPath 云文件绝对路径
     * @param localFileName 本地保存的文件名
     */
    public long downloadCustomCloudFile(long streamId, String cloudPath, String localFileName, CustomCloudFileType type, CustomCloudFileDownloadListener customCloudFileDownloadListener) {
        // The listener is stored under the native handle whenever it is non-null. Monitor message
        // 19 finds it through that handle to report size, progress and state.
        long handle = nativeMedia.downloadCloudFile(streamId, cloudPath, localFileName, type.intValue());

        if (null != customCloudFileDownloadListener) {
            downloadListeners.put(handle, customCloudFileDownloadListener);
        }

        return handle;
    }

    /**
     * 取消下载定制云端文件
     */
    public boolean cancelDownloadCustomCloudFile(long handle) {
        // The listener is removed only when native confirms the cancel with 0. Otherwise it stays
        // registered and keeps receiving progress messages.
        if (nativeMedia.cancelDownloadCloudFile(handle) == 0) {
            downloadListeners.remove(handle);
            return true;
        }

        return false;
    }

    /**
     * 下载转换云端文件MP4
     */
    public long downloadCloudVideoToMP4(long streamId, RvsRecordType recordFileType, String startTime, String endTime, int chnMask, String filePath, DownloadVideoToMP4Listener downloadVideoTOMP4Listener) {
        // The listener is stored only when it is non-null and the native handle is nonzero, and is
        // then found by monitor message 18.
        long handle = nativeMedia.downloadCloudVideoToMP4(streamId, recordFileType.intValue(), startTime, endTime, chnMask, filePath);

        if (null != downloadVideoTOMP4Listener && 0 != handle) {
            downloadVideoListeners.put(handle, downloadVideoTOMP4Listener);
        }

        return handle;
    }

    /**
     * 取消下载转换云端文件MP4
     */
    public boolean cancelDownloadVideoToMP4(long handle) {
        // Returns true only for native 0. downloadVideoListeners is not changed here.
        int stopbyUser = 1;//（0 正常结束, 1 用户取消）
        return nativeMedia.cancelDownloadVideoToMP4(handle, stopbyUser) == 0;
    }

    /**
     * 回放下载转换云端文件MP4
     */
    public long downloadRecordVideoToMP4(long streamId, String recordFileName, String filePath, DownloadVideoToMP4Listener downloadVideoTOMP4Listener) {
        // Exports a device record file by name through the same handle and listener mechanism as
        // downloadCloudVideoToMP4, again storing the listener only for a nonzero handle.
        long handle = nativeMedia.downloadRecordVideoToMP4(streamId, recordFileName, filePath);

        if (null != downloadVideoTOMP4Listener && 0 != handle) {
            downloadVideoListeners.put(handle, downloadVideoTOMP4Listener);
        }

        return handle;
    }

    public long getLocalCache(long devId, LocalStoreType localStoreType) {
        // Local cache queries and deletes go to NativeConfig with the store type's int value, not
        // through NativeMedia.
        return NativeConfig.getInstance().getLocalCache(devId, localStoreType.intValue());
    }

    public long delLocalCache(long devId, String startTime, String endTime, LocalStoreType localStoreType) {
        return NativeConfig.getInstance().delLocalCache(devId, startTime, endTime, localStoreType.intValue());
    }


    /**
     * 人脸列表查询
     */
    public long getSearchFaceIdList(long avscHandle, int devVChn, int devAChn, int fileType, int streamNo, String date, int devChanMask) {
        // The face-id list answer arrives as monitor message 24 for cloudSearchFaceIdListCallback;
        // this call only returns the native handle.
        return nativeMedia.searchFaceIdList(avscHandle, devVChn, devAChn, fileType, streamNo, date, devChanMask);
    }

    /**
     * 人脸列表查询
     */
    public long getSearchFaceDetectList(long avscHandle, int devVChn, int devAChn, int fileType, int streamNo, String date, int devChanMask, String dbPath) {
        // Same arguments as getSearchFaceIdList plus a database path, forwarded to native
        // searchFaceDetectList.
        return nativeMedia.searchFaceDetectList(avscHandle, devVChn, devAChn, fileType, streamNo, date, devChanMask, dbPath);
    }

    /**
     * 图片列表查询
     */
    public long getFaceIcon(long avscHandle, int cloudDataType, String dbPath, String faceId, String date) {
        // Icon results are sent to the callbacks added with setCloudFaceIconCallBack through
        // monitor message 25.
        return nativeMedia.getFaceIcon(avscHandle, cloudDataType, dbPath, faceId, date);
    }

    /**
     * 无人脸列表查询
     */
    public long getNoFaceList(long avscHandle, int devVChn, int devAChn, int fileType, int streamNo, String date, int devChanMask) {
        // Forwards the no-face query with the same arguments as the face-id search and returns the
        // native handle.
        return nativeMedia.searchNofaceList(avscHandle, devVChn, devAChn, fileType, streamNo, date, devChanMask);
    }

    /**
     * 删除人脸
     */
    public int deleteFace(long avscHandle, int cloudDataType, String dbPath) {
        // Returns the native result code unchanged.
        return nativeMedia.deleteFace(avscHandle, cloudDataType, dbPath);
    }

    public long getCloudMediaTimeAxis(long avscHandle, int cloudDataType, String search_type, int timeAxisRanges) {
        // The search type string and range count pass to native unchanged, and its handle is
        // returned.
        return nativeMedia.getCloudMediaTimeAxis(avscHandle, cloudDataType, search_type, timeAxisRanges);
    }

}
