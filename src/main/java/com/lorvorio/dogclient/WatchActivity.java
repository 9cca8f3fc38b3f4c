package com.lorvorio.dogclient;

import android.app.Activity;
import android.os.Bundle;

import com.taltavik.rvs.viewer.ui.GLMediaView;

/**
 * Live video of the camera whose cid is in the intent: a String from DeviceListActivity, a long
 * from CopyOfDeviceListBackActivity.
 */
public class WatchActivity extends Activity {
    private GLMediaView mGLMediaView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_watch);
        mGLMediaView = (GLMediaView) findViewById(R.id.media_view);
        Object cid = getIntent().getExtras().get("cid");
        mGLMediaView.bindCid(cid instanceof String ? Long.parseLong((String) cid) : (Long) cid, 0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mGLMediaView.stopLiveVideo();
    }
}
