/*
 * Shows one camera's live stream on a GL surface. openLiveVideo opens a stream through Media and
 * starts a thread that polls it every 40 ms: first for the stream description, then for decoded
 * video and, while sound is on, for audio. streamId is the state these paths share. The thread
 * runs only while streamId still equals the id it was started with, so both stopLiveVideo and a
 * CLOSED or FAILED state end the thread by zeroing it. Talkback runs a second thread that reads
 * the microphone while talking is true. Local recording needs an open stream whose description has
 * already arrived.
 */
package com.taltavik.rvs.viewer.ui;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.taltavik.rvs.viewer.Media;
import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.bean.MediaDataDesc;
import com.taltavik.rvs.viewer.callback.MediaStreamStateCallback;
import com.taltavik.rvs.viewer.constant.AudioType;
import com.taltavik.rvs.viewer.constant.MediaStreamState;
import com.taltavik.rvs.viewer.constant.RvsError;

/**
 * A view of one camera's live video. Bound to a cid, it opens the live stream through Media,
 * reads decoded frames on its own thread and hands them to the renderer of the subclass; it
 * plays the sound, sends talkback audio and records locally on request.
 */
public abstract class AbstractMediaView extends GLSurfaceView implements MediaStreamStateCallback {
    /**
     * 8000 Hz is the talkback capture rate, and also the playback rate when the stream description
     * gives no sample rate.
     */
    private static final int TALK_SAMPLE_RATE = 8000;
    /**
     * Pause between polls of the frame thread and between failed microphone reads; 40 ms is 25
     * polls a second.
     */
    private static final long FRAME_INTERVAL_MS = 40;

    public enum LinkCameraError {
        OPEN_FAILED,
        STREAM_CLOSED
    }

    public interface LinkCameraStatusListener {
        void startToLink();

        void linkSucces();

        void linkFailed(LinkCameraError linkCameraError);
    }

    public interface RenderPostionCallBack {
        /**
         * The area of the view the video is drawn in.
         */
        void setRenderPos(int x, int y, int width, int height);

        void onTapup();
    }

    /**
     * Obtained from Viewer.getViewer() when the view is built; every stream, rev audio and record
     * call goes through it.
     */
    private final Media media = Viewer.getViewer().getMedia();
    private final GestureDetector gestureDetector;
    private long cid;
    private int cameraIndex;
    private boolean autoOpen = true;
    /**
     * Id of the open live stream, or 0 when none is open. It is volatile because the frame thread
     * compares it with its own id on every loop.
     */
    private volatile long streamId;
    /**
     * Null until the frame thread reads a description with a positive width. Its arrival sizes the
     * frame buffers and allows recording.
     */
    private volatile MediaDataDesc desc;
    /**
     * Makes linkSucces fire once per open, even when both CREATED and OPENED arrive.
     */
    private boolean linked;
    private LinkCameraStatusListener linkCameraStatusListener;
    protected RenderPostionCallBack renderPostionCallBack;
    /**
     * Non-null exactly while sound is on. The frame thread reads it once per loop, so soundOff can
     * clear it from another thread.
     */
    private volatile AudioTrack audioTrack;
    /**
     * Loop condition of the talk thread; stopSendRevAudio clears it.
     */
    private volatile boolean talking;
    /**
     * The stream the recording started on, kept so stopRecordVideo stops that stream even after
     * streamId has changed.
     */
    private long recordStreamId;
    private boolean recording;

