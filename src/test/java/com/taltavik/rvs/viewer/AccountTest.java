/*
 * Exercises the engine's Account against the shadowed native auth layer: email and phone
 * registration and login, verify codes, points and tasks, QR codes, test mail, device binding, and
 * add timeouts. setUp creates the helper instance first, then registers one account callback that
 * turns every result into a string in events. delivered() idles the main looper, then returns and
 * clears what arrived, so each assertion sees, in order, only the results of the calls made since
 * the previous delivered(). addCid reports through a callback passed with each call and is polled
 * with awaitEvents.
 */
package com.taltavik.rvs.viewer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lorvorio.dogclient.MyViewerHelper;
import com.taltavik.rvs.viewer.bean.CidInfo;
import com.taltavik.rvs.viewer.constant.AccountLoginState;
import com.taltavik.rvs.viewer.constant.DeviceBindStatus;
import com.taltavik.rvs.viewer.constant.RvsError;
import com.taltavik.rvs.viewer.constant.RvsTaskId;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import rvsengine.ShadowNativeAuth;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    private final List<String> events = new ArrayList<>();
    private Account account;

    @Before
    public void setUp() {
        // The returned helper is not kept; the call only ensures the instance exists before the
        // viewer's account is fetched.
        MyViewerHelper.getInstance(RuntimeEnvironment.getApplication());
        account = Viewer.getViewer().getAccount();
        account.setAccountCallback(new Account.AccountCallback() {
            public void onGetRequestResult(long reqId, RvsError error) {
                events.add("result " + error);
            }

            public void onCidBindedByOtherAccount(long cid) {
                events.add("bound by other " + cid);
            }

            public void onLoginResult(AccountLoginState state, RvsError error) {
                events.add("login " + state + " " + error);
            }

            public void onGetPhoneNumberVerifyCode(long reqId, String accountName, RvsError result) {
                events.add("code " + accountName + " " + result);
            }

            public void onDestoryAccountResult(long reqId, RvsError result) {
                events.add("destroyed " + result);
            }

            public void onGetTaskPoint(long reqId, int rpcAction, int currentTaskPoint, int totalPointAvailable, RvsError result) {
                events.add("task " + rpcAction + " " + currentTaskPoint + "/" + totalPointAvailable);
            }

            public void onGetTotalPoint(long reqId, long totalPointAvailable, RvsError result) {
                events.add("total " + totalPointAvailable);
            }

            public void onQueryTaskStatus(long reqId, int token, RvsError result) {
                events.add("task status " + token + " " + result);
            }

            public void onGetShortMsgNum(long reqId, int numType, int num, RvsError result) {
                events.add("messages " + num);
            }
        });
    }

    /** The results of the calls so far, once the engine's messages are delivered. */
    private List<String> delivered() {
        // Copying before clearing hands the caller a stable list while events starts empty for the
        // next batch.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> copy = new ArrayList<>(events);
        events.clear();
        return copy;
    }

    @Test
    public void emailAccountRegistersLogsInAndOut() {
        account.registerByEmail("a@dog.test", "pw1");
        // Registering the same address again gives ACCOUNT_EXISTS; pw2 then fails at login because
        // the account keeps pw1; an unknown address gives ACCOUNT_NOT_EXIST; and a failed login
        // leaves no account info.
        account.registerByEmail("a@dog.test", "pw2");
        account.loginByEmail("a@dog.test", "pw2");
        account.findPwdByEmail("nobody@dog.test");
        assertEquals(List.of("result SUCESS", "result ACCOUNT_EXISTS", "login FAIL PASSWORD_ERROR", "result ACCOUNT_NOT_EXIST"), delivered());
        assertNull(account.getAccountInfo());

        account.loginByEmail("a@dog.test", "pw1");
        assertEquals(List.of("login LOGIN SUCESS"), delivered());
        assertEquals("a@dog.test", account.getAccountInfo().email);
        assertNotNull(account.getSessionId());
        // setUsrSessionId replaces the id that getSessionId returns.
        assertTrue(account.setUsrSessionId("session-1"));
        assertEquals("session-1", account.getSessionId());
        assertEquals(account.getUsrMid(), account.getUserInfo().mid);

        account.logout();
        assertEquals(List.of("login LOGOUT SUCESS"), delivered());
        assertNull(account.getAccountInfo());
    }

    @Test
    public void phoneAccountUsesVerifyCodes() {
        account.getRegisterVerifyCode("13800000000", "+86");
        account.registerByPhoneNumber("13800000000", "wrong", "pw", "+86");
        // sentVerifyCode returns the code the shadow last sent to that number; the wrong code just
        // before it fails with VERIFY_CODE_ERROR.
        account.registerByPhoneNumber("13800000000", ShadowNativeAuth.sentVerifyCode("13800000000"), "pw", "+86");
        account.loginByPhoneNumber("13800000000", "pw", "+86");
        assertEquals(List.of("code 13800000000 SUCESS", "result VERIFY_CODE_ERROR", "result SUCESS", "login LOGIN SUCESS"), delivered());

        account.getServiceVerifyCode("13800000000", "+86");
        // After the reset only pw2 works, so the old pw fails, while a login with a fresh verify
        // code succeeds.
        account.resetPwdByMobilephone("13800000000", ShadowNativeAuth.sentVerifyCode("13800000000"), "pw2", "+86");
        account.loginByPhoneNumber("13800000000", "pw", "+86");
        account.loginByPhoneNumberVerifyCode("13800000000", ShadowNativeAuth.sentVerifyCode("13800000000"), "+86");
        // Passing null as the country code sends the code to an email address, which is then bound
        // to the logged-in account.
        account.getRegisterVerifyCode("b@dog.test", null);
        account.bindEmail("b@dog.test", ShadowNativeAuth.sentVerifyCode("b@dog.test"));
        // 13900000000 was never registered, so the service code request fails with
        // ACCOUNT_NOT_EXIST.
        account.getServiceVerifyCode("13900000000", "+86");
        // getShortMsgNum returns a non-zero request id right away and reports a count of 3 through
        // the callback.
        int smsRequest = account.getShortMsgNum(0);
        assertEquals(List.of("code 13800000000 SUCESS", "result SUCESS", "login FAIL PASSWORD_ERROR", "login LOGIN SUCESS",
                "code b@dog.test SUCESS", "result SUCESS", "code 13900000000 ACCOUNT_NOT_EXIST", "messages 3"), delivered());
        assertTrue(smsRequest != 0);
        assertEquals("b@dog.test", account.getAccountInfo().email);
        account.getRegisterVerifyCode("13700000000", "+86");
        // Binding a new number replaces the phone stored in the account info.
        account.bindPhoneNumber("13700000000", ShadowNativeAuth.sentVerifyCode("13700000000"), "+86");
        delivered();
        assertEquals("13700000000", account.getAccountInfo().phone);

        // Once the account is destroyed, the bound number can no longer log in.
        account.loginOutDestoryAccount();
        account.loginByPhoneNumber("13700000000", "pw2", "+86");
        assertEquals(List.of("destroyed SUCESS", "login FAIL ACCOUNT_NOT_EXIST"), delivered());
    }

    @Test
    public void pointsTasksQrCodeMailTransferAndCancel() {
        account.loginByThirdSymBol("wechat", "open-1", "{}");
        // The first sign-in awards 10 of 10 points and the second awards 0; the SIGN_IN task
        // reports token 0 and SUCESS, SHARE reports token 1 and FAIL, and the total stays at 10.
        account.getTaskPoint(RvsTaskId.SIGN_IN);
        account.getTaskPoint(RvsTaskId.SIGN_IN);
        account.queryTaskStatus(0, RvsTaskId.SIGN_IN.intValue());
        account.queryTaskStatus(0, RvsTaskId.SHARE.intValue());
        assertEquals(List.of("login LOGIN SUCESS", "task 0 10/10", "task 0 0/10", "task status 0 SUCESS", "task status 1 FAIL"), delivered());
        assertEquals(10, account.getTotalPoint());

        // Authorizing a QR token before it is scanned gives NOT_FOUND; after the scan the same
        // call succeeds. A test mail with recipients succeeds, and one with null recipients fails.
        account.qrcodeAuthorize("token", "app", 1);
        account.qrcodeScan("token", "app");
        account.qrcodeAuthorize("token", "app", 1);
        account.sendTestEmail("hello", new String[]{"c@dog.test"});
        account.sendTestEmail("hello", null);
        assertEquals(List.of("result NOT_FOUND", "result SUCESS", "result SUCESS", "result SUCESS", "result FAIL"), delivered());

        account.bindDevice(32617851L);
        // The transfer moves the service from 32617851 to 71175949, which then heads the cid list.
        account.transferService(32617851L, 71175949L);
        assertEquals(List.of("result SUCESS", "result SUCESS"), delivered());
        assertEquals(71175949L, account.getCidList()[0].cid);
        assertEquals(0, account.cancelRequest(1));
    }

    /**
     * Waits up to three seconds of wall-clock time, sleeping 20 ms and idling the main looper on
     * each pass, because addCid results also depend on real time passing. On timeout it returns
     * without failing, and the next assertion reports what is missing.
     */
    private void awaitEvents(int count) {
        long end = System.currentTimeMillis() + 3000;
        while (events.size() < count && System.currentTimeMillis() < end) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt is rethrown unchecked so the test fails instead of going on with a
                // partial list.
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void devicesAreAddedBoundUpdatedListedAndRemoved() {
        account.registerByEmail("owner@dog.test", "pw");
        account.loginByEmail("owner@dog.test", "pw");
        delivered();
        // A wrong device password gives PASSWORD_ERROR; the right one succeeds and reports "admin"
        // as the bind account, after which the device counts as bound by this user.
        account.addCid(32617851L, "admin", "wrong", (reqId, result, bindAccount) -> events.add("add " + result));
        awaitEvents(1);
        account.addCid(32617851L, "admin", "PASSWORD_PLACEHOLDER", (reqId, result, bindAccount) -> events.add("add " + result + " " + bindAccount));
        awaitEvents(2);
        assertEquals(List.of("add PASSWORD_ERROR", "add SUCESS admin"), delivered());
        assertEquals(DeviceBindStatus.BIND_BY_ME, account.getDeviceBindStatus(32617851L));
        // The new name "porch" must appear in the refreshed cid list.
        account.updateCidInfo(32617851L, "porch", "owner@dog.test");
        account.updateCidList();
        assertEquals(List.of("result SUCESS", "result SUCESS"), delivered());
        CidInfo[] cids = account.getCidList();
        assertEquals("porch", cids[0].name);

        // another account can't take a bound device
        account.registerByEmail("other@dog.test", "pw");
        account.loginByEmail("other@dog.test", "pw");
        // A second account sees the device as bound by another user; its addCid gets
        // CID_BINDED_BY_OTHER, followed by the account-level onCidBindedByOtherAccount event.
        account.bindDevice(32617851L);
        assertEquals(DeviceBindStatus.BIND_BY_OTHER, account.getDeviceBindStatus(32617851L));
        delivered();
        account.addCid(32617851L, "admin", "PASSWORD_PLACEHOLDER", (reqId, result, bindAccount) -> events.add("add " + result));
        awaitEvents(2);
        assertEquals(List.of("add CID_BINDED_BY_OTHER", "bound by other 32617851"), delivered());

        account.loginByEmail("owner@dog.test", "pw");
        // Back as the owner, unbinding frees 32617851, and binding then removing 71175949 leaves
        // the cid list empty.
        account.unbindDevice(32617851L);
        account.bindDevice(71175949L);
        account.removeCid(71175949L);
        assertEquals(List.of("login LOGIN SUCESS", "result SUCESS", "result SUCESS", "result SUCESS"), delivered());
        assertEquals(DeviceBindStatus.UNBIND, account.getDeviceBindStatus(32617851L));
        assertEquals(0, account.getCidList().length);
    }

    @Test
    public void unansweredAddTimesOutOnTheSixthTickAndRemovesTheDevice() {
        final List<RvsError> results = new ArrayList<>();
        long reqId = account.addCid(99999999L, "admin", "pw", (id, result, bindAccount) -> results.add(result));
        // Each checkTimeOut call is one tick; for five ticks the pending add stays registered and
        // silent.
        for (int tick = 0; tick < 5; tick++) {
            account.checkTimeOut();
        }
        assertTrue(results.isEmpty());
        assertNotNull(account.getAddCidInfoByRequestId(reqId));
        // The sixth tick reports NET_TIMEOUT and drops the pending entry for that request id.
        account.checkTimeOut();
        assertEquals(List.of(RvsError.NET_TIMEOUT), results);
        assertNull(account.getAddCidInfoByRequestId(reqId));
        // the removal request for the device was sent
        assertEquals(List.of("result NOT_FOUND"), delivered());
    }
}
