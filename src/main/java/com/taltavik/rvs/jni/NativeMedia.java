/*
 * Declares a single shared object through which Java reaches native media code. That code covers
 * decoders, live, direct, broadcast and cloud stream control, YUV and PCM frame retrieval, and
 * local recording. It also covers writer channels that push audio and video in, and cloud file,
 * timeline and face queries. Many of these calls take a long handle as their first argument, and
 * many others return a long. Two Java methods carry data the other way: one forwards a JPEG result
 * and the other forwards a YUV frame request to whichever listener was last registered. Those
 * listeners are plain fields on the singleton, so registering a new one replaces the old one for
 * every user of the instance.
 */
package com.taltavik.rvs.jni;

import com.taltavik.rvs.viewer.bean.CloudDeleteFile;
import com.taltavik.rvs.viewer.bean.CloudFileInfo;
import com.taltavik.rvs.viewer.bean.CloudFileInfoList;
import com.taltavik.rvs.viewer.bean.CloudTimeLineCreatTime;
import com.taltavik.rvs.viewer.bean.CloudTimeLineFile;
import com.taltavik.rvs.viewer.bean.MediaDataDesc;
import com.taltavik.rvs.viewer.bean.TimelineFile;
import com.taltavik.rvs.viewer.callback.RecvJpegListener;

/**
 * 媒体相关的jni封装
 */
public class NativeMedia {

    /**
     * Holds the lazily created singleton; it stays null until the first getInstance call.
     */
    private static NativeMedia instance;
    /**
     * Consulted by onGetVideoData on every call, so it can be swapped or cleared at any time; with
     * null, frame requests yield null.
     */
    private AutoPutVideodataforCbmd callback;
    /**
     * Consulted by onJpegResponse; when null, JPEG results are dropped silently rather than
     * queued.
     */
    private RecvJpegListener recvJpegListener;

    /**
     * Replaces any earlier callback, because only one is kept; passing null turns off frame
     * supply.
     */
    public void setCallback(AutoPutVideodataforCbmd callback) {
        this.callback = callback;
    }

    public interface AutoPutVideodataforCbmd {
        /**
         * Returns the YUV bytes for the given channel, and whatever it returns, including null,
         * goes back unchanged from onGetVideoData.
         */
        public byte[] onGetYUVData(int channel);
    }

    /**
     * The private constructor forces all access through getInstance, so the listener fields above
     * are shared by everyone.
     */
    private NativeMedia() {
    }

    public static NativeMedia getInstance() {
        // The first call creates the object and every later call returns that same object; there
        // is no lock around the check.
        if (instance == null) {
            instance = new NativeMedia();
        }
        return instance;
    }

    /**
     * Only one JPEG listener is kept, so setting a second one disconnects the first.
     */
    public void setRecvJpegListener(RecvJpegListener recvJpegListener) {
        this.recvJpegListener = recvJpegListener;
    }

    /**
     * 截图响应
     */
    private void onJpegResponse(long jpegRequestId, byte[] jpegData) {
        // Without a listener the request id and bytes are discarded, and no later registration
        // will see them.
        if (recvJpegListener != null) {
            recvJpegListener.onRecvJpeg(jpegRequestId, jpegData);
        }
    }


    /**
     * Package-private and unused by the Java code in this class, it forwards the channel number to
     * the registered callback.
     */
    byte[] onGetVideoData(int channel){
        if(callback != null){
            return callback.onGetYUVData(channel);
        }
        // Reached when no callback is set, so whatever consumes this result must accept null for
        // "no frame available".
        return null;
    }


    /**
     * init and destroy take no arguments and return a long, unlike the decoder teardown calls,
     * which return an int.
     */
    public native long init();

    public native long destroy();

    /**
     * Returns a long, and destroyVideoDecoder takes a long handle; the audio pair below has the
     * same shape.
     */
    public native long initVideoDecoder(int video_fmt);

    public native long initAudioDecoder(int audio_fmt);

