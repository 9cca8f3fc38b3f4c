/*
 * Exercises MyPluginClass in a freshly launched MainActivity: the permission and install-source
 * prompts, video parameters and re-login, pet events, the device id, APK install, picture download
 * and Wi-Fi scanning. Each test first gets the plug-in through GetInstance and idles the main
 * looper, so any work the plug-in posts has finished. Results are read from Robolectric shadows:
 * started intents, toasts, dialogs, broadcasts and the log tags the app writes to.
 */
package com.lorvorio.dogclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class MyPluginClassTest {

    /**
     * GetInstance returns the shared plug-in. Idling lets whatever it posts to the main thread
     * finish before the test goes on.
     */
    private MyPluginClass plugin(MainActivity activity) {
        MyPluginClass plugin = MyPluginClass.GetInstance("PluginHost");
        AppTestSupport.idle();
        return plugin;
    }

    @Test
    public void initViewSdkAttachesAsksPermissionsAndOffersUnknownSources() {
        MainActivity activity = AppTestSupport.launch();
        MyPluginClass plugin = plugin(activity);
        // After the first call, the same object comes back whatever name is passed.
        assertSame(plugin, MyPluginClass.GetInstance("Other"));
        assertSame(activity, plugin.getActivity());

        // No permission is granted, so all four go into one request. The dialog shown next offers
        // installs from unknown sources.
        plugin.initViewSDK();
        assertEquals(Arrays.asList(AppTestSupport.PERMISSIONS), AppTestSupport.requestedPermissions(activity));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Declining gives the refusal toast.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        AppTestSupport.idle();
        assertEquals("您拒绝了权限，应用无法正常使用！", ShadowToast.getTextOfLatestToast());

        // A second call shows the dialog again. Accepting opens the unknown-sources settings for
        // this package through startActivityForResult.
        plugin.initViewSDK();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        Intent settings = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("android.settings.MANAGE_UNKNOWN_APP_SOURCES", settings.getAction());
        assertEquals("package:com.lorvorio.dogclient", settings.getDataString());
    }

    @Test
    public void setVideoParamLogsOutOnChangeAndOpenVideoReLogsIn() {
        MainActivity activity = AppTestSupport.launch();
        // Type 3 is stored as enterType and hides the rocker and gyroscope views. With the
        // permissions granted, the fragment lands in fragContainer.
        TestFragment fragment = AppTestSupport.openVideo(activity, 3, true);
        assertEquals(3, GlobalData.getInstances().enterType);
        assertEquals(android.view.View.INVISIBLE, fragment.getView().findViewById(R.id.rockerXY_View).getVisibility());
        assertEquals(android.view.View.INVISIBLE, fragment.getView().findViewById(R.id.iv_gyroscope).getVisibility());
        assertEquals(R.id.fragContainer, ((android.view.View) fragment.getView().getParent()).getId());
        MyPluginClass plugin = MyPluginClass.GetInstance("PluginHost");

        // the same values: no change, so an existing fragment is only shown again
        activity.getFragmentManager().beginTransaction().hide(fragment).commit();
        AppTestSupport.idle();
        plugin.SetVideoParam("32617851", "admin", "PASSWORD_PLACEHOLDER");
        plugin.OpenVideo(0);
        AppTestSupport.idle();
        assertFalse(fragment.isHidden());
        assertFalse(AppTestSupport.logged("TestFragment.reLogin", "cid"));

        // A different cid is logged as a change, together with the previous cid, and replaces
        // mCid. The re-login waits for the next OpenVideo.
        plugin.SetVideoParam("71175949", "admin", "PASSWORD_PLACEHOLDER");
        assertTrue(AppTestSupport.logged("MyPlugin.videoParam", "cid has been change: cid=32617851"));
        assertEquals("71175949", GlobalData.getInstances().mCid);
        plugin.OpenVideo(0);
        AppTestSupport.idle();
        assertTrue(AppTestSupport.logged("TestFragment.reLogin", "cid=71175949"));
        // the licence is refused, so the re-login ends there
        assertTrue(AppTestSupport.logged("ViewerHelper.onAuthResult", "state=FAIL"));
    }

    @Test
    public void openAndClosePetReachTheListener() {
        MainActivity activity = AppTestSupport.launch();
        MyPluginClass plugin = plugin(activity);
        final StringBuilder events = new StringBuilder();
        // The listener receives the method names as event strings, in call order.
        EventManager.setEventListener(str -> events.append(str).append(';'));
        plugin.OpenPet();
        plugin.ClosePet();
        assertEquals("OpenPet;ClosePet;", events.toString());
    }

    @Test
    public void deviceIdStaysTheSame() {
        MainActivity activity = AppTestSupport.launch();
        MyPluginClass plugin = plugin(activity);
        // The id must be non-empty and the same on every call.
        String id = plugin.GetDeviceID();
        assertFalse(id.isEmpty());
        assertEquals(id, plugin.GetDeviceID());
    }

    @Test
    public void installApkStartsInstallerThroughFileProvider() throws Exception {
        MainActivity activity = AppTestSupport.launch();
        MyPluginClass plugin = plugin(activity);
        // An empty file in the app's external files directory is enough to get the install intent.
        File apk = new File(activity.getExternalFilesDir(null), "update.apk");
        new FileOutputStream(apk).close();

        // Returns true and starts ACTION_VIEW with the APK MIME type, through a content URI from
        // the package's fileprovider authority, with read permission as the only flag.
        assertTrue(plugin.installAPK(apk.getAbsolutePath()));
        Intent install = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content", install.getData().getScheme());
        assertEquals("com.lorvorio.dogclient.fileprovider", install.getData().getAuthority());
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, install.getFlags());

        // A path to a file that does not exist returns false.
        assertFalse(plugin.installAPK(new File(apk.getParent(), "missing.apk").getAbsolutePath()));
    }

    @Test
    public void savePictureDownloadsOnceUnderConvertedNameAndScansIt() throws Exception {
        MainActivity activity = AppTestSupport.launch();
        MyPluginClass plugin = plugin(activity);
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM).mkdirs();
        final AtomicInteger fetches = new AtomicInteger();
        final byte[] picture = {1, 2, 3, 4};
        // Port 0 lets the system choose a free port, which is read back through getAddress. The
        // handler counts the requests and serves four bytes.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            fetches.incrementAndGet();
            exchange.sendResponseHeaders(200, picture.length);
            exchange.getResponseBody().write(picture);
            exchange.close();
        });
        server.start();
        try {
            long millis = 1600000000123L;
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/pics/" + millis + "_dog.jpg";
            // Saved twice but fetched once, as the counter checks below.
            plugin.saveWatchDogPicture(url);
            plugin.saveWatchDogPicture(url);

            // The leading millisecond count of the name is replaced by "fungo_" plus the time
            // formatted as yyyyMMdd_HHmmss_SSS, and the rest of the name is kept. For example,
            // 1600000000123_dog.jpg ends in _123_dog.jpg. The expected name is built with the same
            // formatter because the result depends on the default time zone.
            String name = "fungo_" + new SimpleDateFormat("yyyyMMdd_HHmmss_SSS").format(new Date(millis)) + "_dog.jpg";
            File saved = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "fungo/" + name);
            assertTrue(Arrays.equals(picture, java.nio.file.Files.readAllBytes(saved.toPath())));
            assertEquals(1, fetches.get());
            // The latest broadcast asks the media scanner to index the saved file.
            List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
            Intent scan = broadcasts.get(broadcasts.size() - 1);
            assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
            assertEquals(saved.getAbsolutePath(), scan.getData().getPath());

            // a name without a numeric prefix is kept; a failed fetch is logged and leaves no file
            server.stop(0);
            plugin.saveWatchDogPicture(url.replace(millis + "_dog.jpg", "plain.jpg"));
            assertTrue(AppTestSupport.logged("MyPlugin.", "savePicture mkdir error, picUrl=" + url.replace(millis + "_dog.jpg", "plain.jpg")));
            assertFalse(new File(saved.getParentFile(), "plain.jpg").exists());
        } finally {
            // Stops the server again in case an assertion failed before the first stop, so the
            // port is always released.
            server.stop(0);
        }
    }

    @Test
    public void wifiScanGivesTheLatestSsids() {
        MainActivity activity = AppTestSupport.launch();
        MyPluginClass plugin = plugin(activity);
        WifiManager wifi = (WifiManager) activity.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        // Before any scan-results broadcast the string is empty.
        plugin.startWifiScan();
        assertEquals("", plugin.getWifiStr());

        // Results arrive with the scan-results broadcast. Entries with an empty SSID are dropped,
        // and the string puts "####" after each name.
        shadowOf(wifi).setScanResults(Arrays.asList(scanResult("home"), scanResult(""), scanResult("office")));
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        AppTestSupport.idle();
        assertEquals(Arrays.asList("home", "office"), plugin.getWifiList());
        assertEquals("home####office####", plugin.getWifiStr());

        // After stopping, later broadcasts leave the stored list and string as they were.
        plugin.stopWifiScan();
        shadowOf(wifi).setScanResults(Arrays.asList(scanResult("cafe")));
        activity.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        AppTestSupport.idle();
        assertEquals("home####office####", plugin.getWifiStr());
        assertNotNull(plugin.getWifiList());
    }

    /**
     * Only SSID is set; the test reads nothing else.
     */
    private static ScanResult scanResult(String ssid) {
        ScanResult result = new ScanResult();
        result.SSID = ssid;
        return result;
    }
}
