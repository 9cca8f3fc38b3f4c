/*
 * Keeps one instance per process. It asks WifiManager for scans and, through a receiver on the
 * application context, replaces its SSID list with the names from each finished scan. start
 * registers the receiver once and asks for a scan on every call; stop unregisters it. The receiver
 * writes the list and readers get a copy, both under the list's own lock.
 */
package com.lorvorio.dogclient;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Scans for Wi-Fi networks and keeps the SSIDs of the latest scan results.
 */
public class WifiHelper {
    private static final String TAG = "WifiHelper";
    private static WifiHelper instance;

    private final Context context;
    private final WifiManager wifiManager;
    /**
     * Distinct, non-empty SSIDs in scan-result order; read and written only while holding this
     * list's monitor.
     */
    private final List<String> ssidList = new ArrayList<>();
    private boolean started = false;

    private final BroadcastReceiver scanReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The new list is built outside the lock, so the shared list is swapped in one short
            // locked step; contains() drops an SSID already seen, as when several access points
            // broadcast the same network.
            List<String> ssids = new ArrayList<>();
            for (ScanResult result : wifiManager.getScanResults()) {
                if (result.SSID != null && !result.SSID.isEmpty() && !ssids.contains(result.SSID)) {
                    ssids.add(result.SSID);
                }
            }
            synchronized (ssidList) {
                ssidList.clear();
                ssidList.addAll(ssids);
            }
            Log.d(TAG, "scan results=" + ssids);
        }
    };

    private WifiHelper(Context context) {
        // Uses the application context, so the single instance does not keep the caller's activity
        // alive.
        this.context = context.getApplicationContext();
        this.wifiManager = (WifiManager) this.context.getSystemService(Context.WIFI_SERVICE);
    }

    public static synchronized WifiHelper getInstance(Context context) {
        if (instance == null) {
            instance = new WifiHelper(context);
        }
        return instance;
    }

    public void start() {
        if (!started) {
            context.registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
            started = true;
        }
        // A scan is requested even when the receiver was already registered; its results arrive
        // later through scanReceiver.
        wifiManager.startScan();
    }

    public void stop() {
        if (started) {
            context.unregisterReceiver(scanReceiver);
            started = false;
        }
    }

    public List<String> getSsidList() {
        synchronized (ssidList) {
            // A copy, so callers can iterate without holding the lock while the receiver replaces
            // the contents.
            return new ArrayList<>(ssidList);
        }
    }
}
