/*
 * Hosts the Unity player inside activity_main and exposes methods that exchange video settings and
 * commands between Unity and the Android side. onCreate prepares MyViewerHelper, places the Unity
 * view in fl_game, and registers the Event listener with EventManager. SetVideoParam stores a cid
 * and credentials in GlobalData. OpenVideo notifies Unity and adds one TestFragment. initViewSDK
 * asks for any missing audio, storage and camera permissions in a single request.
 */
package com.lorvorio.dogclient;

import android.Manifest;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.PermissionChecker;
import android.util.Log;
import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends UnityPlayerActivity {
    private final static String TAG = "MainActivity";
    /**
     * Code that askPermission sends and onRequestPermissionsResult matches.
     */
    private static final int PERMISSIONS_REQUEST_CODE = 1;
    private static final int GET_RECODE_AUDIO = 1;
    private static String[] PERMISSION_AUDIO = {
            Manifest.permission.RECORD_AUDIO,
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // The application context is passed, not this Activity.
        MyViewerHelper.getInstance(getApplicationContext());
        FrameLayout gameContainer = findViewById(R.id.fl_game);
        // mUnityPlayer is inherited from UnityPlayerActivity; its view is placed inside fl_game of
        // the layout set above.
        gameContainer.addView(mUnityPlayer.getView());
        // event is a field initializer, so it is already non-null when it is registered here.
        EventManager.setEventListener(event);
    }

    public void initViewSDK(){
        MyViewerHelper.getInstance(getApplicationContext());
        askPermission();

    }


    private void askPermission() {

        int permissionRecord;
        int permissionReadStorage;
        int permissionWriteStorage;
        int permissionCamera;
        // Runtime permissions exist only from API 23 (M); on older releases they are granted at
        // install time, so nothing is checked or requested.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M){
            // 判断目标api
            if (getApplicationInfo().targetSdkVersion>=Build.VERSION_CODES.M){
                permissionRecord = checkSelfPermission(Manifest.permission.RECORD_AUDIO);
                permissionReadStorage = checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE);
                permissionWriteStorage = checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissionCamera = checkSelfPermission(Manifest.permission.CAMERA);
            }else{
                // Android Support Library 中提供了部分兼容方法：
                permissionRecord = PermissionChecker.checkSelfPermission(this,Manifest.permission.RECORD_AUDIO);
                permissionReadStorage = PermissionChecker.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE);
                permissionWriteStorage = PermissionChecker.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE);
                permissionCamera = PermissionChecker.checkSelfPermission(this,Manifest.permission.CAMERA);
            }

            // 在Activity中获取权限：
            Log.d(TAG,"PERMISSION" + permissionRecord);
            // 一次只能有一个权限请求，缺少的权限一起申请
            List<String> missing = new ArrayList<>();
            if (permissionRecord != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.RECORD_AUDIO);
            }
            if (permissionReadStorage != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }
            if (permissionWriteStorage != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }
            if (permissionCamera != PackageManager.PERMISSION_GRANTED) {
                missing.add(Manifest.permission.CAMERA);
            }
            // All missing names go in one request, and when none are missing no dialog appears.
            // For example, if RECORD_AUDIO and CAMERA are denied, the request holds those two, in
            // that order.
            if (!missing.isEmpty()) {
                requestPermissions(missing.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
            }

        }
    }


        @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String[] permissions,
            int[] grantResults)
    {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            Log.d(TAG,"permission result"+requestCode+permissions+grantResults);
        // Only PERMISSIONS_REQUEST_CODE is handled; any other code skips the switch.
        switch (requestCode) {
            case PERMISSIONS_REQUEST_CODE:
                // An interrupted request delivers empty arrays, so the loop runs only on a real
                // result.
                if (grantResults.length > 0) {//grantResults数组与权限列表相对应
                    List<String> requestlist = new ArrayList<>();
                    for (int i = 0; i < grantResults.length; i++) {
                        // grantResults[i] belongs to permissions[i], so requestlist gathers the
                        // names still denied, for example CAMERA alone if only that was refused.
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                            //拿到未授予的权限名称
                            requestlist.add(permissions[i]);
                        }
                    }
                    //判断被拒绝的权限列表是否为空。
                    if (!requestlist.isEmpty()) {
                        //存在未授予的权限
                    }
                }
                break;
        }
    }

    /**
     * Receives the strings passed to EventManager.raiseEvent and only logs them.
     */
    private Event event = new Event(){
        @Override
        public void onSomethingHappened(String angle)
        {
            Log.d(TAG,"recerve angle"+angle);
        }
    };

    public int add(int num1,int num2){
        // UnitySendMessage calls changeColor on the GameObject named "Text" with an empty message;
        // the sum is then returned, so add(2, 3) gives 5.
        UnityPlayer.UnitySendMessage("Text","changeColor","");
        return (num1 + num2);
    }

    /**
     * Overwrites the shared GlobalData values until the next call; the log line leaves the
     * password out.
     */
    public void SetVideoParam(String cid,String username,String password){
        Log.d(TAG,"unity sendcid"+cid+"username"+username);
        GlobalData.getInstances().mCid = cid;
        GlobalData.getInstances().username = username;
        GlobalData.getInstances().password = password;
    }

    public void OpenVideo(){
        // Unity receives "OpenVideoSucc" before the fragment check, so the message is sent even
        // when a TestFragment already exists.
        UnityPlayer.UnitySendMessage("InternalMsgManager","GetInternalMsg","OpenVideoSucc");
        // The lookup uses the same tag as the add below, so repeated calls do not stack copies.
        TestFragment mTestFragment = (TestFragment) getFragmentManager().findFragmentByTag("TestFragment");
        if (mTestFragment ==null){
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            mTestFragment = new TestFragment();
            fragmentTransaction.add(R.id.fragView,mTestFragment,"TestFragment");
            // The back-stack entry lets the Back key remove the fragment.
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();

        }
        // commit only schedules the transaction, so this count may not yet include the entry just
        // added.
        Log.d("TAG","fragment count"+getFragmentManager().getBackStackEntryCount());

    }

    /**
     * Static, so it can be called without an instance; returns the angle string currently held in
     * GlobalData.
     */
    public static String GetAngle(){
        return GlobalData.getInstances().angle;
    }
}
