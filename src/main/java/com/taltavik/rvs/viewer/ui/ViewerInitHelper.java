package com.taltavik.rvs.viewer.ui;

import android.content.Context;

import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.constant.AuthState;
import com.taltavik.rvs.viewer.constant.RemoteStreamerState;
import com.taltavik.rvs.viewer.constant.RvsError;
import com.taltavik.rvs.viewer.constant.StreamerConfigState;
import com.taltavik.rvs.viewer.constant.StreamerInfoType;

/**
 * The app's side of the SDK: creating one brings the SDK up; it gives the licence and receives
 * the SDK's auth and streamer callbacks.
 */
public abstract class ViewerInitHelper {
    protected Context context;

    public ViewerInitHelper(Context context) {
        this.context = context;
        Viewer.getViewer().init(this);
    }

    public abstract String getCompanyID();

    public abstract String getCompanyKey();

    public abstract String getAppID();

    public abstract String getLicense();

    public abstract boolean useTaltavikUserSystem();

    public abstract void onAuthResult(AuthState authState, RvsError rvsError);

    public abstract void onUpdateCID(long cid);

    public abstract void onRemoteStreamerStateChange(long streamerCid, RemoteStreamerState state, RvsError rvsError);

    public abstract void onStreamerInfoUpdate(long streamerCid, StreamerInfoType streamerInfoType);

    public abstract void onStreamerConfigState(long streamerCid, StreamerConfigState configState);

    /**
     * Licence login; the answer comes back as onAuthResult.
     */
    public void login() {
        Viewer.getViewer().login(getCompanyID(), getCompanyKey(), getAppID(), getLicense(), useTaltavikUserSystem());
    }

    /**
     * Logs out and drops the streamer sessions.
     */
    public void logout() {
        Viewer.getViewer().logout();
    }
}
