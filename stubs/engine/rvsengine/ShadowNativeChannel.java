// Stand-in for the native side of NativeChannel: streamer sessions and talkback push channels.
package rvsengine;

import com.taltavik.rvs.jni.NativeChannel;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(NativeChannel.class)
public class ShadowNativeChannel {
    private static final int PID_CHANNEL = 12, PID_STREAMER = 2;
    private static final int OFFLINE = 0, CONNECTED = 2, CANUSE = 3, PWD_ERROR = 4;

    /** Each test starts with the cameras of the settings file alone: no sessions, streams, files or accounts. */
    public static void reset() {
        synchronized (Engine.class) {
            Engine.sessions.clear();
            Engine.streams.clear();
            Engine.accounts.clear();
            Engine.verifyCodes.clear();
            Engine.current = null;
            for (Engine.Camera camera : Engine.cameras.values()) {
                camera.owner = null;
                camera.name = null;
                camera.files.clear();
            }
        }
    }

    @Implementation
    protected long init() {
        return 0;
    }

    @Implementation
    protected long destroy() {
        return 0;
    }

    /** The right user and password get CONNECTED then CANUSE; a wrong one PWD_ERROR; an unknown cid OFFLINE. */
    @Implementation
    protected int connectStreamer(long cid, String user, String password) {
        Engine.Camera camera = Engine.cameras.get(cid);
        if (camera == null) {
            Engine.post(PID_STREAMER, 0, 2, cid, 0, OFFLINE, 25, Engine.STREAMER_OFFLINE);
            return -1;
        }
        if (!camera.user.equals(user) || !camera.password.equals(password)) {
            Engine.post(PID_STREAMER, 0, 2, cid, 0, PWD_ERROR, 25, Engine.PASSWORD_ERROR);
            return -1;
        }
        synchronized (Engine.class) {
            Engine.sessions.add(cid);
        }
        Engine.post(PID_STREAMER, 0, 2, cid, 0, CONNECTED, 25, Engine.OK);
        Engine.post(PID_STREAMER, 0, 2, cid, 0, CANUSE, 25, Engine.OK);
        Engine.post(PID_STREAMER, 1, 2, cid, 0, 0);
        return 0;
    }

    private long pushStart(long cid) {
        boolean session = Engine.hasSession(cid);
        Engine.post(PID_CHANNEL, 0, 1, cid, 0, session ? Engine.STREAM_OPENED : Engine.STREAM_FAILED);
        return session ? Engine.handle() : 0;
    }

    private int pushStop(long cid) {
        Engine.post(PID_CHANNEL, 0, 1, cid, 0, Engine.STREAM_CLOSED);
        return 0;
    }

    @Implementation
    protected long pushVideoStart(long avscHandle, int cameraId, int streamId) {
        return pushStart(avscHandle);
    }

    @Implementation
    protected int pushVideoStop(long avscHandle) {
        return pushStop(avscHandle);
    }

    @Implementation
    protected long pushAudioStart(long avscHandle, int cameraId) {
        return pushStart(avscHandle);
    }

    @Implementation
    protected long pushAudioStartEx(long avscHandle, int cameraId, int outputDeviceCtrl) {
        return pushStart(avscHandle);
    }

    @Implementation
    protected int pushAudioStop(long avscHandle) {
        return pushStop(avscHandle);
    }
}
