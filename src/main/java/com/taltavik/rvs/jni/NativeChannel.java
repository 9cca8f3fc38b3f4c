package com.taltavik.rvs.jni;

/**
 * 通道相关的jni封装: sessions to streamers and the talkback push channels.
 */
public class NativeChannel {

    private static NativeChannel instance;

    private NativeChannel() {
    }

    public static NativeChannel getInstance() {
        if (instance == null) {
            instance = new NativeChannel();
        }
        return instance;
    }

    public native long init();

    public native long destroy();

    /**
     * The session's states come back as streamer state messages.
     */
    public native int connectStreamer(long cid, String user, String password);

    public native long pushVideoStart(long avscHandle, int cameraId, int streamId);

    public native int pushVideoStop(long avscHandle);

    public native long pushAudioStart(long avscHandle, int cameraId);

    public native long pushAudioStartEx(long avscHandle, int cameraId, int outputDeviceCtrl);

    public native int pushAudioStop(long avscHandle);
}