    public native int destroyVideoDecoder(long handle);

    public native int destroyAudioDecoder(long handle);

    /**
     * ret_data is a Java array passed by reference, so anything the native side writes into it is
     * visible to the caller after return.
     */
    public native void getVideoRaw2(boolean cloud, long handle, byte venc_raw[], long[] ret_data);

    public native void getAudioRaw2(boolean cloud, long handle, byte aenc_raw[], long[] ret_data);

    public native int getVideoStreamCnt(long channelHanlder);

    /**
     * The caller supplies the y, u and v buffers and their size in mbuf_size; display_size is an
     * int array, so the native side can fill it in.
     */
    public native int getYUVFrame(boolean cloud, long handle,
                                  long ts, byte y[], byte u[], byte v[],
                                  int mbuf_size, int display_size[],
                                  int force_get_if_update);

    /**
     * Fills a byte buffer, while getPcmFrame2 below fills a short buffer and additionally takes a
     * resample rate.
     */
    public native int getPcmFrame(boolean cloud, long handle, long timeout, byte[] pcm);

    public native int setAsSmoothMode(long handle);

    public native int getPcmFrame2(boolean cloud, long handle, long timeout, short[] pcm, int resample_rate);

    public native int pauseStream(boolean cloud, long channelHanlder);

    public native int stopStream(boolean cloud, long channelHanlder, int timeout);

    public native int resumeStream(boolean cloud, long channelHanlder);

    /**
     * ret_av is an int array passed by reference, so the caller can read back values the native
     * side stores there; the other stream starts below follow the same pattern.
     */
    public native long startLiveStream(long node,
                                       boolean is_p2p,
                                       int stream_id,
                                       int deviceAudio,
                                       int timeout,
                                       int[] ret_av);

    /**
     * Takes the target as a String instead of a long node handle, so no prior node lookup is
     * involved.
     */
    public native long startDirectLiveStream(String device_and_port,
                                             boolean must_be_p2p,
                                             int stream_id,
                                             int deviceAudio,
                                             int timeout,
                                             int[] ret_av);

    /**
     * The cloud variant is addressed by a file id plus extra data and a decryption key string,
     * rather than by a node handle.
     */
    public native long startCloudStream(long fileId,
                                        String ext_data,
                                        String decrypt_key,
                                        int deviceAudio,
                                        int timeout,
                                        int[] ret_av);

    public native long startCloudStreamByTime(long nodeHandle,
                                              int startTime,
                                              String ext_data,
                                              int[] ret_av);

    /**
     * record_size, like ret_av, is an int array handed in so the native side can report back
     * through it.
     */
    public native long recordStreamByTime(long nodeHandle,
                                          int startTime,
                                          String recordname,
                                          int duration,
                                          int[] record_size);

    public native long searchNofaceList(long nodeHandle,
                                        int begin_idx,
                                        int search_cnt,
                                        int type,
                                        int flag,
                                        String cloudpath,
                                        int sortFlag);

    public native long searchFaceDetectList(long nodeHandle,
                                            int begin_idx,
                                            int search_cnt,
                                            int type,
                                            int flag,
                                            String faceGroupList,
                                            int facePropertyFlag,
                                            String cloudpath);

    public native long searchFaceIdList(long nodeHandle,
                                        int begin_idx,
                                        int search_cnt,
                                        int type,
                                        int flag,
                                        String cloudpath,
                                        int sortflag);

    /**
     * Mixes a remote path and a local path with an icon width; the long result type matches the
     * other request-style calls.
     */
    public native long getFileIcon(long handle, String remote_path, int file_size, int icon_width, String local_path, int flag);

    public native long startBroadCastStream(String device_and_port_and_cipher,
                                            int[] ret_av);


    /**
     * Unlike setPlayTime below, this takes no cloud flag.
     */
    public native int setPlayMode(long channelHanlder,
                                  int deviceId,
                                  int videoWidth);

