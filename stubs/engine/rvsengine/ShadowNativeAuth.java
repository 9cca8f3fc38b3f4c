// Stand-in for the native side of NativeAuth: the licence server, which always refuses, and the
// user system, whose accounts and devices live in memory.
package rvsengine;

import com.taltavik.rvs.jni.NativeAuth;
import com.taltavik.rvs.viewer.bean.AccountInfo;
import com.taltavik.rvs.viewer.bean.CidInfo;
import com.taltavik.rvs.viewer.bean.UserInfo;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.Random;
import java.util.UUID;

@Implements(NativeAuth.class)
public class ShadowNativeAuth {
    private static final int PID_AUTH = 1, PID_ACCOUNT = 3;
    private static final int AUTH_FAIL = 3;
    private static final int LOGIN = 1, LOGOUT = 2, LOGIN_FAIL = 3;
    private static final int TASK_POINTS = 10;
    private static final Random random = new Random();
    private static int shortMessagesSent;
    private static final java.util.Set<String> scannedTokens = new java.util.HashSet<String>();

    /** The licence server refuses every licence. */
    @Implementation
    protected long login(String companyId, String companyKey, String appId, String license, boolean useUserSystem) {
        Engine.post(PID_AUTH, 0, 0, AUTH_FAIL, 25, Engine.LICENSE_INVALID);
        return Engine.handle();
    }

    @Implementation
    protected long loginOut() {
        synchronized (Engine.class) {
            Engine.sessions.clear();
        }
        return 0;
    }

    @Implementation
    protected long getOneReqId() {
        return Engine.handle();
    }

    private static long result(int error) {
        long reqId = Engine.handle();
        Engine.post(PID_ACCOUNT, 0, 21, reqId, 25, error);
        return reqId;
    }

    private static long loginResult(Engine.Account account, String password) {
        int error = account == null ? Engine.ACCOUNT_NOT_EXIST : !account.password.equals(password) ? Engine.PASSWORD_ERROR : Engine.OK;
        synchronized (Engine.class) {
            if (error == Engine.OK) {
                Engine.current = account;
                account.sessionId = UUID.randomUUID().toString();
            }
        }
        Engine.post(PID_ACCOUNT, 1, 0, error == Engine.OK ? LOGIN : LOGIN_FAIL, 25, error);
        return Engine.handle();
    }

    private static Engine.Account byPhone(String phone) {
        for (Engine.Account account : Engine.accounts.values()) {
            if (phone.equals(account.phone)) {
                return account;
            }
        }
        return null;
    }

    private static Engine.Account create(String name, String password) {
        Engine.Account account = new Engine.Account();
        account.name = name;
        account.password = password;
        account.mid = "mid" + Engine.handle();
        Engine.accounts.put(name, account);
        return account;
    }

    private static boolean codeMatches(String accountName, String code) {
        return code != null && code.equals(Engine.verifyCodes.get(accountName));
    }

    private static long verifyCode(String accountName, boolean mustExist) {
        long reqId = Engine.handle();
        boolean exists = Engine.accounts.containsKey(accountName) || byPhone(accountName) != null;
        int error = mustExist && !exists ? Engine.ACCOUNT_NOT_EXIST : Engine.OK;
        if (error == Engine.OK) {
            Engine.verifyCodes.put(accountName, String.format("%06d", random.nextInt(1000000)));
            shortMessagesSent++;
        }
        Engine.post(PID_ACCOUNT, 2, 21, reqId, 1, accountName, 25, error);
        return reqId;
    }

    /** The code sent to an account name, as its owner would read it. */
    public static synchronized String sentVerifyCode(String accountName) {
        return Engine.verifyCodes.get(accountName);
    }

    @Implementation
    protected long setAccountInfo(boolean keep, boolean isAutoActive, String account, String pwd, String appCustomInfo,
                                  String countryCode, String appType, String appVersion, String deviceId) {
        return loginResult(Engine.accounts.get(account), pwd);
    }

    @Implementation
    protected long getRegisterOrBindVerifyCode(String accountName, String phoneCountryCode) {
        return verifyCode(accountName, false);
    }

    @Implementation
    protected long getServiceVerifyCode(String accountName, String phoneCountryCode) {
        return verifyCode(accountName, true);
    }

    @Implementation
    protected long registerByEmail(String mail, String pwd) {
        if (Engine.accounts.containsKey(mail)) {
            return result(Engine.ACCOUNT_EXISTS);
        }
        create(mail, pwd).email = mail;
        return result(Engine.OK);
    }

    @Implementation
    protected long loginByEmail(String mail, String pwd) {
        return loginResult(Engine.accounts.get(mail), pwd);
    }

    @Implementation
    protected long registerByPhoneNumber(String phone, String code, String pwd, String countryCode) {
        if (!codeMatches(phone, code)) {
            return result(Engine.VERIFY_CODE_ERROR);
        }
        if (byPhone(phone) != null || Engine.accounts.containsKey(phone)) {
            return result(Engine.ACCOUNT_EXISTS);
        }
        create(phone, pwd).phone = phone;
        return result(Engine.OK);
    }

