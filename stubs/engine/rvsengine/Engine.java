// Stand-in for the SDK's native engine (P2P to cameras, the vendor's cloud, codecs, muxer), which
// can't be had here: its state, shared by the Robolectric shadows of the SDK's native methods.
// Cameras come from cameras.properties; video is a synthetic I420 pattern that moves with the
// frame count, audio a tone; recordings are plain raw I420 frames; answers are CbpSys messages.
package rvsengine;

import android.os.Handler;
import android.os.Looper;

import com.taltavik.cbp.CbpMessage;
import com.taltavik.cbp.CbpSys;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

import javax.imageio.ImageIO;

final class Engine {
    static final int WIDTH = 320;
    static final int HEIGHT = 240;
    static final int FRAME_SIZE = WIDTH * HEIGHT * 3 / 2;
    static final int SAMPLE_RATE = 8000;
    static final int FPS = 25;
    /** Values of the SDK's enums, as the Java side reads them. */
    static final int OK = 0, FAIL = 1, PASSWORD_ERROR = 3, ACCOUNT_NOT_EXIST = 4, ACCOUNT_EXISTS = 5,
            VERIFY_CODE_ERROR = 6, NOT_LOGIN = 7, LICENSE_INVALID = 8, CID_BINDED_BY_OTHER = 9, NOT_FOUND = 10,
            STREAMER_OFFLINE = 11;
    static final int STREAM_CREATED = 0, STREAM_OPENED = 1, STREAM_CLOSED = 3, STREAM_FAILED = 4;

    static final class Camera {
        final long cid;
        final String user, password, sdkVersion;
        String owner;
        String name;
        final List<MediaFile> files = new ArrayList<MediaFile>();

        Camera(long cid, String user, String password, String sdkVersion) {
            this.cid = cid;
            this.user = user;
            this.password = password;
            this.sdkVersion = sdkVersion;
        }

        boolean isNew() {
            return sdkVersion.compareTo("3.0.0") >= 0;
        }
    }

    /** A recording (raw frames at path) or a snapshot (jpeg) of a camera. */
    static final class MediaFile {
        String name, path;
        byte[] jpeg;
        long time, size;

        boolean isPicture() {
            return jpeg != null;
        }

        String timeString() {
            return format(time);
        }

        String endString() {
            return format(time + (isPicture() ? 0 : size / FRAME_SIZE * 1000 / FPS));
        }

        byte[] bytes() throws IOException {
            return isPicture() ? jpeg : Files.readAllBytes(new File(path).toPath());
        }
    }

    static final class Stream {
        final long id, cid;
        final int pid;
        long frame;
        boolean paused;
        byte[] playback;
        FileOutputStream record;
        String recordPath;

        Stream(long id, long cid, int pid) {
            this.id = id;
            this.cid = cid;
            this.pid = pid;
        }
    }

    static final class Account {
        String name, password, email, phone, sessionId, mid;
        long points;
        final Set<Integer> tasksDone = new HashSet<Integer>();
        final List<Long> cids = new ArrayList<Long>();
    }

    static final Map<Long, Camera> cameras = new HashMap<Long, Camera>();
    static final Set<Long> sessions = new HashSet<Long>();
    static final Map<Long, Stream> streams = new HashMap<Long, Stream>();
    static final Map<Long, Object> addresses = new HashMap<Long, Object>();
    static final Map<String, Account> accounts = new HashMap<String, Account>();
    static final Map<String, String> verifyCodes = new HashMap<String, String>();
    static Account current;
    static long nextHandle = 1000;
    static long cacheSize;

    static {
        Properties settings = new Properties();
        try (InputStream in = Engine.class.getResourceAsStream("/cameras.properties")) {
            settings.load(in);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        for (String cid : settings.stringPropertyNames()) {
            String[] parts = settings.getProperty(cid).split(",");
            cameras.put(Long.parseLong(cid), new Camera(Long.parseLong(cid), parts[0], parts[1], parts[2]));
        }
    }

    private Engine() {
    }

    static synchronized long handle() {
        return ++nextHandle;
    }

    /** Keeps a result where the Java side reads it from by address. */
    static synchronized long address(Object value) {
        long address = handle();
        addresses.put(address, value);
        return address;
    }

    static synchronized Object at(long address) {
        return addresses.get(address);
    }

    /** Posts a message; fields are key, value pairs (Integer for UI, Long for XXLSIZE and handles). */
    static void post(int pid, int msgId, Object... fields) {
        CbpMessage msg = new CbpMessage(pid, msgId);
        for (int i = 0; i < fields.length; i += 2) {
            msg.put((Integer) fields[i], fields[i + 1]);
        }
        CbpSys.postMessage(msg);
    }

    static void onMainLooper(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static String format(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time));
    }