    public native int setPlayTime(boolean cloud, long channelHanlder,
                                  int playTime);

    /**
     * Returns bytes directly instead of a long, so the data is available as soon as the call
     * returns.
     */
    public native byte[] getCloudIconData(long hanlder,
                                          int iconSize);

    /**
     * One of several calls that return bean arrays directly; the others here mostly return a long
     * and fetch arrays later through the addr-based getters.
     */
    public native CloudFileInfo[] getLastFileInfoList(long hanlder,
                                                      int pageNumIn,
                                                      int startPoint,
                                                      int dataSource,
                                                      int uiCommand,
                                                      String path,
                                                      int arrayCount,
                                                      int nofaceCloudKind);

    public native long getCloudMediaTimeAxis(long hanlder,
                                             int dateOfDay,
                                             String date,
                                             int dataSource);

    public native long getCloudTimelineEvent(long hanlder, int idx, int type,
                                             int needSize,
                                             int ent_type,
                                             String enableAI_detect,
                                             int channel);

    public native long getCloudTimelineRecord(long hanlder,
                                              int pageNumIn,
                                              String date);

    public native CloudTimeLineFile[] getCloudTimelineRecordFileByAddress(
            long hanlder,
            int addr);

    public native CloudTimeLineCreatTime[] getCloudTimelineCreatTime(
            long hanlder,
            int addr);

    /**
     * desc is an object reference, so native code can set its fields during the call.
     */
    public native long getMediaDes(MediaDataDesc desc, boolean cloud, long handler, long sn, int channel);

    /**
     * The boolean cloud flag comes first here as in the stream calls, so one node handle type
     * serves both cloud and non-cloud recording.
     */
    public native int startLocalRecord(boolean cloud, long nodeHandle, String local_path, int video_type, int timeout);

    public native int stopLocalRecord(boolean cloud, long nodeHandle);


    /**
     * PC查看模式下，响应智能主机请求音频数据
     */
    public native long audioOpenWritenChannel(int sample_rate, int bit_depth, int channel, int frame_sample, int max_frame_buf);

    /**
     * Takes samples as shorts; audioWriteData2 takes the same frame as bytes, and both need the
     * writer from audioOpenWritenChannel.
     */
    public native long audioWriteData(long writer, boolean need_live_latency,
                                      long ts, short frame[], int frame_size);

    public native long audioWriteData2(long writer, boolean need_live_latency,
                                       long ts, byte frame[], int frame_size);

    public native long audioCloseWritenChannel(long writer);


    /**
     * PC查看模式下，响应智能主机请求视频数据
     */
    public native long videoOpenWritenChannel(int width, int height,
                                              int stride_size, int clock_to_fps, int opt_buf_size);

    /**
     * Takes only the writer and a byte frame; the frame size is not passed, so the native side
     * works from the array itself.
     */
    public native int videoWriteData(long writer, byte frame_data[]);

    public native int videoCloseWritenChannel(long writer);


    /**
     * The days go in as a single String list rather than an array, unlike delCloudFile, which
     * takes an array of beans.
     */
    public native long delCloudFilesByDay(long nodeHandle, int cloudfiletype, String daytime_list);


    /**
     * Differs from searchFileInfoList by the added hour and cloud path arguments; both take a
     * start index and a count for paging.
     */
    public native long searchFileInfoListByDate(
            long nodeHandle,
            int cloudfiletype,                //cloudfilestorage
            int hourx,
            int start_idx,
            int search_cnt,
            String cloudpath,
            int cloudkind,
            int sort_flag);

    public native long searchFileInfoList(
            long nodeHandle,
            int cloudfiletype,                //cloudfilestorage
            int start_idx,
            int search_cnt,
            int cloudkind,
            int sort_flag);

    /**
     * Compare getJpegFile below, which takes a path instead of a channel; the onJpegResponse
     * callback above carries a request id with its bytes.
     */
    public native long getJpegLive(long nodeHandle, int channelid, int video_type, int timeout);

