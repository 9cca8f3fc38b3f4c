/*
 * Connects the Viewer to one fixed streamer, given by the cid, user and pass fields, as soon as
 * the screen is created, then reacts to broadcasts about it. One receiver only reports online or
 * offline in a toast; the other opens WatchActivity when a session reports connected. onDestroy
 * unregisters both receivers and logs out through MyViewerHelper.
 */
package com.lorvorio.dogclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import com.taltavik.rvs.viewer.Viewer;

public class DeviceListActivity extends Activity {

    private Viewer mViewer; //观看者的对象
    private AlertDialog addDlg;

    /**
     * Kept as a string: onCreate parses it with Long.valueOf for connectStreamer, and the session
     * receiver passes the string itself to WatchActivity.
     */
    String cid = "71175949";
    String user = "admin";
    String pass = "PASSWORD_PLACEHOLDER";

    //返回 镜头在线还是离线的 广播
    private BroadcastReceiver streamerStateRecver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // -1 is used when the extra is missing; this value appears only in the toasts.
                long cid = intent.getLongExtra("streamerCid", -1);
                boolean isOnline = intent.getBooleanExtra("online", false);
                if (isOnline) {
                    Toast.makeText(DeviceListActivity.this, cid + " 已在线", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(DeviceListActivity.this, cid + " 已离线", Toast.LENGTH_SHORT).show();
                }
            }
        };
    };
    //会话对方在线还是离线的 广播
    private BroadcastReceiver sessionStateRecver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // 镜头端的id
                long cid = intent.getLongExtra("streamerCid", -1);
                // 会话是否连通
                boolean isConnected = intent.getBooleanExtra("session", false);

                if (isConnected) {
                    // Any connected session opens WatchActivity, with no online check, whichever
                    // cid the broadcast names.
                    Intent i = new Intent(DeviceListActivity.this, WatchActivity.class);
                    Bundle bundle = new Bundle();
                    // The local cid shadows the field, so the field is named through
                    // DeviceListActivity.this. It is sent as a String "cid" extra, unlike the long
                    // extra sent by CopyOfDeviceListBackActivity.
                    bundle.putString("cid", DeviceListActivity.this.cid);
                    i.putExtras(bundle);
                    startActivity(i);

                    Toast.makeText(DeviceListActivity.this, cid + " 已连通，可以观看实时视频  = " + DeviceListActivity.this.cid, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(DeviceListActivity.this, cid + " 未连通", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The steps that follow register both receivers before connectStreamer runs, so broadcasts
        // following the connect can reach them.
        setContentView(R.layout.device_list);

        //观看者 对象
        mViewer = Viewer.getViewer();
        //注册 镜头在线否的 广播
        registerReceiver(streamerStateRecver, new IntentFilter("com.taltavik.ex.viewer.streamer.online"));
        //注册 会话是否离线 广播
        registerReceiver(sessionStateRecver, new IntentFilter("com.taltavik.ex.viewer.streamer.session"));

        // 模拟视频联接device
        mViewer.connectStreamer(Long.valueOf(cid), user, pass);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //销毁注册广播
        unregisterReceiver(streamerStateRecver);
        // Both receivers are released here, matching onCreate, before the logout.
        unregisterReceiver(sessionStateRecver);

        //注销登录
        MyViewerHelper.getInstance(this).logout();

    }

}
