/*
 * Holds the native auth and account calls behind one lazily created instance with no state of its
 * own. Most requests return a long id. Viewer matches account messages to requests by the id in
 * field 21. Other calls return an int status directly, and the getters near the end return beans
 * or values with no message involved. addCid returns nothing and takes its id as an argument.
 */
package com.taltavik.rvs.jni;

import com.taltavik.rvs.viewer.bean.AccountInfo;
import com.taltavik.rvs.viewer.bean.CidInfo;
import com.taltavik.rvs.viewer.bean.UserInfo;

/**
 * 授权与账号相关的jni封装. Requests return an id; their results come back as CbpSys messages.
 */
public class NativeAuth {

    /**
     * Created on the first getInstance call; the class has no other field, so every caller gets
     * the same stateless object.
     */
    private static NativeAuth instance;

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private NativeAuth() {
    }

    public static NativeAuth getInstance() {
        if (instance == null) {
            instance = new NativeAuth();
        }
        return instance;
    }

    /**
     * Licence login with the vendor's licence server; the result comes back as an auth message.
     */
    public native long login(String companyId, String companyKey, String appId, String license, boolean useUserSystem);

    /**
     * Licence logout; the streamer sessions are dropped with it.
     */
    public native long loginOut();

    public native long getOneReqId();

    /**
     * These two flags are also the first two parameters of setAccountInfo.
     */
    public native void rememberAccountAndPwd(boolean activate_account_password_is_keeped);

    public native void autoLogin(boolean is_auto_active);

    /**
     * Returns its answer as an int at once, not as a request id.
     */
    public native int getDeviceBindStatus(long cid);

    public native long bindDevice(long cid);

    public native long unbindDevice(long cid);

    public native long setAccountInfo(boolean activate_account_password_is_keeped, boolean is_auto_active,
                                      String account, String pwd,
                                      String app_custom_info, String country_code, String app_type,
                                      String app_version, String device_id);

    public native long getRegisterOrBindVerifyCode(String accountName, String phone_country_code);

    public native long getServiceVerifyCode(String accountName, String phone_country_code);

    public native long registerByEmail(String mail, String pwd);

    public native long loginByEmail(String mail, String pwd);

    public native long registerByPhoneNumber(String phone_number, String verify_code, String pwd, String phone_country_code);

    public native long loginByPhoneNumber(String phone_number, String pwd, String phone_country_code);

    public native long loginByPhoneNumberVerifyCode(String phone_number, String verify_code, String phone_country_code);

    public native long loginByThirdSymBol(String event_name, String open_id, String usr_info);

    public native long bindPhoneNumber(String phone_number, String verify_code, String country_code);

    public native long bindEmail(String account, String verify_code);

    /**
     * Account logout; Viewer.logout calls loginOut, the licence logout, not this.
     */
    public native long logout();

    public native long loginOutDestoryAccount();

    public native long findPwdByEmail(String account);

    public native long resetPwdByMobilephone(String account, String verify_code, String pwd, String phone_country_code);

    public native long getTaskPoint(int taskId);

    /**
     * Returns nothing; Viewer sends account message 8 carrying this requestId to the
     * AddCidCallback that Account holds for that id.
     */
    public native void addCid(long cid, String bindAccount, String bindPwd, long requestId);

    public native long updateCidInfo(long cid, String name, String account);

    public native long removeCid(long cid);

    public native long updateCidList();

    public native long sendTestEmail(String subject, String[] mails, int count);

    public native long transferService(long srcCID, long dstCID);

    public native int cancelRequest(int reqId);

    /**
     * From here on the getters return data directly; there is no request id and no later message.
     */
    public native AccountInfo getAccountInfo();

    public native UserInfo getUserInfo();

    public native String getSessionId();

    public native CidInfo[] getCidList();

    public native long getTotalPoint();

    public native String getUsrMid();

    public native boolean setUsrSessionId(String sessionId);

    public native long qrcodeAuthorize(String token, String app_type, int qrcode_callback_data);

    public native long qrcodeScan(String token, String app_type);

    public native int getShortMsgNum(int num_type);

    public native int queryTaskStatus(int tokenType, int token);
}