    @Implementation
    protected long loginByPhoneNumber(String phone, String pwd, String countryCode) {
        return loginResult(byPhone(phone), pwd);
    }

    @Implementation
    protected long loginByPhoneNumberVerifyCode(String phone, String code, String countryCode) {
        Engine.Account account = byPhone(phone);
        if (account != null && !codeMatches(phone, code)) {
            Engine.post(PID_ACCOUNT, 1, 0, LOGIN_FAIL, 25, Engine.VERIFY_CODE_ERROR);
            return Engine.handle();
        }
        return loginResult(account, account == null ? null : account.password);
    }

    /** A third-party identity gets an account of its own on first use. */
    @Implementation
    protected long loginByThirdSymBol(String eventName, String openId, String userInfo) {
        String name = eventName + ":" + openId;
        Engine.Account account = Engine.accounts.get(name);
        if (account == null) {
            account = create(name, "");
        }
        return loginResult(account, account.password);
    }

    @Implementation
    protected long bindPhoneNumber(String phone, String code, String countryCode) {
        if (Engine.current == null) {
            return result(Engine.NOT_LOGIN);
        }
        if (!codeMatches(phone, code)) {
            return result(Engine.VERIFY_CODE_ERROR);
        }
        Engine.current.phone = phone;
        return result(Engine.OK);
    }

    @Implementation
    protected long bindEmail(String mail, String code) {
        if (Engine.current == null) {
            return result(Engine.NOT_LOGIN);
        }
        if (!codeMatches(mail, code)) {
            return result(Engine.VERIFY_CODE_ERROR);
        }
        Engine.current.email = mail;
        return result(Engine.OK);
    }

    @Implementation
    protected long logout() {
        Engine.current = null;
        Engine.post(PID_ACCOUNT, 1, 0, LOGOUT, 25, Engine.OK);
        return Engine.handle();
    }

    @Implementation
    protected long loginOutDestoryAccount() {
        long reqId = Engine.handle();
        Engine.Account account = Engine.current;
        if (account != null) {
            Engine.accounts.remove(account.name);
            Engine.current = null;
        }
        Engine.post(PID_ACCOUNT, 3, 21, reqId, 25, account == null ? Engine.NOT_LOGIN : Engine.OK);
        return reqId;
    }

    @Implementation
    protected long findPwdByEmail(String mail) {
        return result(Engine.accounts.containsKey(mail) ? Engine.OK : Engine.ACCOUNT_NOT_EXIST);
    }

    @Implementation
    protected long resetPwdByMobilephone(String phone, String code, String pwd, String countryCode) {
        Engine.Account account = byPhone(phone);
        if (account == null) {
            return result(Engine.ACCOUNT_NOT_EXIST);
        }
        if (!codeMatches(phone, code)) {
            return result(Engine.VERIFY_CODE_ERROR);
        }
        account.password = pwd;
        return result(Engine.OK);
    }

    /** A task earns its points once. */
    @Implementation
    protected long getTaskPoint(int taskId) {
        long reqId = Engine.handle();
        Engine.Account account = Engine.current;
        if (account == null) {
            Engine.post(PID_ACCOUNT, 4, 21, reqId, 0, taskId, 1, 0, 2, 0, 25, Engine.NOT_LOGIN);
            return reqId;
        }
        int earned = account.tasksDone.add(taskId) ? TASK_POINTS : 0;
        account.points += earned;
        Engine.post(PID_ACCOUNT, 4, 21, reqId, 0, taskId, 1, earned, 2, (int) account.points, 25, Engine.OK);
        return reqId;
    }

    @Implementation
    protected long getTotalPoint() {
        return Engine.current == null ? 0 : Engine.current.points;
    }

    @Implementation
    protected int queryTaskStatus(int tokenType, int token) {
        int reqId = (int) Engine.handle();
        boolean done = Engine.current != null && Engine.current.tasksDone.contains(token);
        Engine.post(PID_ACCOUNT, 6, 21, (long) reqId, 0, token, 25, done ? Engine.OK : Engine.FAIL);
        return reqId;
    }

    @Implementation
    protected int getShortMsgNum(int numType) {
        int reqId = (int) Engine.handle();
        Engine.post(PID_ACCOUNT, 7, 21, (long) reqId, 0, numType, 1, shortMessagesSent, 25, Engine.OK);
        return reqId;
    }

    @Implementation
    protected long qrcodeScan(String token, String appType) {
        scannedTokens.add(token);
        return result(Engine.OK);
    }

    /** Only a scanned token can be authorized, by a logged-in user. */
    @Implementation
    protected long qrcodeAuthorize(String token, String appType, int callbackData) {
        if (Engine.current == null) {
            return result(Engine.NOT_LOGIN);
        }
        return result(scannedTokens.remove(token) ? Engine.OK : Engine.NOT_FOUND);
    }

    @Implementation
    protected long sendTestEmail(String subject, String[] mails, int count) {
        return result(count > 0 ? Engine.OK : Engine.FAIL);
    }