    static synchronized boolean hasSession(long cid) {
        return sessions.contains(cid);
    }

    static boolean isNew(long cid) {
        Camera camera = cameras.get(cid);
        return camera == null || camera.isNew();
    }

    /** The camera's files of a record type (0 all, 1 normal, 2 alarm, 3 picture) between two times. */
    static synchronized List<MediaFile> files(long cid, int recordType, String start, String end) {
        List<MediaFile> result = new ArrayList<MediaFile>();
        Camera camera = cameras.get(cid);
        if (camera == null) {
            return result;
        }
        for (MediaFile file : camera.files) {
            boolean typeMatches = recordType == 0 || (recordType == 1 && !file.isPicture()) || (recordType == 3 && file.isPicture());
            boolean after = start == null || start.isEmpty() || file.timeString().compareTo(start) >= 0;
            boolean before = end == null || end.isEmpty() || file.timeString().compareTo(end) <= 0;
            if (typeMatches && after && before) {
                result.add(file);
            }
        }
        return result;
    }

    /** Files of one day ("yyyy-MM-dd", or a prefix of it). */
    static List<MediaFile> filesOfDay(long cid, int recordType, String day) {
        List<MediaFile> result = new ArrayList<MediaFile>();
        for (MediaFile file : files(cid, recordType, null, null)) {
            if (day == null || file.timeString().startsWith(day)) {
                result.add(file);
            }
        }
        return result;
    }

    static synchronized MediaFile file(long cid, String name) {
        for (MediaFile file : files(cid, 0, null, null)) {
            if (file.name.equals(name) || name.equals(file.path)) {
                return file;
            }
        }
        return null;
    }

    static synchronized void addFile(long cid, MediaFile file) {
        Camera camera = cameras.get(cid);
        if (camera != null) {
            camera.files.add(file);
        }
    }

    static synchronized boolean removeFile(long cid, MediaFile file) {
        Camera camera = cameras.get(cid);
        return camera != null && camera.files.remove(file);
    }

    /** The synthetic frame: diagonal bands of luma that move with the frame count. */
    static byte[] pattern(long frame) {
        byte[] data = new byte[FRAME_SIZE];
        for (int row = 0; row < HEIGHT; row++) {
            for (int col = 0; col < WIDTH; col++) {
                data[row * WIDTH + col] = (byte) ((row + col + frame * 4) & 0xff);
            }
        }
        int quarter = WIDTH * HEIGHT / 4;
        for (int i = 0; i < quarter; i++) {
            data[WIDTH * HEIGHT + i] = (byte) ((128 + frame) & 0xff);
            data[WIDTH * HEIGHT + quarter + i] = (byte) ((128 - frame) & 0xff);
        }
        return data;
    }

    /** A 440 Hz tone, continuing from sample number first. */
    static short tone(long sample) {
        return (short) (Math.sin(2 * Math.PI * 440 * sample / SAMPLE_RATE) * 8000);
    }

    static byte[] jpeg(byte[] i420) {
        BufferedImage image = new BufferedImage(WIDTH, HEIGHT, BufferedImage.TYPE_INT_RGB);
        for (int row = 0; row < HEIGHT; row++) {
            for (int col = 0; col < WIDTH; col++) {
                int y = i420[row * WIDTH + col] & 0xff;
                int chroma = (row / 2) * (WIDTH / 2) + col / 2;
                int u = (i420[WIDTH * HEIGHT + chroma] & 0xff) - 128;
                int v = (i420[WIDTH * HEIGHT * 5 / 4 + chroma] & 0xff) - 128;
                int r = clamp(y + 1.402 * v), g = clamp(y - 0.344 * u - 0.714 * v), b = clamp(y + 1.772 * u);
                image.setRGB(col, row, (r << 16) | (g << 8) | b);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static int clamp(double value) {
        return (int) Math.max(0, Math.min(255, value));
    }

    /** The first frame of a file of raw frames, or null. */
    static byte[] firstFrame(String path) {
        try {
            byte[] data = Files.readAllBytes(new File(path).toPath());
            return data.length >= FRAME_SIZE ? java.util.Arrays.copyOf(data, FRAME_SIZE) : null;
        } catch (IOException e) {
            return null;
        }
    }

    static byte[] icon(MediaFile file) {
        if (file.isPicture()) {
            return file.jpeg;
        }
        byte[] frame = firstFrame(file.path);
        return frame == null ? null : jpeg(frame);
    }
}
