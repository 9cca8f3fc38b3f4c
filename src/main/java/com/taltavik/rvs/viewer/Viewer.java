/*
 * One Viewer per process. Its first creation builds Media and Account and registers it with CbpSys
 * for the three pids, so their messages arrive in onRecvMsg on the main looper. onRecvMsg
 * dispatches by pid. Auth and streamer messages go to the helper set by init and are dropped while
 * it is null. Account messages go to Account's pending add records or its accountCallback.
 * connectStreamer, login and logout pass straight to the native singletons and return their
 * results.
 */
package com.taltavik.rvs.viewer;

import com.taltavik.cbp.CbpMessage;
import com.taltavik.cbp.CbpSys;
import com.taltavik.cbp.CbpSysCb;
import com.taltavik.rvs.jni.NativeAuth;
import com.taltavik.rvs.jni.NativeChannel;
import com.taltavik.rvs.viewer.constant.AccountLoginState;
import com.taltavik.rvs.viewer.constant.AuthState;
import com.taltavik.rvs.viewer.constant.RemoteStreamerState;
import com.taltavik.rvs.viewer.constant.RvsError;
import com.taltavik.rvs.viewer.constant.StreamerConfigState;
import com.taltavik.rvs.viewer.constant.StreamerInfoType;
import com.taltavik.rvs.viewer.ui.ViewerInitHelper;

/**
 * 观看者: the SDK's entry. It creates Media and Account, connects streamers, logs in with the
 * licence, and routes the engine's auth, streamer and account messages to the helper, to
 * Account.accountCallback and to the AddCidCallback of each add request.
 */
public class Viewer implements CbpSysCb {
    /** Source pids of the engine's auth, streamer and account messages. */
    public static final int PID_AUTH = 1;
    public static final int PID_STREAMER = 2;
    public static final int PID_ACCOUNT = 3;

    private static Viewer viewer;

    private final Media media;
    private final Account account;
    /**
     * Null until init is first called, so auth and streamer messages that come before then are
     * ignored; each later init replaces it.
     */
    private ViewerInitHelper helper;

    private Viewer() {
        media = new Media();
        account = new Account(NativeAuth.getInstance());
        // Runs once, as the constructor is reached only from getViewer's first call; CbpSys would
        // also skip a duplicate registration.
        CbpSys.registerCallBack(PID_AUTH, this);
        CbpSys.registerCallBack(PID_STREAMER, this);
        CbpSys.registerCallBack(PID_ACCOUNT, this);
    }

    public static synchronized Viewer getViewer() {
        if (viewer == null) {
            viewer = new Viewer();
        }
        return viewer;
    }

    /**
     * Called by the helper's constructor; the last helper receives the callbacks.
     */
    public boolean init(ViewerInitHelper helper) {
        this.helper = helper;
        // The helper is stored even when Media's init returns false.
        return media.init();
    }

    public Media getMedia() {
        return media;
    }

    public Account getAccount() {
        return account;
    }

    /**
     * The session's states reach the helper's onRemoteStreamerStateChange.
     */
    public int connectStreamer(long cid, String user, String password) {
        return NativeChannel.getInstance().connectStreamer(cid, user, password);
    }

    public long login(String companyId, String companyKey, String appId, String license, boolean useUserSystem) {
        return NativeAuth.getInstance().login(companyId, companyKey, appId, license, useUserSystem);
    }

    public long logout() {
        return NativeAuth.getInstance().loginOut();
    }

    @Override
    public int onRecvMsg(CbpMessage msg) {
        switch (msg.getSrcPid()) {
            case PID_AUTH:
                handleAuthMsg(msg);
                break;
            case PID_STREAMER:
                handleStreamerMsg(msg);
                break;
            case PID_ACCOUNT:
                handleAccountMsg(msg);
                break;
            default:
                break;
        }
        // Always 0; CbpSys's dispatch ignores the return value.
        return 0;
    }