    @Implementation
    protected long transferService(long srcCid, long dstCid) {
        Engine.Account account = Engine.current;
        if (account == null || !account.cids.remove(srcCid)) {
            return result(Engine.NOT_FOUND);
        }
        account.cids.add(dstCid);
        return result(Engine.OK);
    }

    @Implementation
    protected int cancelRequest(int reqId) {
        return 0;
    }

    @Implementation
    protected AccountInfo getAccountInfo() {
        Engine.Account account = Engine.current;
        if (account == null) {
            return null;
        }
        AccountInfo info = new AccountInfo();
        info.account = account.name;
        info.email = account.email;
        info.phone = account.phone;
        return info;
    }

    @Implementation
    protected UserInfo getUserInfo() {
        Engine.Account account = Engine.current;
        if (account == null) {
            return null;
        }
        UserInfo info = new UserInfo();
        info.mid = account.mid;
        info.nickName = account.name;
        return info;
    }

    @Implementation
    protected String getSessionId() {
        return Engine.current == null ? null : Engine.current.sessionId;
    }

    @Implementation
    protected boolean setUsrSessionId(String sessionId) {
        if (Engine.current == null) {
            return false;
        }
        Engine.current.sessionId = sessionId;
        return true;
    }

    @Implementation
    protected String getUsrMid() {
        return Engine.current == null ? null : Engine.current.mid;
    }

    /**
     * Adds a known camera with its right password to the account. An unknown camera never
     * answers, so Account's timeout ends the request.
     */
    @Implementation
    protected void addCid(long cid, String bindAccount, String bindPwd, long requestId) {
        Engine.Camera camera = Engine.cameras.get(cid);
        Engine.Account account = Engine.current;
        if (camera == null) {
            return;
        }
        if (camera.owner != null && (account == null || !camera.owner.equals(account.name))) {
            Engine.post(PID_ACCOUNT, 9, 2, cid);
            return;
        }
        int error = account == null ? Engine.NOT_LOGIN
                : !camera.user.equals(bindAccount) || !camera.password.equals(bindPwd) ? Engine.PASSWORD_ERROR : Engine.OK;
        if (error == Engine.OK) {
            camera.owner = account.name;
            if (!account.cids.contains(cid)) {
                account.cids.add(cid);
            }
        }
        Engine.post(PID_ACCOUNT, 8, 21, requestId, 1, bindAccount, 25, error);
    }

    @Implementation
    protected long bindDevice(long cid) {
        Engine.Camera camera = Engine.cameras.get(cid);
        Engine.Account account = Engine.current;
        if (account == null) {
            return result(Engine.NOT_LOGIN);
        }
        if (camera == null) {
            return result(Engine.NOT_FOUND);
        }
        if (camera.owner != null && !camera.owner.equals(account.name)) {
            return result(Engine.CID_BINDED_BY_OTHER);
        }
        camera.owner = account.name;
        if (!account.cids.contains(cid)) {
            account.cids.add(cid);
        }
        return result(Engine.OK);
    }

    @Implementation
    protected long unbindDevice(long cid) {
        Engine.Camera camera = Engine.cameras.get(cid);
        Engine.Account account = Engine.current;
        if (account == null || camera == null || !account.name.equals(camera.owner)) {
            return result(Engine.NOT_FOUND);
        }
        camera.owner = null;
        account.cids.remove(cid);
        return result(Engine.OK);
    }

    /** 0 unbound, 1 bound to this account, 2 bound to another. */
    @Implementation
    protected int getDeviceBindStatus(long cid) {
        Engine.Camera camera = Engine.cameras.get(cid);
        if (camera == null || camera.owner == null) {
            return 0;
        }
        return Engine.current != null && camera.owner.equals(Engine.current.name) ? 1 : 2;
    }

    @Implementation
    protected long updateCidInfo(long cid, String name, String account) {
        Engine.Camera camera = Engine.cameras.get(cid);
        if (Engine.current == null || camera == null || !Engine.current.cids.contains(cid)) {
            return result(Engine.NOT_FOUND);
        }
        camera.name = name;
        return result(Engine.OK);
    }

    @Implementation
    protected long removeCid(long cid) {
        Engine.Camera camera = Engine.cameras.get(cid);
        Engine.Account account = Engine.current;
        if (account == null || !account.cids.remove(cid)) {
            return result(Engine.NOT_FOUND);
        }
        if (camera != null && account.name.equals(camera.owner)) {
            camera.owner = null;
        }
        return result(Engine.OK);
    }

    @Implementation
    protected long updateCidList() {
        return result(Engine.current == null ? Engine.NOT_LOGIN : Engine.OK);
    }

    @Implementation
    protected CidInfo[] getCidList() {
        Engine.Account account = Engine.current;
        if (account == null) {
            return new CidInfo[0];
        }
        CidInfo[] list = new CidInfo[account.cids.size()];
        for (int i = 0; i < list.length; i++) {
            long cid = account.cids.get(i);
            Engine.Camera camera = Engine.cameras.get(cid);
            list[i] = new CidInfo();
            list[i].cid = cid;
            list[i].name = camera == null ? null : camera.name;
            list[i].account = account.name;
        }
        return list;
    }
}
