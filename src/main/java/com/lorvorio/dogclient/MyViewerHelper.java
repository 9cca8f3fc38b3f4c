/*
 * Bridges the viewer SDK's callbacks to the app. A lazily built singleton supplies account values
 * to the base helper, turns auth results into a login callback on one registered listener, and
 * turns remote streamer state changes into listener calls and two broadcasts. The stop flag, set
 * from outside, silences only the streamer state path.
 */
package com.lorvorio.dogclient;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.taltavik.rvs.viewer.constant.AuthState;
import com.taltavik.rvs.viewer.constant.RemoteStreamerState;
import com.taltavik.rvs.viewer.constant.RvsError;
import com.taltavik.rvs.viewer.constant.StreamerConfigState;
import com.taltavik.rvs.viewer.constant.StreamerInfoType;
import com.taltavik.rvs.viewer.ui.ViewerInitHelper;

public class MyViewerHelper extends ViewerInitHelper {
    private static String TAG = "ViewerHelper.";
    private static MyViewerHelper instance;
    private ViewerListener mViewerListener;
    /**
     * While true, streamer state changes are only logged, with no listener call or broadcast; auth
     * results are not affected.
     */
    private boolean stop = false;

    /**
     * The context is used only on the first call; later calls return the same object and ignore
     * their argument.
     */
    public static MyViewerHelper getInstance(Context context) {
        if (instance == null) {
            instance = new MyViewerHelper(context);
        }
        return instance;
    }

    private MyViewerHelper(Context context) {
        super(context);
    }

    @Override
    public String getLicense() {
        return "";
    }

    @Override
    public String getCompanyKey() {
        return "YOUR_COMPANY_KEY";
    }

    @Override
    public String getCompanyID() {
        return "YOUR_COMPANY_ID";
    }

    @Override
    public String getAppID() {
        return "YOUR_APP_ID";
    }

    @Override
    public void onAuthResult(AuthState authState, RvsError rvsError) {
        Log.d(TAG + "onAuthResult", String.format("state=%s, error=%s", authState, rvsError));
        if (AuthState.SUCCESS == authState) {
            if (this.mViewerListener != null) {
                this.mViewerListener.onLoginResult(true);
            }
        } else if (AuthState.FAIL == authState) {
            if (this.mViewerListener != null) {
                this.mViewerListener.onLoginResult(false);
            }
        }
    }

    @Override
    public void onRemoteStreamerStateChange(long streamerCid, RemoteStreamerState state, RvsError rvsError) {
        Log.d(TAG + "onStreamerPresenceState", String.format("streamerCID=%s, state=%s, stop=%s, currentCid=%s", streamerCid, state.toString(), this.stop, GlobalData.getInstances().mCid));
        if (this.stop) {
            return;
        }
        if (state == RemoteStreamerState.CANUSE) {
            // The listener is set only by the video screen; the device lists use the broadcasts.
            if (this.mViewerListener != null) {
                this.mViewerListener.onRemoteStreamState(streamerCid, true);
            }
            Intent intent = new Intent("com.taltavik.ex.viewer.streamer.session");
            intent.putExtra("streamerCid", streamerCid);
            intent.putExtra("session", true);
            this.context.sendBroadcast(intent);
        }
        Intent onlineIntent = new Intent("com.taltavik.ex.viewer.streamer.online");
        onlineIntent.putExtra("streamerCid", streamerCid);
        onlineIntent.putExtra("online", state == RemoteStreamerState.CONNECTED || state == RemoteStreamerState.CANUSE);
        this.context.sendBroadcast(onlineIntent);
    }

    @Override
    public void onStreamerInfoUpdate(long streamerCid, StreamerInfoType streamerInfoType) {
    }

    @Override
    public void onStreamerConfigState(long streamerCid, StreamerConfigState configState) {
        Log.d(TAG + "onStreamerConfigState", String.format("streamerCID=%s, state=%s", streamerCid, configState));
    }

    @Override
    public void onUpdateCID(long cid) {
        Log.d(TAG + "onUpdateCID", "cid:" + cid);
    }

    @Override
    public boolean useTaltavikUserSystem() {
        return false;
    }

    /**
     * Holds one listener; a new call replaces the previous one, and null stops the login and
     * stream callbacks.
     */
    public void setViewerListener(ViewerListener viewerListener) {
        this.mViewerListener = viewerListener;
    }

    public boolean isStop() {
        return this.stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    public interface ViewerListener {
        void onLoginResult(boolean success);

        void onRemoteStreamState(long streamerCid, boolean canUse);
    }
}