    public AbstractMediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // GestureDetector only goes on to report the single tap when onDown returns true.
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (renderPostionCallBack != null) {
                    renderPostionCallBack.onTapup();
                }
                return true;
            }
        });
    }

    /**
     * Hands a decoded I420 frame to the renderer.
     */
    protected abstract void onFrame(byte[] y, byte[] u, byte[] v, int width, int height);

    /**
     * Binding another camera ends the old camera's stream. With auto-open on (the default), a
     * bound view opens its live video at once.
     */
    public void bindCid(long cid, int cameraIndex) {
        // Binding the same cid again keeps its stream; openLiveVideo then returns early because
        // streamId is non-zero.
        if (cid != this.cid) {
            stopLiveVideo();
        }
        this.cid = cid;
        this.cameraIndex = cameraIndex;
        if (autoOpen) {
            openLiveVideo();
        }
    }

    public void autoOpenLiveVideo(boolean autoOpen) {
        this.autoOpen = autoOpen;
    }

    public void openLiveVideo() {
        // Returns when no camera is bound (cid 0) or a stream is already open, so repeated calls
        // never open a second stream.
        if (cid == 0 || streamId != 0) {
            return;
        }
        if (linkCameraStatusListener != null) {
            linkCameraStatusListener.startToLink();
        }
        linked = false;
        // Removed before it is added, so reopening does not register this view a second time.
        media.removeMediaStreamStateCallback(this);
        media.addMediaStreamStateCallback(this);
        final long id = media.openLiveStream(cid, 0, cameraIndex, 0);
        // The id is stored before the thread starts, so the thread's loop test streamId == id
        // holds from its first pass.
        streamId = id;
        // Each open starts a new reader thread tied to its own id; an older thread sees the id
        // change and exits.
        new Thread("MediaViewFrames") {
            @Override
            public void run() {
                readFrames(id);
            }
        }.start();
    }

    /**
     * Closes the live stream; resumeLiveVideo opens it again.
     */
    public void stopLiveVideo() {
        // The volatile is read once, so the id that gets closed is the one that was cleared.
        long id = streamId;
        if (id == 0) {
            return;
        }
        // Zeroing streamId first stops the frame thread at its next check. Clearing desc makes the
        // next open read the description again and size new buffers.
        streamId = 0;
        desc = null;
        media.closeStream(id);
    }

    public void resumeLiveVideo() {
        openLiveVideo();
    }

    private void readFrames(long id) {
        byte[] y = null, u = null, v = null;
        int[] wh = new int[2];
        short[] pcm = new short[1024];
        // Exits as soon as the stream is stopped or replaced, or when the thread is interrupted.
        while (streamId == id) {
            MediaDataDesc current = desc;
            if (current == null) {
                current = media.getStreamDesc(id);
                // A description without a positive width is ignored and requested again after the
                // next pause. For example, 640x480 gives a 307200-byte y plane and 76800 bytes
                // each for u and v, the I420 quarter planes.
                if (current != null && current.getVideoWidth() > 0) {
                    int size = current.getVideoWidth() * current.getVideoHeight();
                    y = new byte[size];
                    u = new byte[size / 4];
                    v = new byte[size / 4];
                    // desc is set only after the buffers exist, so the else branch never decodes
                    // into null arrays.
                    desc = current;
                }
            } else {
                // Returns the frame height and puts the width in wh[0]; a result of 0 or less
                // means there is no new frame on this pass.
                int height = media.getVideoDecodedData(id, y, u, v, wh);
                if (height > 0) {
                    onFrame(y, u, v, wh[0], height);
                    requestRender();
                }
                // A local copy, because soundOff may null the field between the check and the
                // write.
                AudioTrack track = audioTrack;
                if (track != null) {
                    int samples = media.getAudioDecodedData(id, pcm);
                    if (samples > 0) {
                        track.write(pcm, 0, samples);
                    }
                }
            }
            if (!pause()) {
                return;
            }
        }
    }

    /** Waits one frame interval; false when the thread is interrupted. */
    private static boolean pause() {
        try {
            Thread.sleep(FRAME_INTERVAL_MS);
            return true;
        } catch (InterruptedException e) {
            return false;
        }
    }

    @Override
    public void onMediaStreamState(long streamId, MediaStreamState state, RvsError error) {
        // States for an older or a different stream are ignored.
        if (streamId != this.streamId || state == null) {
            return;
        }
        if (state == MediaStreamState.CREATED || state == MediaStreamState.OPENED) {
            if (!linked) {
                linked = true;
                if (linkCameraStatusListener != null) {
                    linkCameraStatusListener.linkSucces();
                }
            }
        } else if (state == MediaStreamState.CLOSED || state == MediaStreamState.FAILED) {
            // Zeroing the field ends the frame thread and lets openLiveVideo run again; the
            // parameter, equal to the old field value, is what gets closed.
            this.streamId = 0;
            desc = null;
            media.closeStream(streamId);
            if (linkCameraStatusListener != null) {
                // FAILED is reported as OPEN_FAILED, and CLOSED as STREAM_CLOSED.
                linkCameraStatusListener.linkFailed(state == MediaStreamState.FAILED ? LinkCameraError.OPEN_FAILED : LinkCameraError.STREAM_CLOSED);
            }
        }
    }

    public void soundOn() {
        // Already on: the existing track keeps playing.
        if (audioTrack != null) {
            return;
        }
        MediaDataDesc current = desc;
        // For example, a description with 16000 gives 16000, while no description yet gives 8000.
        // The track keeps its rate until sound is turned off and on again.
        int rate = current != null && current.getSampRate() > 0 ? current.getSampRate() : TALK_SAMPLE_RATE;
        // The buffer is never smaller than 4096 bytes, whatever the platform minimum is.
        int bufferSize = Math.max(AudioTrack.getMinBufferSize(rate, AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT), 4096);
        AudioTrack track = new AudioTrack(AudioManager.STREAM_MUSIC, rate, AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
        track.play();
        // The track is published only after play, so the frame thread never writes to a track that
        // has not started.
        audioTrack = track;
    }

    public void soundOff() {
        AudioTrack track = audioTrack;
        // Cleared before stopping, so the frame thread sees null on its next read.
        audioTrack = null;
        if (track != null) {
            track.stop();
            track.release();
        }
    }

    public boolean isSoundOn() {
        return audioTrack != null;
    }

    /**
     * Talkback: the microphone's audio goes to the camera through Media's rev audio stream.
     */
    public void startSendRevAudio() {
        // Returns when no camera is bound or talkback is already running.
        if (cid == 0 || talking) {
            return;
        }
        // Announces the talk format, 16-bit mono PCM at 8000 Hz, which is the same format the
        // recorder below captures.
        MediaDataDesc format = new MediaDataDesc();
        format.setAudioType(AudioType.PCM);
        format.setSampRate(TALK_SAMPLE_RATE);
        format.setChannel(1);
        format.setDepth(16);
        media.setRevAudioStreamProperty(format);
        media.startRevAudioStream(cid);
        // Set before the thread starts, so its loop runs.
        talking = true;
        // The minimum buffer is in bytes and at least 1024; the short buffer holds half as many
        // samples, since each sample is two bytes.
        final int bufferSize = Math.max(AudioRecord.getMinBufferSize(TALK_SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 1024);
        new Thread("MediaViewTalk") {
            @Override
            public void run() {
                AudioRecord recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, TALK_SAMPLE_RATE,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
                short[] buffer = new short[bufferSize / 2];
                recorder.startRecording();
                while (talking) {
                    int read = recorder.read(buffer, 0, buffer.length);
                    // A read of zero, or an error code, waits one interval before retrying; an
                    // interrupt during that wait ends the loop.
                    if (read > 0) {
                        media.writeRevAudioStreamData(buffer, read);
                    } else if (!pause()) {
                        break;
                    }
                }
                // Runs once the loop ends, whether talking was cleared or the thread was
                // interrupted.
                recorder.stop();
                recorder.release();
            }
        }.start();
    }

    public void stopSendRevAudio() {
        if (!talking) {
            return;
        }
        // Clearing the flag ends the talk thread, which then stops and releases the recorder.
        talking = false;
        media.stopRevAudioStream(cid);
    }

    /**
     * Records the open live video to recordFilePath, once its format is known.
     */
    public void startRecordVideo(String recordFilePath) {
        // Needs an open stream with a known description, and no recording already running.
        if (streamId == 0 || desc == null || recording) {
            return;
        }
        recordStreamId = streamId;
        // recording holds Media's result, so a failed start leaves it false and stopRecordVideo
        // then does nothing.
        recording = media.startLocalRecord(recordStreamId, recordFilePath);
    }

    public void stopRecordVideo() {
        if (recording) {
            recording = false;
            media.stopLocalRecord(recordStreamId);
        }
    }

    public boolean isRecordingVideo() {
        return recording;
    }

    public void setOnLinkCameraStatusListener(LinkCameraStatusListener linkCameraStatusListener) {
        this.linkCameraStatusListener = linkCameraStatusListener;
    }

    public void setRenderPostionCallBack(RenderPostionCallBack renderPostionCallBack) {
        this.renderPostionCallBack = renderPostionCallBack;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The gesture detector sees every touch first; the super handler runs only when the
        // detector returns false.
        return gestureDetector.onTouchEvent(event) || super.onTouchEvent(event);
    }
}
