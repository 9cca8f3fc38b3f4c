/*
 * Shows a list of streamer IDs (cids), tracks from broadcasts which of them are online, and opens
 * WatchActivity for one that is online. onCreate registers two receivers, restores the single
 * last-added cid from the "cidadd" preferences and calls connectStreamer for it. The options menu
 * adds more cids through a dialog; each one is connected, listed, and saved over the previous one.
 * streamerStateRecver fills streamerOnlineMap, which is read both by a tap on a row and by
 * sessionStateRecver before WatchActivity is started. onDestroy unregisters both receivers and
 * logs out through MyViewerHelper.
 */
package com.lorvorio.dogclient;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import com.taltavik.rvs.viewer.Viewer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CopyOfDeviceListBackActivity extends Activity {

    private ListView listView;
    private ArrayAdapter<String> adapter;

    private Viewer mViewer;
    /**
     * Forwarded as the "hardecode" extra each time WatchActivity is started from this class.
     */
    private boolean hardecode;

    /**
     * Holds the latest online state per cid from streamerStateRecver; a cid that was never
     * reported has no entry, and both readers treat that null as offline.
     */
    private Map<Long, Boolean> streamerOnlineMap;

    /**
     * Holds one device only: the "addcid", "adduser" and "addpass" keys are overwritten on each
     * add, so onCreate restores only the last-added cid.
     */
    private SharedPreferences cidAddPref;
    private AlertDialog addDlg;

    private BroadcastReceiver streamerStateRecver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                // -1 is used when the broadcast has no "streamerCid" extra, and it is stored under
                // that key like any other cid.
                long cid = intent.getLongExtra("streamerCid", -1);
                boolean isOnline = intent.getBooleanExtra("online", false);
                // A later broadcast for the same cid overwrites the earlier state, so the map
                // keeps only the most recent report per cid.
                streamerOnlineMap.put(cid, isOnline);
                if (isOnline) {
                    Toast.makeText(CopyOfDeviceListBackActivity.this, cid + " 已在线", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CopyOfDeviceListBackActivity.this, cid + " 已离线", Toast.LENGTH_SHORT).show();
                }
            }
        };
    };

    private BroadcastReceiver sessionStateRecver = new BroadcastReceiver() {
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                long cid = intent.getLongExtra("streamerCid", -1);
                boolean isConnected = intent.getBooleanExtra("session", false);
                if (isConnected) {
                    // The null check comes first because unboxing a missing entry would throw. A
                    // connected session opens the video screen only if its streamer was already
                    // reported online.
                    if (streamerOnlineMap.get(cid) != null && streamerOnlineMap.get(cid)) {
                        Intent i = new Intent(CopyOfDeviceListBackActivity.this, WatchActivity.class);
                        // Sent as a long, the same type that onItemClick parses from the adapter
                        // row.
                        i.putExtra("cid", cid);
                        i.putExtra("hardecode", hardecode);
                        startActivity(i);
                    }

                    // This toast appears for any connected session, whether or not WatchActivity
                    // was started above.
                    Toast.makeText(CopyOfDeviceListBackActivity.this, cid + " 已连通，可以观看实时视频  = "+cid, Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(CopyOfDeviceListBackActivity.this, cid + " 未连通", Toast.LENGTH_SHORT).show();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.device_list);

        cidAddPref = getSharedPreferences("cidadd", MODE_PRIVATE);


        mViewer = Viewer.getViewer();
        streamerOnlineMap = new HashMap<Long, Boolean>();

        // Both receivers are registered before any connectStreamer call below, so that state
        // broadcasts following those connects can be received.
        registerReceiver(streamerStateRecver, new IntentFilter("com.taltavik.ex.viewer.streamer.online"));
        registerReceiver(sessionStateRecver, new IntentFilter("com.taltavik.ex.viewer.streamer.session"));


        listView = findViewById(R.id.devlist);

        // 模拟视频联接device
        List<String> cidList = new ArrayList<String>();

        if (cidAddPref.contains("addcid")) {
            // "addcid" is written only after it parsed as a long in the add dialog, so
            // Long.valueOf below can parse it. The "0" fallbacks apply only if a key is absent.
            String cid = cidAddPref.getString("addcid", "0") ;
            cidList.add(cid);

            mViewer.connectStreamer(Long.valueOf(cid), cidAddPref.getString("adduser", "0"), cidAddPref.getString("addpass", "0"));

        }

        // The adapter wraps cidList, so the later adapter.add and adapter.remove calls change this
        // same list.
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cidList);

        listView.setAdapter(adapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View view, int pos, long itemID) {

                // Each row is either the restored cid or dialog input that already parsed as a
                // long, so this parse succeeds for rows added through this class.
                long mCid = Long.valueOf(CopyOfDeviceListBackActivity.this.adapter.getItem(pos));

                // Tapping a device that is offline or has never been reported shows a toast
                // instead of opening WatchActivity.
                if (streamerOnlineMap.get(mCid) != null && streamerOnlineMap.get(mCid)) {

                    Intent i = new Intent(CopyOfDeviceListBackActivity.this, WatchActivity.class);
                    i.putExtra("cid", mCid);
                    i.putExtra("hardecode", hardecode);
                    startActivity(i);
                } else {
                    Toast.makeText(CopyOfDeviceListBackActivity.this, "采集端未在线", Toast.LENGTH_SHORT).show();
                }

            }
        });

        listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int pos, long id) {

                final String selCid = CopyOfDeviceListBackActivity.this.adapter.getItem(pos);

                // Removal is by value and drops the first row equal to selCid, which is the
                // pressed row unless the same cid was added twice. Only the adapter's list
                // changes; the preferences keep their values.
                CopyOfDeviceListBackActivity.this.adapter.remove(selCid);
                CopyOfDeviceListBackActivity.this.adapter.notifyDataSetChanged();

                // Returning true consumes the long press, so the item-click listener does not also
                // fire for it.
                return true;
            }

        });


    }

    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Group 0, item id 0, order 0; onOptionsItemSelected matches id 0 to open the add dialog.
        menu.add(0, 0, 0, "添加采集端");
        return true;
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == 0) {
            // The parent is null because setView attaches this layout to the dialog.
            final View addView = LayoutInflater.from(this).inflate(R.layout.add_cid, null);
            addDlg = new AlertDialog.Builder(this).setView(addView)
                    .setPositiveButton("添加", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            String cid = ((EditText) addView.findViewById(R.id.dev_cid)).getText().toString();
                            String user = ((EditText) addView.findViewById(R.id.dev_user)).getText().toString();
                            String pass = ((EditText) addView.findViewById(R.id.dev_pass)).getText().toString();

                            long cidValue;
                            try {
                                // A cid that is empty, not a whole number, or outside long range
                                // (for example "12a") ends here with a toast, before anything is
                                // connected, listed or saved.
                                cidValue = Long.valueOf(cid);
                            } catch (NumberFormatException e) {
                                Toast.makeText(CopyOfDeviceListBackActivity.this, "采集端ID无效", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            // The connect happens first, then the list and save, all using the
                            // same text. So "0071" is listed and stored as typed, while
                            // connectStreamer receives 71.
                            mViewer.connectStreamer(cidValue, user, pass);
                            CopyOfDeviceListBackActivity.this.adapter.add(cid);
                            CopyOfDeviceListBackActivity.this.adapter.notifyDataSetChanged();

                            // commit writes synchronously and replaces the previous entry, so the
                            // next onCreate restores only this device.
                            CopyOfDeviceListBackActivity.this.cidAddPref.edit().putString("addcid", cid).putString("adduser", user).putString("addpass", pass).commit();

                            addDlg.dismiss();
                        }
                    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            addDlg.dismiss();
                        }
                    }).create();
            addDlg.show();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // These calls pair with the registrations in onCreate, so neither receiver stays
        // registered after the Activity is destroyed.
        unregisterReceiver(streamerStateRecver);
        unregisterReceiver(sessionStateRecver);

        MyViewerHelper.getInstance(this).logout();
    }

}
