package com.taltavik.rvs.viewer;

import com.taltavik.rvs.internal.RvsLog;
import com.taltavik.rvs.jni.NativeAuth;
import com.taltavik.rvs.viewer.bean.AccountInfo;
import com.taltavik.rvs.viewer.bean.CidInfo;
import com.taltavik.rvs.viewer.bean.UserInfo;
import com.taltavik.rvs.viewer.constant.AccountLoginState;
import com.taltavik.rvs.viewer.constant.DeviceBindStatus;
import com.taltavik.rvs.viewer.constant.RvsError;
import com.taltavik.rvs.viewer.constant.RvsTaskId;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主要用于登录激活，绑定，账号相关功能
 */
public class Account {
    /**
     * Public, and also assigned by setAccountCallback. Both write the same field.
     */
    public AccountCallback accountCallback;
    private NativeAuth nativeAuth;

    /**
     * Package-private. The timeout timer starts here, at once. new Timer() runs on a non-daemon
     * thread, which keeps running until destroy cancels it. The first tick comes one period after
     * construction.
     */
    Account(NativeAuth nativeAuth) {
        this.nativeAuth = nativeAuth;
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                checkTimeOut();
            }
        }, TIMER_PERIOD, TIMER_PERIOD);
    }

    private Timer timer;
    /**
     * 10 000 ms. With TIMER_OUT = 6, a pending add request times out on its sixth tick. That is 50
     * to 60 s after it is registered, depending on where in the period it was added.
     */
    private static final int TIMER_PERIOD = 10 * 1000;

    /**
     * After cancel, Timer.schedule throws IllegalStateException, so addCid must not be called
     * after destroy. Pending entries also stop timing out, and an addCid task that has not run yet
     * is dropped.
     */
    public void destroy() {
        if (timer != null) {
            timer.cancel();
        }
    }


    /**
     * 判断是否需要帐号密码
     *
     * @param activate_account_password_is_keeped
     */
    public void rememberAccountAndPwd(boolean activate_account_password_is_keeped) {
        nativeAuth.rememberAccountAndPwd(activate_account_password_is_keeped);
    }

    /**
     * 设置是否自动登入
     *
     * @param is_auto_active
     */
    public void autoLogin(boolean is_auto_active) {
        nativeAuth.autoLogin(is_auto_active);
    }

    public DeviceBindStatus getDeviceBindStatus(long cid) {
        return DeviceBindStatus.valueOfInt(nativeAuth.getDeviceBindStatus(cid));
    }

    /**
     * 发起绑定请求。<br>
     * 通过监听器监听服务器操作结果
     *
     * @param cid
     * @return
     */
    public long bindDevice(long cid) {
        return nativeAuth.bindDevice(cid);
    }

    /**
     * 发起解绑定请求。 <br>
     * 通过监听器监听服务器操作结果
     *
     * @param cid
     */
    public long unbindDevice(long cid) {
        return nativeAuth.unbindDevice(cid);
    }

    /**
     * 设置是否记住密码，是否自动登入
     *
     * @param activate_account_password_is_keeped remember activate_pwd
     * @param is_auto_active                       是否自动登入
     * @param account
     * @param pwd
     * @param app_custom_info                      app自己设置的信息
     * @param country_code                         用户国家代号
     * @param app_type                             app类型
     * @param app_version                          app版本号，格式大版本.小版本.修正版本
     * @param device_id                            app所在设备唯一辨识码
     * @return
     */
    public long setAccountInfo(boolean activate_account_password_is_keeped, boolean is_auto_active,
                               String account, String pwd,
                               String app_custom_info, String country_code, String app_type,
                               String app_version, String device_id) {
        return nativeAuth.setAccountInfo(activate_account_password_is_keeped, is_auto_active, account, pwd,
                app_custom_info, country_code, app_type,
                app_version, device_id);
    }

    /**
     * 拿取手机验证码，用于注册、手机号码修改，实名认证，第三账号登录手机绑定时用
     *
     * @param accountName        邮箱或手机号码
     * @param phone_country_code 国家码 +86
     * @return 用此请求Id对应接收回调 onGetPhoneNumberVerifyCode
     */
    public long getRegisterVerifyCode(String accountName, String phone_country_code) {
        return nativeAuth.getRegisterOrBindVerifyCode(accountName, phone_country_code);
    }

    /**
     * 拿取手机/邮箱验证码，用于修改密码，修改邮箱、修改手机、注销账号
     *
     * @param accountName        邮箱或手机号码
     * @param phone_country_code 国家码 +86
     * @return 用此请求Id对应接收回调 onGetPhoneNumberVerifyCode
     */
    public long getServiceVerifyCode(String accountName, String phone_country_code) {
        return nativeAuth.getServiceVerifyCode(accountName, phone_country_code);
    }


    /**
     * 邮箱注册
     * @param mail 邮箱
     * @param pwd  密码
     * @return 请求Id
     */
    public long registerByEmail(String mail, String pwd) {
        return nativeAuth.registerByEmail(mail, pwd);
    }

    /**
     * 邮箱登录
     * @param mail 邮箱
     * @param pwd  密码
     * @return 请求Id
     */
    public long loginByEmail(String mail, String pwd) {
        return nativeAuth.loginByEmail(mail, pwd);
    }

    /**
     * 手机号注册
     *
     * @param phone_number       手机号码
     * @param verify_code        手机验证码（短信）
     * @param pwd                密码
     * @param phone_country_code 国家编码
     * @return 请求Id
     */
    public long registerByPhoneNumber(String phone_number, String verify_code, String pwd, String phone_country_code) {
        return nativeAuth.registerByPhoneNumber(phone_number, verify_code, pwd, phone_country_code);
    }




    /**
     * 手机号密码登录
     *
     * @param phone_number       手机号码
     * @param pwd                密码
     * @param phone_country_code 国家编码
     * @return 请求Id
     */
    public long loginByPhoneNumber(String phone_number,  String pwd,String phone_country_code) {
        return nativeAuth.loginByPhoneNumber(phone_number,pwd,phone_country_code);
    }

    /**
     * 手机号验证码登录
     *
     * @param phone_number       手机号码
     * @param verify_code        手机验证码（短信）
     * @param phone_country_code 国家编码
     * @return 请求Id
     */
    public long loginByPhoneNumberVerifyCode(String phone_number, String verify_code, String phone_country_code) {
        return nativeAuth.loginByPhoneNumberVerifyCode(phone_number, verify_code, phone_country_code);
    }

    /**
     * 第三方登录
     *
     * @param event_name
     * @param open_id    授权中获取的OpenID
     * @param usr_info   用户信息，JSON 字符串
     * @return 请求Id
     */
    public long loginByThirdSymBol(String event_name, String open_id, String usr_info) {
        return nativeAuth.loginByThirdSymBol(event_name, open_id, usr_info);
    }

    /**
     * 绑定手机号码
     *
     * @param phone_number
     * @param verify_code
     * @param country_code
     * @return
     */
    public long bindPhoneNumber(String phone_number, String verify_code, String country_code) {
        return nativeAuth.bindPhoneNumber(phone_number, verify_code, country_code);
    }

    /**
     * 绑定邮箱
     *
     * @param account
     * @param verify_code
     * @return
     */
    public long bindEmail(String account, String verify_code) {
        return nativeAuth.bindEmail(account, verify_code);
    }

    /**
     * 发起登出请求
     *
     * @return 请求Id
     */
    public long logout() {
        return nativeAuth.logout();
    }


    /**
     * 发起登出并销毁账号请求
     *
     * @return 用此请求Id对应接收回调 onDestoryAccountResult
     */
    public long loginOutDestoryAccount() {
        return nativeAuth.loginOutDestoryAccount();
    }

    /**
     * 通过邮箱找回密码
     *
     * @param account 邮箱账号
     * @return
     */
    public long findPwdByEmail(String account) {
        return nativeAuth.findPwdByEmail(account);
    }

    /**
     * 通过手机号码重置密码
     *
     * @param account            电话号码
     * @param verify_code        验证码
     * @param pwd                密码
     * @param phone_country_code 国家编码
     * @return
     */
    public long resetPwdByMobilephone(String account, String verify_code, String pwd ,String phone_country_code) {
        return nativeAuth.resetPwdByMobilephone(account, verify_code, pwd,phone_country_code);
    }

    /**
     * 获取任务积分
     *
     * @param taskId
     * @return 用此请求Id对应接收回调 onGetTaskPoint
     */
    public long getTaskPoint(RvsTaskId taskId) {
        // A null taskId throws NullPointerException before any native call.
        return nativeAuth.getTaskPoint(taskId.intValue());
    }


    /**
     * 添加设备
     *
     * @return 申请请求Id，当addCallback不为null，通过addCallback可以拿到这个请求Id对应的回调结果
     */
    public long addCid(final long cid, final String bindAccount, final String bindPwd, final AddCidCallback addCallback) {
        // The id is taken first so that it can be returned to the caller and used as the key of
        // the entry below.
        final long requestId = nativeAuth.getOneReqId();
        // An entry is registered only when a callback is given and a request is sent. Otherwise
        // no result is routed here and nothing times out. checkTimeOut calls info.callback
        // without a null check and relies on this rule.
        if (addCallback != null && 0L != requestId) {
            AddCidInfo info = new AddCidInfo();
            info.cid = cid;
            info.requestId = requestId;
            info.callback = addCallback;
            addAddCidInfo(info);
        }
        // With a zero id the native addCid is never scheduled, and the caller gets 0 back.
        if (0L != requestId) {
            // The native call runs 100 ms later on the timer thread, not on the caller's thread.
            // Registration happens before it, so a result for requestId can already find its
            // entry. The call shares that thread with checkTimeOut, so a slow native addCid delays
            // the timeout checks.
            timer.schedule(new TimerTask() {

                @Override
                public void run() {
                    nativeAuth.addCid(cid, bindAccount, bindPwd, requestId);
                }
            }, 100);
        }
        return requestId;
    }

    /**
     * 更新cid 信息
     *
     * @param cid
     * @param name
     * @param account
     * @return
     */
    public long updateCidInfo(long cid, String name, String account) {
        return nativeAuth.updateCidInfo(cid, name, account);
    }

    /**
     * 删除设备
     *
     * @param cid
     * @return
     */
    public long removeCid(long cid) {
        return nativeAuth.removeCid(cid);
    }

    /**
     * 更新CID列表
     *
     * @return 请求Id
     */
    public long updateCidList() {
        return nativeAuth.updateCidList();
    }

    /**
     * 发送测试邮件
     *
     * @param subject
     * @param mails
     */
    public long sendTestEmail(String subject, String[] mails) {
        // A null mails array is sent with count 0.
        return nativeAuth.sendTestEmail(subject, mails, mails == null ? 0 : mails.length);
    }

    /**
     * app从一个通用cid注册的设备切换到企业cid注册的设备
     *
     * @param srcCID 通用cid
     * @param dstCID 企业cid
     * @return 用此请求Id对应接收回调 onGetRequestResult
     */
    public long transferService(long srcCID, long dstCID) {
        return nativeAuth.transferService(srcCID, dstCID);
    }

    /**
     * 取消请求
     *
     * @param reqId 请求Id
     * @return
     */
    public int cancelRequest(int reqId) {
        // Takes an int, while the other methods here return request ids as long. Such an id must
        // be cast, and values outside the int range lose their high bits.
        return nativeAuth.cancelRequest(reqId);
    }

    /**
     * 获取当前登录用户信息用于UI显示
     *
     * @return
     */
    public AccountInfo getAccountInfo() {
        return nativeAuth.getAccountInfo();
    }

    /**
     * 获取某些个人信息
     *
     * @return
     */
    public UserInfo getUserInfo() {
        return nativeAuth.getUserInfo();
    }

    /**
     * 获取服务器返回的sessionId
     *
     * @return
     */
    public String getSessionId() {
        return nativeAuth.getSessionId();
    }

    /**
     * 获取cid列表
     *
     * @return 当前账号下的所有cid信息
     */
    public CidInfo[] getCidList() {
        return nativeAuth.getCidList();
    }

    /**
     * 获取当前用户积分
     *
     * @return
     */
    public long getTotalPoint() {
        return nativeAuth.getTotalPoint();
    }

    /**
     * 获取MID
     *
     * @return
     */
    public String getUsrMid() {
        return nativeAuth.getUsrMid();
    }

    /**
     * setUsrSessionId
     *
     * @param sessionId
     * @return
     */
    public boolean setUsrSessionId(String sessionId) {
        return nativeAuth.setUsrSessionId(sessionId);
    }

    /**
     * 二维码认证授权
     *
     * @param token
     * @param app_type
     * @param qrcode_callback_data
     * @return
     */
    public long qrcodeAuthorize(String token, String app_type, int qrcode_callback_data) {
        return nativeAuth.qrcodeAuthorize(token, app_type, qrcode_callback_data);
    }

    /**
     * 二维码认证扫描
     *
     * @param token
     * @param app_type
     * @return
     */
    public long qrcodeScan(String token, String app_type) {
        return nativeAuth.qrcodeScan(token, app_type);
    }


    public int getShortMsgNum(int num_type) {
        return nativeAuth.getShortMsgNum(num_type);
    }

    /**
     * 查询任务状态
     *
     * @param tokenType
     * @param token
     * @return
     */
    public int queryTaskStatus(int tokenType, int token) {
        return nativeAuth.queryTaskStatus(tokenType, token);
    }

    public void setAccountCallback(AccountCallback accountCallback) {
        this.accountCallback = accountCallback;
    }

    public interface AccountCallback {
        /**
         * 用于通知app当前网络获取回调
         *
         * @param reqId
         * @param error 结果码
         */
        void onGetRequestResult(long reqId, RvsError error);

        /**
         * 当其他用户绑定了该设备时回调
         *
         * @param cid
         */
        void onCidBindedByOtherAccount(long cid);

        /**
         * 登录结果回调
         */
        void onLoginResult(AccountLoginState loginCallback, RvsError error);


        /**
         * 获取手机验证码结果回调
         *
         * @param reqId
         * @param accountName
         * @param result
         */
        void onGetPhoneNumberVerifyCode(long reqId, String accountName, RvsError result);

        /**
         * 获取注销请求响应
         *
         * @param reqId
         * @param result
         */
        void onDestoryAccountResult(long reqId, RvsError result);

        /**
         * 获取任务积分结果回调
         *
         * @param reqId
         * @param rpcAction
         * @param currentTaskPoint
         * @param totalPointAvailable
         * @param result
         */
        void onGetTaskPoint(long reqId, int rpcAction, int currentTaskPoint, int totalPointAvailable, RvsError result);


        /**
         * onGetTotalPoint
         *
         * @param reqId
         * @param totalPointAvailable 总积分
         * @param result
         */
        void onGetTotalPoint(long reqId, long totalPointAvailable, RvsError result);

        /**
         * onQueryTaskStatus
         *
         * @param reqId
         * @param token
         * @param result
         */
        void onQueryTaskStatus(long reqId,
                               int token,
                               RvsError result);

        /**
         * onGetShortMsgNum
         *
         * @param reqId
         * @param num_type
         * @param Num
         * @param result
         */
        void onGetShortMsgNum(long reqId,
                              int num_type,
                              int Num,
                              RvsError result);
    }


    /**
     * 添加或绑定设备回调
     */
    public interface AddCidCallback {
        /**
         * 添加/或绑定结果
         *
         * @param resultCode 添加绑定的结果
         * @param bindAccount
         */
        void onAddCidFinish(long reqId, RvsError resultCode, String bindAccount);

    }

    /**
     * 当前请求信息（用于添加CID绑定过程中中途CID被绑定，返回给那个CID）
     */
    class AddCidInfo {
        /**
         * One pending add request, held in addCidInfoList until it times out or is removed.
         */
        long cid;
        long requestId;
        /**
         * Not assigned anywhere in this class, so it stays 0 unless set from elsewhere.
         */
        long getAccountRequestId;
        /**
         * 超时次数，达到阈值就移除
         */
        int timeOutCount;
        /**
         * Never null for an entry in the list, because addCid registers only when a callback is
         * given.
         */
        AddCidCallback callback;
    }

    /**
     * Every access in this class synchronizes on the list itself.
     */
    private ArrayList<AddCidInfo> addCidInfoList = new ArrayList<AddCidInfo>();

    /**
     * contains uses equals, which AddCidInfo does not override, so only the very same object is
     * skipped. Two entries for the same cid can coexist.
     */
    void addAddCidInfo(AddCidInfo info) {
        synchronized (addCidInfoList) {
            if (!addCidInfoList.contains(info)) {
                addCidInfoList.add(info);
            }
        }
    }

    /**
     * Does nothing when the entry is absent.
     */
    void removeAddCidInfo(AddCidInfo info) {
        synchronized (addCidInfoList) {
            if (addCidInfoList.contains(info)) {
                addCidInfoList.remove(info);
            }
        }
    }

    /**
     * Returns the first match in insertion order. With duplicate cids, the older entry wins.
     */
    AddCidInfo getAddCidInfoByCid(long cid) {
        synchronized (addCidInfoList) {
            for (AddCidInfo info : addCidInfoList) {
                if (cid == info.cid) {
                    return info;
                }
            }
        }
        return null;
    }

    AddCidInfo getAddCidInfoByRequestId(long requestId) {
        synchronized (addCidInfoList) {
            for (AddCidInfo info : addCidInfoList) {
                if (requestId == info.requestId) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Entries whose getAccountRequestId was never assigned hold 0, so a lookup with 0 matches the
     * first such entry.
     */
    AddCidInfo getAddCidInfoByAccountRequestId(long getAccountRequestId) {
        synchronized (addCidInfoList) {
            for (AddCidInfo info : addCidInfoList) {
                if (getAccountRequestId == info.getAccountRequestId) {
                    return info;
                }
            }
        }
        return null;
    }

    /**
     * Runs on the timer thread once per period. Every entry counts up on each tick, whatever
     * progress its request has made.
     */
    void checkTimeOut() {
        synchronized (addCidInfoList) {
            // Entries are collected first and removed afterwards, because removing inside the
            // for-each loop would throw ConcurrentModificationException.
            ArrayList<AddCidInfo> outs = new ArrayList<>();
            for (AddCidInfo info : addCidInfoList) {
                info.timeOutCount++;
                if (info.timeOutCount >= TIMER_OUT) {
                    outs.add(info);
                }
            }
            // Callbacks and removeCid run on the timer thread while the list lock is held. A
            // callback calling the list methods from this thread re-enters the lock, since Java
            // monitors are reentrant.
            for (AddCidInfo info : outs) {
                RvsLog.i(Account.class, "checkTimeOut()", "time out...");
                // On timeout the bindAccount argument is null.
                info.callback.onAddCidFinish(info.requestId, RvsError.NET_TIMEOUT, null);
                // Sends a new removal request for the device. Its request id is discarded.
                removeCid(info.cid);
                addCidInfoList.remove(info);
            }
        }
    }

    /**
     * Six ticks of TIMER_PERIOD, about 60 s in all.
     */
    private static final int TIMER_OUT = 6;
}