    private void handleAuthMsg(CbpMessage msg) {
        if (helper == null) {
            return;
        }
        if (msg.getMsgID() == 0) {
            // Field 0 holds the state, passed as -1 when absent, and field 25 holds the error,
            // passed as 0 when absent.
            helper.onAuthResult(AuthState.valueOfInt(msg.getUI(0, -1)), RvsError.valueOfInt(msg.getUI(25, 0)));
        } else if (msg.getMsgID() == 1) {
            helper.onUpdateCID(msg.getXXLSIZE(2, 0L));
        }
    }

    private void handleStreamerMsg(CbpMessage msg) {
        if (helper == null) {
            return;
        }
        // All three streamer messages carry the cid in field 2, read once as a 64-bit value with 0
        // when absent.
        long cid = msg.getXXLSIZE(2, 0L);
        switch (msg.getMsgID()) {
            case 0:
                helper.onRemoteStreamerStateChange(cid, RemoteStreamerState.valueOfInt(msg.getUI(0, -1)), RvsError.valueOfInt(msg.getUI(25, 0)));
                break;
            case 1:
                helper.onStreamerInfoUpdate(cid, StreamerInfoType.valueOfInt(msg.getUI(0, -1)));
                break;
            case 2:
                helper.onStreamerConfigState(cid, StreamerConfigState.valueOfInt(msg.getUI(0, -1)));
                break;
            default:
                break;
        }
    }

    private void handleAccountMsg(CbpMessage msg) {
        // Request id and error are read for every account message, though some message ids use
        // neither.
        long reqId = msg.getXXLSIZE(21, 0L);
        RvsError error = RvsError.valueOfInt(msg.getUI(25, 0));
        if (msg.getMsgID() == 8) {
            // add device result, to the callback of that request
            Account.AddCidInfo info = account.getAddCidInfoByRequestId(reqId);
            if (info != null) {
                // The record is removed before the callback runs, so the finished request is no
                // longer pending when the caller hears of it.
                account.removeAddCidInfo(info);
                info.callback.onAddCidFinish(reqId, error, msg.getStr(1));
            }
            return;
        }
        if (msg.getMsgID() == 9) {
            // the device was bound by another account while it was being added
            long cid = msg.getXXLSIZE(2, 0L);
            // This message has no request id, so the pending add is found by cid; it is finished
            // with the id it was stored under, and accountCallback is told whether or not an add
            // was pending.
            Account.AddCidInfo info = account.getAddCidInfoByCid(cid);
            if (info != null) {
                account.removeAddCidInfo(info);
                info.callback.onAddCidFinish(info.requestId, RvsError.CID_BINDED_BY_OTHER, null);
            }
            if (account.accountCallback != null) {
                account.accountCallback.onCidBindedByOtherAccount(cid);
            }
            return;
        }
        // Messages 8 and 9 are handled above even when there is no accountCallback; every other
        // message id needs one.
        Account.AccountCallback callback = account.accountCallback;
        if (callback == null) {
            return;
        }
        switch (msg.getMsgID()) {
            case 0:
                callback.onGetRequestResult(reqId, error);
                break;
            case 1:
                callback.onLoginResult(AccountLoginState.valueOfInt(msg.getUI(0, -1)), error);
                break;
            case 2:
                callback.onGetPhoneNumberVerifyCode(reqId, msg.getStr(1), error);
                break;
            case 3:
                callback.onDestoryAccountResult(reqId, error);
                break;
            case 4:
                // Field 0 is passed as the callback's first int, field 1 as its second and field 2
                // as its third; each is 0 when absent.
                callback.onGetTaskPoint(reqId, msg.getUI(0, 0), msg.getUI(1, 0), msg.getUI(2, 0), error);
                break;
            case 5:
                // The total is read as a 64-bit field, key 35.
                callback.onGetTotalPoint(reqId, msg.getXXLSIZE(35, 0L), error);
                break;
            case 6:
                callback.onQueryTaskStatus(reqId, msg.getUI(0, 0), error);
                break;
            case 7:
                callback.onGetShortMsgNum(reqId, msg.getUI(0, 0), msg.getUI(1, 0), error);
                break;
            default:
                break;
        }
    }
}
