/*
 * Exercises the engine's Media facade against shadow streamers: live streams and the kinds of
 * open, local recording and playback, JPEG snapshots, talkback, record lists and timelines, cloud
 * lists and faces, downloads, and the message dispatcher. setUp resets the helper singleton,
 * installs a no-op listener, records stream states as "id STATE ERROR" strings and connects two
 * cameras, NEW_CID and OLD_CID, whose streamers report states differently. frame() decodes one
 * frame into the shared y/u/v buffers, and record() saves three frames of live video to a file
 * that later tests replay, list, upload and download. delivered() idles the main looper, then
 * returns and clears the collected states.
 */
package com.taltavik.rvs.viewer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorvorio.dogclient.MyViewerHelper;
import com.taltavik.rvs.viewer.bean.CloudDeleteFile;
import com.taltavik.rvs.viewer.bean.CloudFileInfo;
import com.taltavik.rvs.viewer.bean.LiveStreamInfo;
import com.taltavik.rvs.viewer.bean.MediaDataDesc;
import com.taltavik.rvs.viewer.callback.CloudCacheCallback;
import com.taltavik.rvs.viewer.callback.CloudFileListCallback;
import com.taltavik.rvs.viewer.callback.CloudTimeLineTimeListListener;
import com.taltavik.rvs.viewer.codec.PlayVideoType;
import com.taltavik.rvs.viewer.constant.AudioType;
import com.taltavik.rvs.viewer.constant.CustomCloudFileType;
import com.taltavik.rvs.viewer.constant.LocalStoreType;
import com.taltavik.rvs.viewer.constant.MediaStreamState;
import com.taltavik.rvs.viewer.constant.RvsError;
import com.taltavik.rvs.viewer.constant.RvsJpegType;
import com.taltavik.rvs.viewer.constant.RvsRecordType;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MediaTest {
    private static final long NEW_CID = 32617851L, OLD_CID = 71175949L;
    /**
     * One 320x240 frame in YUV 4:2:0: 76800 luma bytes plus two chroma planes of 19200 bytes each,
     * 115200 bytes in all.
     */
    private static final int FRAME = 320 * 240 * 3 / 2;
    private final List<String> events = new ArrayList<>();
    /**
     * y holds the full luma plane; u and v each hold a quarter-size chroma plane, 160x120 = 19200
     * bytes.
     */
    private final byte[] y = new byte[320 * 240], u = new byte[320 * 60], v = new byte[320 * 60];
    private Media media;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(MyViewerHelper.class, "instance", null);
        MyViewerHelper.getInstance(RuntimeEnvironment.getApplication()).setViewerListener(new MyViewerHelper.ViewerListener() {
            public void onLoginResult(boolean success) {
            }

            public void onRemoteStreamState(long streamerCid, boolean canUse) {
            }
        });
        media = Viewer.getViewer().getMedia();
        media.setMediaStreamStateCallback((streamId, state, error) -> events.add(streamId + " " + state + " " + error));
        Viewer.getViewer().connectStreamer(NEW_CID, "admin", "PASSWORD_PLACEHOLDER");
        Viewer.getViewer().connectStreamer(OLD_CID, "admin", "PASSWORD_PLACEHOLDER");
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> delivered() {
        idle();
        List<String> copy = new ArrayList<>(events);
        events.clear();
        return copy;
    }

    private int frame(long streamId) {
        // The test treats the return value as a line count, 240 for a decoded frame and 0 when
        // none is available; the int[2] argument is thrown away.
        return media.getVideoDecodedData(streamId, y, u, v, new int[2]);
    }

    /** Records three frames of the camera's live video; returns the file. */
    private File record(long cid, String name) {
        long stream = media.openLiveStream(cid, 0, 0, 0);
        // The stream description is fetched before the first decode, as on every decoding path in
        // this class.
        media.getStreamDesc(stream);
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
        assertTrue(media.startLocalRecord(stream, file.getPath()));
        for (int i = 0; i < 3; i++) {
            frame(stream);
        }
        assertTrue(media.stopLocalRecord(stream));
        media.closeStream(stream);
        // Clearing the states here means each test starts its own checks from an empty list.
        delivered();
        return file;
    }

    private static String today() {
        // Uses the local clock, in the same yyyy-MM-dd form that the cloud and timeline calls
        // below are given.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    }

    @Test
    public void liveStreamGivesMovingFramesAndToneUnderControl() {
        long stream = media.openLiveStream(NEW_CID, 0, 0, 0);
        // A camera on the newer streamer reports CREATED, then OPENED.
        assertEquals(List.of(stream + " CREATED SUCESS", stream + " OPENED SUCESS"), delivered());
        MediaDataDesc desc = media.getStreamDesc(stream);
        assertEquals(320, desc.getVideoWidth());
        assertEquals(8000, desc.getSampRate());
        assertEquals(240, frame(stream));
        byte first = y[0];
        frame(stream);
        // The first luma byte differs between two frames in a row, so the video is moving.
        assertNotEquals(first, y[0]);
        assertEquals(FRAME, media.getVideoData(stream, new byte[FRAME]).getDataLength());
        short[] pcm = new short[1024];
        // 320 samples at 8000 Hz is 40 ms of audio per call.
        assertEquals(320, media.getAudioDecodedData(stream, pcm));
        assertTrue(media.getAudioDecodedData(stream, new byte[1024]) > 0);
        assertTrue(media.getAudioData(stream, new byte[1024]).getDataLength() > 0);

        media.pauseStream(stream);
        // A paused stream yields no frame.
        assertEquals(0, frame(stream));
        media.resumeStream(stream);
        media.seekStream(stream, 2);
        frame(stream);
        // After seeking to 2, the first luma byte is 50 * 4 = 200, which a Java byte holds as -56.
        assertEquals((byte) (50 * 4), y[0]);
        media.setStreamMode(stream, PlayVideoType.FAST, 2);
        media.resampleAudio(stream, 16000);
        assertEquals(0, media.changeLiveStream(stream, 0, 1, 0));
        assertEquals(1, media.getVideoStreamCnt(stream));
        assertTrue(media.setAsSmoothMode(stream));

        media.closeStream(stream);
        // Once closed, the stream decodes nothing and reports no video streams.
        assertEquals(0, frame(stream));
        assertEquals(0, media.getVideoStreamCnt(stream));
    }

    @Test
    public void openKindsReportTheirStates() {
        long direct = media.openDirectLiveStream(OLD_CID, "192.0.2.1:6000", 0, 0, 0);
        long broadcast = media.openBroadCastStream("192.0.2.1:6001");
        assertEquals(RvsError.SUCESS, media.openBroadCastStreamWithError("192.0.2.1:6002").error);
        // Only the first four states are compared, because the third open also reports states.
        assertEquals(List.of(direct + " CREATED SUCESS", direct + " OPENED SUCESS", broadcast + " CREATED SUCESS",
                broadcast + " OPENED SUCESS"), delivered().subList(0, 4));

        // streamers before 3.0.0 know only created and closed
        long old = media.openLiveStream(OLD_CID, 0, 0, 0);
        // OLD_CID's streamer reports CREATED without OPENED.
        assertEquals(List.of(old + " CREATED SUCESS"), delivered());
        // After logout both cameras are offline: OLD_CID's request closes with CLOSED and
        // NEW_CID's fails with FAILED, each carrying STREAMER_OFFLINE.
        Viewer.getViewer().logout();
        LiveStreamInfo offline = media.openLiveStreamWithError(OLD_CID, 0, 0, 0);
        LiveStreamInfo offlineNew = media.openLiveStreamWithError(NEW_CID, 0, 0, 0);
        assertEquals(RvsError.STREAMER_OFFLINE, offline.error);
        assertEquals(List.of(offline.liveStreamId + " CLOSED STREAMER_OFFLINE", offlineNew.liveStreamId + " FAILED STREAMER_OFFLINE"), delivered());
    }

    @Test
    public void localRecordingWritesTheFramesAndPlaysBack() throws Exception {
        final List<String> recordStates = new ArrayList<>();
        media.setLocalRecordStateCallback(state -> recordStates.add(state.name()));
        File file = record(NEW_CID, "clip.raw");
        assertEquals(List.of("STARTED", "STOPPED"), recordStates);
        byte[] recorded = Files.readAllBytes(file.toPath());
        // The file holds the raw frames back to back: 3 * 115200 = 345600 bytes.
        assertEquals(3 * FRAME, recorded.length);

        LiveStreamInfo playback = media.openLocalRecordFileStreamWithError(file.getPath());
        assertEquals(RvsError.SUCESS, playback.error);
        media.getStreamDesc(playback.liveStreamId);
        // Playback returns the recorded frames in order; frame i's first luma byte lies at offset
        // i * FRAME in the file.
        for (int i = 0; i < 3; i++) {
            assertEquals(240, frame(playback.liveStreamId));
            assertEquals(recorded[i * FRAME], y[0]);
        }
        // A fourth decode finds no frame, and the file stream ends with CLOSED SUCESS.
        assertEquals(0, frame(playback.liveStreamId));
        List<String> states = delivered();
        assertEquals(playback.liveStreamId + " CLOSED SUCESS", states.get(states.size() - 1));

        // Remote, time-based, cloud and cloud-by-time opens all decode frames, even with empty
        // names and zero times.
        for (long stream : new long[]{media.openRemoteRecordFileStream(NEW_CID, "clip.raw"),
                media.openTimeRecordFileStream(NEW_CID, 0, "", 0),
                media.openCloudRecordFileStream(NEW_CID, "", "", RvsRecordType.ALL, 0),
                media.openCloudRecordFileStreamByTimeWithError(NEW_CID, 0, "").liveStreamId}) {
            media.getStreamDesc(stream);
            assertEquals(240, frame(stream));
        }
        assertEquals(RvsError.NOT_FOUND, media.openRemoteRecordFileStreamWithError(NEW_CID, "missing.raw").error);
    }

    @Test
    public void snapshotsOfLiveVideoAndOfRecordedFile() {
        File file = record(NEW_CID, "snap.raw");
        final List<byte[]> jpegs = new ArrayList<>();
        media.requestJpeg(NEW_CID, 0, 0, RvsJpegType.MAIN_STREAM, (id, data) -> jpegs.add(data));
        media.requestJpegFile(NEW_CID, file.getPath(), (id, data) -> jpegs.add(data));
        Viewer.getViewer().logout();
        media.requestJpeg(NEW_CID, 0, 0, RvsJpegType.MAIN_STREAM, (id, data) -> jpegs.add(data));
        idle();
        assertEquals(3, jpegs.size());
        // 0xFF and 0xD8 are the first two bytes of every JPEG; the request made after logout is
        // answered with null data.
        assertEquals((byte) 0xFF, jpegs.get(0)[0]);
        assertEquals((byte) 0xD8, jpegs.get(1)[1]);
        assertNull(jpegs.get(2));
    }

    @Test
    public void talkbackChannelsOpenTakeDataAndClose() {
        final List<String> states = new ArrayList<>();
        media.setRevStreamStateCallback((channel, state) -> states.add(channel + " " + state));
        // Talkback refuses to start, returning 0, until an audio format is set; once PCM at 8000
        // Hz is set it returns a channel, and stopping sets the write channel back to 0.
        assertEquals(0, media.startRevAudioStream(NEW_CID));
        MediaDataDesc format = new MediaDataDesc();
        format.setAudioType(AudioType.PCM);
        format.setSampRate(8000);
        media.setRevAudioStreamProperty(format);
        assertNotEquals(0, media.startRevAudioStream(NEW_CID));
        assertNotEquals(0, media.getAudioWriteChannel());
        media.writeRevAudioStreamData(new short[160], 160);
        media.stopRevAudioStream(NEW_CID);
        assertEquals(0, media.getAudioWriteChannel());

        format.setVideoType(com.taltavik.rvs.viewer.constant.VideoType.H264);
        media.setRevVideoStreamProperty(format);
        media.startRevVideoStream(NEW_CID);
        assertNotEquals(0, media.getVideoWriteChannel());
        media.writeRevVideoStreamData(new byte[FRAME]);
        media.stopRevVideoStream(NEW_CID);
        idle();
        // Audio and video talkback each report OPENED then CLOSED for the camera, and these states
        // only arrive after idling.
        assertEquals(List.of(NEW_CID + " OPENED", NEW_CID + " CLOSED", NEW_CID + " OPENED", NEW_CID + " CLOSED"), states);
    }

    @Test
    public void recordFilesTimelineAndCalendar() {
        record(NEW_CID, "a.raw");
        record(OLD_CID, "b.raw");
        // The list entry adds the first file's name only when count is above zero.
        media.setRecordFilesCallback((handle, total, count, files) -> events.add("list " + total + " " + count + (count > 0 ? " " + files[0].fileName : "")),
                (handle, success) -> events.add("deleted " + success));
        media.requestStreamerRecordFiles(NEW_CID, 0, 0, 0, "", "", RvsRecordType.ALL, 1);
        media.requestStreamerRecordFiles(OLD_CID, 0, 0, 0, "", "", RvsRecordType.ALL, 1);
        media.requestStreamerRecordFilesByAlarmType(NEW_CID, 0, 0, 0, "", "", RvsRecordType.ALL,
                com.taltavik.rvs.viewer.constant.RvsAlarmType.MOTION);
        media.removeRecordFileByName(OLD_CID, "b.raw", RvsRecordType.ALL);
        media.removeRecordFilesByTime(NEW_CID, 0, "", "", RvsRecordType.ALL);
        media.removeRecordFilesByTime(NEW_CID, 0, "", "", RvsRecordType.ALL);
        media.requestStreamerRecordFiles(NEW_CID, 0, 0, 0, "", "", RvsRecordType.ALL, 1);
        // The expected lines are, in order: NEW_CID's list, OLD_CID's list, an empty list for
        // motion alarms, the removal of b.raw, a first time-range removal that succeeds, a second
        // that finds nothing, and a final empty list for NEW_CID.
        assertEquals(List.of("list 1 1 a.raw", "list 0 1 b.raw", "list 0 0", "deleted true", "deleted true", "deleted false", "list 0 0"), delivered());

        record(NEW_CID, "c.raw");
        media.setTimelineRecordFilesCallback((handle, ok, files, mask, alarm) -> events.add("timeline " + files[0].fileName + " " + alarm));
        media.setTimelineCalendarCallback((handle, ok, days, month) -> events.add("days " + String.join(",", days)));
        final String[] icon = new String[1];
        media.setTimelineIconPathCallback((handle, local) -> events.add("icon " + local));
        media.getTimelineRecord(NEW_CID, 0, "", "");
        // substring(0, 7) keeps only the year and month of today's date as the calendar's month.
        media.getTimelineCalendar(NEW_CID, 0, today().substring(0, 7), "");
        // The icon's local path is written into icon[0]; the callback flag true marks it as local.
        media.getTimelineIconPath(NEW_CID, 0, "c.raw", icon);
        assertEquals(List.of("timeline c.raw false", "days " + today(), "icon true"), delivered());
        assertTrue(new File(icon[0]).length() > 0);
    }

    @Test
    public void cloudListsIconsDeletesCacheTimelinesAndFaces() {
        record(NEW_CID, "cloud.raw");
        media.requestJpeg(NEW_CID, 0, 0, RvsJpegType.MAIN_STREAM, (id, data) -> { });
        delivered();
        // event lists need no file-list callback
        media.setCloudTimeLineEventListCallback((handle, cid, files, status, error) -> events.add("events " + files.length));
        media.getCloudTimelineEvent(NEW_CID, RvsRecordType.ALL, 0, 0, 0, today(), 1);
        assertEquals(List.of("events 2"), delivered());
        media.setCloudFileListCallback(new CloudFileListCallback() {
            public void onCloudFileList(long handle, long cid, com.taltavik.rvs.viewer.bean.CloudFileInfoList[] lists,
                                        com.taltavik.rvs.viewer.constant.CloudFileStatus status, RvsError error) {
                // lists[0] is read without a length check, so an empty result would throw inside
                // the callback.
                events.add("days " + lists.length + " files " + lists[0].files.length);
            }

            public void onCloudFileListByDate(long handle, long cid, CloudFileInfo[] files,
                                              com.taltavik.rvs.viewer.constant.CloudFileStatus status, RvsError error) {
                events.add("by date " + files.length + " " + status + (files.length > 0 ? " type " + files[0].type : ""));
            }
        });
        // The icon counts as valid when its first byte is 0xFF, the start of a JPEG.
        media.setCloudFileIconCallback((handle, cid, path, data, status, error) -> events.add("icon " + path + " " + (data[0] == (byte) 0xFF)));
        media.requestCloudRecordFiles(NEW_CID, 0, 0, RvsRecordType.ALL, 1);
        media.requestCloudRecordFilesByDate(NEW_CID, 0, 0, 0, today(), RvsRecordType.PICTURE, 1);
        media.requestCloudFileIcon(NEW_CID, "", 64, 48, "cloud.raw", 0);
        media.requestCustomCloudFiles(NEW_CID, 0, 0, CustomCloudFileType.VIDEO, 1);
        media.requestCustomCloudFilesByDate(NEW_CID, 0, 0, 0, today(), CustomCloudFileType.PICTURE, 1);
        assertEquals(List.of("days 1 files 2", "by date 1 SUCCESS type 3", "icon cloud.raw true", "days 1 files 1",
                "by date 1 SUCCESS type 3"), delivered());
        // The last-file query returns its result directly; its first entry's icon is requested
        // next and arrives through the icon callback set above.
        CloudFileInfo[] last = media.requestCloudGetLastFileInfoList(NEW_CID, 0, 0, 0, "", RvsRecordType.ALL, true, 1);
        assertEquals(2, last.length);
        media.requestCloudEventIcon(NEW_CID, last[0]);

        media.setCloudTimeLineRecordListCallback((handle, count, files, error) -> events.add("records " + count));
        CloudTimeLineTimeListListener times = (handle, count, list, error) -> events.add("times " + count);
        media.setCloudTimeLineTimeListCallback(times);
        media.getCloudTimelineRecord(NEW_CID, 1, today());
        media.getCloudMediaTimeAxis(NEW_CID, 0, today(), 0);
        // These results are taken before the time-list callback is removed; if the removed
        // callback still fired, "times" would lead the next batch and the subList check below
        // would fail.
        List<String> timelines = delivered();
        media.removeCloudTimeLineTimeListCallback(times);
        media.getCloudMediaTimeAxis(NEW_CID, 0, today(), 0);

        media.setCloudSearchFaceIdCallback((handle, files, count, status, error) -> events.add("face ids " + count));
        media.setCloudSearchFaceCallback((handle, files, count, status, error) -> events.add("faces " + count));
        media.setCloudFaceIconCallBack((handle, path, data, status, error) -> events.add("face icon " + data.length));
        media.getSearchFaceIdList(NEW_CID, 0, 0, 0, 0, today(), 1);
        media.getSearchFaceDetectList(NEW_CID, 0, 0, 0, 0, today(), 1, "");
        media.getNoFaceList(NEW_CID, 0, 0, 0, 0, today(), 1);
        media.getFaceIcon(NEW_CID, 0, "", last[0].fileName, today());
        List<String> results = delivered();
        assertEquals(List.of("icon " + last[0].fileName + " true", "records 1", "times 2"), timelines);
        assertEquals(List.of("face ids 1", "faces 1", "faces 1"), results.subList(0, 3));
        assertTrue(results.get(3).startsWith("face icon "));
        // Deleting a face succeeds once and returns -1 for the same name afterwards.
        assertEquals(0, media.deleteFace(NEW_CID, 0, last[0].fileName));
        assertEquals(-1, media.deleteFace(NEW_CID, 0, last[0].fileName));

        media.setCloudCacheCallback(new CloudCacheCallback() {
            public void onDelCloudCache(long handle, com.taltavik.rvs.viewer.constant.CloudBaseStatus status, RvsError error) {
                events.add("cache cleared " + status);
            }

            public void onCloudCacheSize(long handle, long size) {
                events.add("cache " + (size > 0));
            }
        });
        media.setCloudFileDeleteCallback((handle, status, error) -> events.add("delete " + status));
        // The cache is non-empty, then cleared, then empty. Deleting a file succeeds once and then
        // fails, and deleting by day fails because nothing is left, so the date list comes back
        // EMPTY.
        media.getCloudRecordCacheSize();
        media.delCloudRecordCache();
        media.getCloudRecordCacheSize();
        CloudDeleteFile delete = new CloudDeleteFile();
        delete.fileName = "cloud.raw";
        media.delCloudFile(NEW_CID, new CloudDeleteFile[]{delete});
        media.delCloudFile(NEW_CID, new CloudDeleteFile[]{delete});
        media.delCloudFilesByDay(NEW_CID, 1, today());
        media.requestCloudRecordFilesByDate(NEW_CID, 0, 0, 0, today(), RvsRecordType.ALL, 1);
        assertEquals(List.of("cache true", "cache cleared SUCCESS", "cache false", "delete SUCCESS", "delete FAIL", "delete FAIL",
                "by date 0 EMPTY"), delivered());
    }

    @Test
    public void downloadsWithProgressAndLocalCache() throws Exception {
        File recording = record(NEW_CID, "down.raw");
        File dir = RuntimeEnvironment.getApplication().getCacheDir();
        assertTrue(media.setCustomCloudFileDownloadPath(dir.getPath()));
        long handle = media.downloadCustomCloudFile(NEW_CID, "down.raw", "copy.raw", CustomCloudFileType.VIDEO,
                (h, path, size, progress, state, error) -> events.add("file " + progress + "/" + size + " " + state));
        long missing = media.downloadCustomCloudFile(NEW_CID, "none.raw", "none.raw", CustomCloudFileType.VIDEO,
                (h, path, size, progress, state, error) -> events.add("file " + state + " " + error));
        File mp4 = new File(dir, "out.mp4");
        long toMp4 = media.downloadCloudVideoToMP4(NEW_CID, RvsRecordType.ALL, "", "", 1, mp4.getPath(),
                (h, path, total, current, downloaded, state, error) -> events.add("mp4 " + state));
        File mp4FromRecord = new File(dir, "record.mp4");
        media.downloadRecordVideoToMP4(NEW_CID, "down.raw", mp4FromRecord.getPath(),
                (h, path, total, current, downloaded, state, error) -> events.add("record mp4 " + state));
        // A record download for a missing file returns handle 0 and never uses its null callback.
        assertEquals(0, media.downloadRecordVideoToMP4(NEW_CID, "none.raw", mp4FromRecord.getPath(), null));
        // Progress is first reported at half the file, 172800 of 345600 bytes, then at the full
        // size. The missing file fails with NOT_FOUND, and each MP4 download reports DOWNLOADING
        // then FINISHED.
        assertEquals(List.of("file " + FRAME * 3 / 2 + "/" + FRAME * 3 + " DOWNLOADING", "file " + FRAME * 3 + "/" + FRAME * 3 + " FINISHED",
                "file FAILED NOT_FOUND", "mp4 DOWNLOADING", "mp4 FINISHED", "record mp4 DOWNLOADING", "record mp4 FINISHED"), delivered());
        byte[] original = Files.readAllBytes(recording.toPath());
        // Both the copy and the MP4 output are byte for byte the raw recording.
        assertArrayEquals(original, Files.readAllBytes(new File(dir, "copy.raw").toPath()));
        assertArrayEquals(original, Files.readAllBytes(mp4.toPath()));
        // Cancelling a finished download still returns true, while a failed one returns false.
        assertTrue(media.cancelDownloadCustomCloudFile(handle));
        assertFalse(media.cancelDownloadCustomCloudFile(missing));
        assertTrue(media.cancelDownloadVideoToMP4(toMp4));

        // The local record cache is exactly the recording's 345600 bytes; deleting it removes one
        // item along with the file itself.
        assertEquals(3 * FRAME, media.getLocalCache(NEW_CID, LocalStoreType.RECORD));
        assertEquals(1, media.delLocalCache(NEW_CID, "", "", LocalStoreType.RECORD));
        assertEquals(0, media.getLocalCache(NEW_CID, LocalStoreType.RECORD));
        assertFalse(recording.exists());
    }

    @Test
    public void messagesReachOnlyTheirPidsCallbacksOnTheMainLooper() throws Exception {
        final List<String> seen = new ArrayList<>();
        com.taltavik.cbp.CbpSysCb one = msg -> {
            seen.add("one " + msg.getMsgID() + " " + (Looper.myLooper() == Looper.getMainLooper()));
            return 0;
        };
        // The expression always yields 0; add is called only for its side effect.
        com.taltavik.cbp.CbpSysCb two = msg -> seen.add("two " + msg.getMsgID()) ? 0 : 0;
        com.taltavik.cbp.CbpSys.registerCallBack(901, one);
        com.taltavik.cbp.CbpSys.registerCallBack(902, two);
        // A message posted from another thread is not handled until the main looper runs, so
        // nothing is seen before idle().
        Thread engine = new Thread(() -> com.taltavik.cbp.CbpSys.postMessage(new com.taltavik.cbp.CbpMessage(901, 7)));
        engine.start();
        engine.join();
        assertTrue(seen.isEmpty());
        idle();
        // After unregistering, message 8 for pid 901 is dropped, while 902's callback still gets
        // message 9, and only on the main looper.
        com.taltavik.cbp.CbpSys.unregisterCallBack(901, one);
        com.taltavik.cbp.CbpSys.postMessage(new com.taltavik.cbp.CbpMessage(901, 8));
        com.taltavik.cbp.CbpSys.postMessage(new com.taltavik.cbp.CbpMessage(902, 9));
        idle();
        assertEquals(List.of("one 7 true", "two 9"), seen);
        // The state numbered 0 maps to CREATED.
        assertEquals(MediaStreamState.CREATED, MediaStreamState.valueOfInt(0));
    }
}
