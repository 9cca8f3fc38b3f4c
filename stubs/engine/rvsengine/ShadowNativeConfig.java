// Stand-in for the native side of NativeConfig: streamer information and the local cache.
package rvsengine;

import com.taltavik.rvs.jni.NativeConfig;
import com.taltavik.rvs.viewer.bean.StreamerInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;

@Implements(NativeConfig.class)
public class ShadowNativeConfig {

    @Implementation
    protected StreamerInfo getStreamerInfo(long cid) {
        Engine.Camera camera = Engine.cameras.get(cid);
        if (camera == null) {
            return null;
        }
        StreamerInfo info = new StreamerInfo();
        info.setSdkVersion(camera.sdkVersion);
        return info;
    }

    /** Bytes kept locally for the camera: recordings (type 0) or snapshots (type 1). */
    @Implementation
    protected long getLocalCache(long devId, int localStoreType) {
        long total = 0;
        for (Engine.MediaFile file : Engine.files(devId, localStoreType == 0 ? 1 : 3, null, null)) {
            total += file.size;
        }
        return total;
    }

    /** Deletes the local files of that type between the two times; returns how many. */
    @Implementation
    protected long delLocalCache(long devId, String startTime, String endTime, int localStoreType) {
        long count = 0;
        for (Engine.MediaFile file : Engine.files(devId, localStoreType == 0 ? 1 : 3, startTime, endTime)) {
            if (file.path != null) {
                new File(file.path).delete();
            }
            Engine.removeFile(devId, file);
            count++;
        }
        return count;
    }
}