    public native long getJpegFile(long nodeHandle, String file_path);

    /**
     * The paths go in as a JSON string, so several files can be named in one call.
     */
    public native long downloadCloudFile(long fileTokenHanlder, String mutilpathjsoninfo, String ext_data, int timeout);

    /**
     * @param nodeHandle
     * @param fragment_duration_sec
     * @param cloud_fragment_path_name
     * @param merge_mp4_path_name
     * @param video_type
     * @param digest                   digest
     * @return 成功返回0，失败返回<RvsErrorCode
     */
    public native long downloadCloudVideoToMP4(long nodeHandle, int fragment_duration_sec, String cloud_fragment_path_name, String merge_mp4_path_name, int video_type, String digest);


    /**
     * cancelDownloadCloudFile
     *
     * @param nodeHandle
     * @return
     */
    public native int cancelDownloadCloudFile(long nodeHandle);

    /**
     * cancelDownloadVideoToMP4
     *
     * @param nodeHandle
     * @param fragment_cnt
     * @return
     */
    public native int cancelDownloadVideoToMP4(long nodeHandle, int fragment_cnt);


    /**
     * Takes no handle, so it acts on the cache as a whole; getCloudRecordCacheSize likewise
     * reports on the whole cache.
     */
    public native long delCloudRecordCache();

    public native long getCloudRecordCacheSize();

    public native int setCloudFileDownloadPath(String outRoot);

    public native long getCloudEventIcon(long handle, CloudFileInfo fileInfo);

    public native long downloadRecordVideoToMP4(long nodeHandle, String input_avi, String output_mp4);

    /**
     * The isstart flag selects between starting and stopping with the same call, and record_size
     * comes back through the array.
     */
    public native long startRecordStream(long nodeHandle, boolean isstart, String recordname, int[] record_size);

    public native long startLocalRecordFileStream(String record_file_path, int[] resolution_ratio);

    /**
     * The addr here is an int, while getFaceIcon and deleteFace take addr as a String.
     */
    public native CloudFileInfoList[] getCloudFileArray(long nodeHandle,
                                                        int addr);

    /**
     *
     * @param nodeHandle
     * @param aiEntranceIndex
     * @param addr
     * @param local_path
     * @param icon_type
     * @return
     */
    public native long getFaceIcon(long nodeHandle,
                                   int aiEntranceIndex,
                                   String addr,
                                   String local_path,
                                   String icon_type);


    /**
     * Returns an int status directly, unlike getFaceIcon above, which returns a long.
     */
    public native int deleteFace(long nodeHandle,
                                     int ai_index,
                                     String addr);

    public native CloudFileInfo[] getCloudFileArrayByDate(long nodeHandle,
                                                          int dateOfFromDate,
                                                          boolean showSafeFile);

    public native long getTimelineIconPath(long nodeHandle,
                                           int idx,
                                           String fileName,
                                           String[] filePathArray);

    public native long getTimelineRecord(long nodeHandle,
                                         int idx,
                                         String type,
                                         String name);

    public native long getTimelineCalendar(long nodeHandle,
                                           int idx,
                                           String type,
                                           String name);

    public native TimelineFile[] getTimelineRecordFileByAddress(long nodeHandle, int addr);

    public native String[] getTimelineCalendarByAddress(long nodeHandle, int addr);

    /**
     * count travels separately from the files array, so the caller has to keep it in step with the
     * array's length.
     */
    public native long delCloudFile(long nodeHandle, CloudDeleteFile[] files, int count);

    /**
     * Takes both sample rates and both channel counts on an existing handle.
     */
    public native int resampleAudio(long handle, int uiInSampleRate, int uiOutSampleRate, int inChannels, int outChannels);

    /**
     * Sets three stream selectors in one call on a node handle and returns an int status.
     */
    public native int changeLiveStream(long nodeHandle,int main,int slave,int sub);


}
