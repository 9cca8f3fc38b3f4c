/*
 * Exposes the native side of a Unity game as a retained, view-less fragment that Unity calls into.
 * It sets up the viewer SDK, runtime permissions and install rights, stores the stream account in
 * the shared GlobalData, and hosts a video fragment in a container layered over the Unity view.
 * GetInstance must run first, since it creates and attaches the one instance; initViewSDK then
 * builds the viewer helper and asks for permissions. SetVideoParam and OpenVideo share the static
 * change flag, so a changed account makes the existing video fragment log in again. Other methods
 * install APK files, save pictures from URLs into the gallery, and relay Wi-Fi scan results.
 */
package com.lorvorio.dogclient;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.lorvorio.dogclient.utils.FileUtils;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyPluginClass extends Fragment {
    private static final int GET_RECODE_AUDIO = 1;
    private static String[] PERMISSION_AUDIO = {"android.permission.RECORD_AUDIO"};
    private static final int PERMISSIONS_REQUEST_CODE = 1;
    private static final String TAG = "MyPlugin.";
    /**
     * The single instance handed to Unity; GetInstance creates it, and the retained fragment keeps
     * it valid across activity recreation.
     */
    private static MyPluginClass Instance;
    /**
     * Static so it outlives fragment objects; SetVideoParam sets it when any account value
     * changes, and OpenVideo clears it once the video fragment has been created or told to log in
     * again.
     */
    private static boolean cIdHasChange = false;
    /**
     * Recorded only on the first GetInstance call; later calls with another name keep the first.
     */
    private String gameObjectName;

    /**
     * Adds the fragment without a view under the tag TAG and puts it on the back stack. commit()
     * is asynchronous, so the fragment is attached only after the main thread runs the
     * transaction.
     */
    public static MyPluginClass GetInstance(String inGameObjectName) {
        Log.d(TAG, "GetInstance Call");
        if (Instance == null) {
            Instance = new MyPluginClass();
            Instance.gameObjectName = inGameObjectName;
            FragmentManager fm = UnityPlayer.currentActivity.getFragmentManager();
            fm.beginTransaction().add(Instance, TAG).addToBackStack(null).commit();
        }
        return Instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retained so the same object, and the static Instance pointing to it, survive activity
        // recreation such as rotation instead of being rebuilt.
        setRetainInstance(true);
    }

    public void initViewSDK() {
        // Builds the viewer helper singleton with the application context, so it does not hold the
        // activity; later getInstance calls return this one object whatever context they pass.
        MyViewerHelper.getInstance(getActivity().getApplicationContext());
        askPermission();
    }

    private void askPermission() {
        int checkAudio;
        int checkRead;
        int checkWrite;
        int checkCamera;
        // Before Android M permissions are granted at install time, so nothing is requested and
        // only the install check runs.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Apps targeting M or later use the runtime check; older targets go through
            // PermissionChecker, which also reports a permission revoked through app ops as not
            // granted.
            if (getActivity().getApplicationInfo().targetSdkVersion >= Build.VERSION_CODES.M) {
                checkAudio = getContext().checkSelfPermission("android.permission.RECORD_AUDIO");
                checkRead = getContext().checkSelfPermission("android.permission.READ_EXTERNAL_STORAGE");
                checkWrite = getContext().checkSelfPermission("android.permission.WRITE_EXTERNAL_STORAGE");
                checkCamera = getContext().checkSelfPermission("android.permission.CAMERA");
            } else {
                checkAudio = PermissionChecker.checkSelfPermission(getContext(), "android.permission.RECORD_AUDIO");
                checkRead = PermissionChecker.checkSelfPermission(getContext(), "android.permission.READ_EXTERNAL_STORAGE");
                checkWrite = PermissionChecker.checkSelfPermission(getContext(), "android.permission.WRITE_EXTERNAL_STORAGE");
                checkCamera = PermissionChecker.checkSelfPermission(getContext(), "android.permission.CAMERA");
            }
            Log.d(TAG, "PERMISSION" + checkAudio);
            // The missing permissions are requested together, in one request under code 1, as
            // only one request can be pending at a time.
            List<String> missing = new ArrayList<>();
            if (checkAudio != PackageManager.PERMISSION_GRANTED) {
                missing.add("android.permission.RECORD_AUDIO");
            }
            if (checkRead != PackageManager.PERMISSION_GRANTED) {
                missing.add("android.permission.READ_EXTERNAL_STORAGE");
            }
            if (checkWrite != PackageManager.PERMISSION_GRANTED) {
                missing.add("android.permission.WRITE_EXTERNAL_STORAGE");
            }
            if (checkCamera != PackageManager.PERMISSION_GRANTED) {
                missing.add("android.permission.CAMERA");
            }
            if (!missing.isEmpty()) {
                requestPermissions(missing.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
            }
        }
        // Runs straight after the request is issued, not after its result arrives.
        checkInstall();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "permission result" + requestCode + permissions + grantResults);
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE:
                if (grantResults.length > 0) {
                    List<String> deniedPermissions = new ArrayList<>();
                    for (int i = 0; i < grantResults.length; i++) {
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            deniedPermissions.add(permissions[i]);
                        }
                    }
                    deniedPermissions.isEmpty();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Unity calls this with the account before OpenVideo. A change logs the current viewer session
     * out and sets the static flag; the new values are stored either way, so a repeat call with
     * identical values only stores them again.
     */
    public void SetVideoParam(String cId, String username, String password) {
        Log.d("MyPlugin.videoParam", String.format("unity send: cid=%s, username=%s", cId, username));
        GlobalData mGlobalData = GlobalData.getInstances();
        // hasChange is false only when all three values match.
        boolean hasChange = !(mGlobalData.mCid.equals(cId) && mGlobalData.username.equals(username) && mGlobalData.password.equals(password));
        if (hasChange) {
            cIdHasChange = true;
            // Logged before the fields are overwritten, so it shows the previous cid and username.
            Log.d("MyPlugin.videoParam", String.format("cid has been change: cid=%s, username=%s", mGlobalData.mCid, mGlobalData.username));
            MyViewerHelper.getInstance(getActivity().getApplicationContext()).logout();
        }
        mGlobalData.mCid = cId;
        mGlobalData.username = username;
        mGlobalData.password = password;
    }

    /**
     * Stores the entry type in GlobalData, tells Unity's InternalMsgManager object that the video
     * opened, then builds the UI on the main thread. The Unity message goes out before the posted
     * work runs, so it does not confirm the fragment was shown.
     */
    public void OpenVideo(int type) {
        GlobalData.getInstances().enterType = type;
        UnityPlayer.UnitySendMessage("InternalMsgManager", "GetInternalMsg", "OpenVideoSucc");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Built on every run but attached only when no view with the fragContainer id
                // exists yet.
                FrameLayout frameLayout = new FrameLayout(UnityPlayer.currentActivity);
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                frameLayout.setId(R.id.fragContainer);
                // The container is added once; later calls reuse it.
                if (UnityPlayer.currentActivity.findViewById(R.id.fragContainer) == null) {
                    UnityPlayer.currentActivity.addContentView(frameLayout, lp);
                }
                // Looked up by the same tag the add below uses, so repeat calls find the first
                // video fragment instead of stacking new ones.
                TestFragment testFragment = (TestFragment) MyPluginClass.this.getFragmentManager().findFragmentByTag("TestFragment");
                FragmentTransaction beginTransaction = MyPluginClass.this.getFragmentManager().beginTransaction();
                // A new fragment clears a pending change flag, since there is no old session to
                // re-login. With the flag set, an existing fragment is re-logged in and shown.
                // Otherwise it is only shown.
                if (testFragment == null) {
                    beginTransaction.add(R.id.fragContainer, new TestFragment(), "TestFragment");
                    beginTransaction.commit();
                    MyPluginClass.cIdHasChange = false;
                } else {
                    if (MyPluginClass.cIdHasChange) {
                        MyPluginClass.cIdHasChange = false;
                        testFragment.reLogin();
                    }
                    beginTransaction.show(testFragment).commit();
                }
            }
        });
        // Logged on the calling thread, which may be before the posted UI work has run.
        Log.d("TAG", "fragment count" + getFragmentManager().getBackStackEntryCount());
    }

    public void OpenPet() {
        EventManager.raiseEvent("OpenPet");
    }

    public void ClosePet() {
        EventManager.raiseEvent("ClosePet");
    }

    /**
     * Static, so Unity can read the angle kept in GlobalData without an instance.
     */
    public static String GetAngle() {
        return GlobalData.getInstances().angle;
    }

    public String GetDeviceID() {
        return FileUtils.getDeviceId(UnityPlayer.currentActivity);
    }

    /**
     * Returns false when the file does not exist and true once the installer intent is started;
     * true does not mean the install finished.
     */
    public boolean installAPK(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            Intent intent = new Intent("android.intent.action.VIEW");
            // From Android N a file URI passed to another app throws FileUriExposedException, so a
            // content URI from the FileProvider registered under the package name plus
            // .fileprovider is used, with read access granted. Because setFlags replaces all
            // flags, this branch sets only the read grant and the other only
            // FLAG_ACTIVITY_NEW_TASK.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(UnityPlayer.currentActivity, UnityPlayer.currentActivity.getPackageName() + ".fileprovider", file);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            UnityPlayer.currentActivity.startActivity(intent);
            return true;
        }
        return false;
    }

    public void saveWatchDogPicture(String picUrl) {
        // Pictures go to a fungo folder in the public DCIM directory; mkdir creates only that last
        // folder, and if it cannot be made the method returns without downloading.
        File file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        String dir = file.getAbsolutePath() + File.separator + "fungo";
        File dirFile = new File(dir);
        if (!dirFile.exists() && !dirFile.mkdir()) {
            Log.d(TAG, "savePicture mkdir error, dir=" + dir);
            return;
        }
        // The name is the text after the last slash; a URL with no slash uses the whole string.
        String[] pieces = picUrl.split("/");
        String filename = convertFilename(pieces[pieces.length - 1]);
        String fullPath = dir + File.separator + filename;
        File fullNameFile = new File(fullPath);
        // An existing file of that name means the picture was saved before, so nothing is
        // downloaded again.
        if (fullNameFile.exists()) {
            return;
        }
        // Any failure while downloading, writing or broadcasting is logged and swallowed. The
        // input stream is closed in every case.
        try (InputStream inputStream = getInputStreamFromURL(picUrl)) {
            saveFile(inputStream, fullPath);
            Uri contentUri = Uri.fromFile(new File(fullPath));
            Context context = getActivity().getApplicationContext();
            // The scan broadcast makes the media store index the new file so it shows up in the
            // gallery.
            context.sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", contentUri));
        } catch (Exception e) {
            e.printStackTrace();
            Log.d(TAG, String.format("savePicture mkdir error, picUrl=%s, error=%s", picUrl, e.getMessage()));
        }
    }

    // "<millis>_rest" becomes "fungo_<yyyyMMdd_HHmmss_SSS>_rest"; other names are kept
    private String convertFilename(String filename) {
        // Only the text before the first underscore must parse as a long; for photo_1.jpg the
        // prefix photo fails to parse and the name is kept. The underscore stays, as
        // substring(pos) starts at it.
        int pos = filename.indexOf("_");
        if (pos < 0) {
            return filename;
        }
        try {
            long dateInt = Long.parseLong(filename.substring(0, pos));
            // Formats in the device's default time zone, so the same URL can yield different names
            // on devices set to different zones.
            SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss_SSS");
            return String.format("fungo_%s%s", format.format(new Date(dateInt)), filename.substring(pos));
        } catch (NumberFormatException e) {
            e.printStackTrace();
            return filename;
        }
    }

    /**
     * Opens a GET connection and returns its body stream, or null if the URL is malformed or the
     * request fails. A null stream makes saveFile fail on its first read, and the caller's catch
     * handles that after the partial file is deleted.
     */
    private InputStream getInputStreamFromURL(String uriStr) {
        InputStream in = null;
        try {
            URL imageUri = new URL(uriStr);
            HttpURLConnection conn = (HttpURLConnection) imageUri.openConnection();
            in = conn.getInputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return in;
    }

    /**
     * Copies in 1 KB chunks until end of stream. Only the file stream is closed here; the input
     * stream stays with the caller. A file left incomplete by a failure is deleted, so a later
     * call downloads it again.
     */
    private void saveFile(InputStream in, String fullname) throws IOException {
        FileOutputStream fos = new FileOutputStream(fullname);
        boolean saved = false;
        try {
            while (true) {
                byte[] buffer = new byte[1024];
                int read = in.read(buffer);
                if (read == -1) {
                    saved = true;
                    return;
                }
                fos.write(buffer, 0, read);
            }
        } finally {
            fos.close();
            if (!saved) {
                new File(fullname).delete();
            }
        }
    }

    /**
     * Opens the per-app screen for allowing installs from this app, keyed by the package URI;
     * request code 2 keeps it apart from the permission request code 1.
     */
    private void toInstallPermissionSettingActivity() {
        Uri packageURI = Uri.parse("package:" + UnityPlayer.currentActivity.getPackageName());
        Intent intent = new Intent("android.settings.MANAGE_UNKNOWN_APP_SOURCES", packageURI);
        startActivityForResult(intent, 2);
    }

    public void startWifiScan() {
        Log.d(TAG, "startWifiScan");
        WifiHelper.getInstance(UnityPlayer.currentActivity).start();
    }

    public void stopWifiScan() {
        Log.d(TAG, "stopWifiScan");
        WifiHelper.getInstance(UnityPlayer.currentActivity).stop();
    }

    /**
     * Unlike getWifiStr, hands back the list from WifiHelper itself rather than a joined string.
     */
    public List<String> getWifiList() {
        List<String> ssidList = WifiHelper.getInstance(UnityPlayer.currentActivity).getSsidList();
        Log.d(TAG, "ssidList=" + ssidList);
        return ssidList;
    }

    /**
     * Appends #### after each SSID, the last included: [a, b] gives a####b####, and an empty list
     * gives an empty string.
     */
    public String getWifiStr() {
        String ssidStr;
        List<String> ssidList = WifiHelper.getInstance(UnityPlayer.currentActivity).getSsidList();
        StringBuilder sb = new StringBuilder();
        for (String ssid : ssidList) {
            sb.append(ssid);
            sb.append("####");
        }
        ssidStr = sb.toString();
        Log.d(TAG, "getWifiStr=" + ssidStr);
        return ssidStr;
    }

    /**
     * Only Android O and later have the per-app unknown-sources right; when it is missing, a
     * dialog that back or an outside touch cannot dismiss offers to open its settings screen.
     * Declining dismisses it and shows a toast.
     */
    private void checkInstall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            PackageManager packageManager = UnityPlayer.currentActivity.getPackageManager();
            if (!packageManager.canRequestPackageInstalls()) {
                AlertDialog.Builder builder = new AlertDialog.Builder(UnityPlayer.currentActivity);
                builder.setTitle("请开启未知来源权限").setMessage("应用需要打开安装未知来源应用权限，请去设置中开启权限").setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        Toast.makeText(UnityPlayer.currentActivity, "您拒绝了权限，应用无法正常使用！", Toast.LENGTH_SHORT).show();
                    }
                }).setPositiveButton("去设置", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        MyPluginClass.this.toInstallPermissionSettingActivity();
                    }
                }).create().show();
            }
        }
    }
}
