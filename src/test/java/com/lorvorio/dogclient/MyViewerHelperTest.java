/*
 * Checks that the viewer helper singleton turns engine callbacks into listener calls and broadcast
 * intents. setUp clears the helper's static instance by reflection, builds a new helper on the
 * Robolectric application and installs a listener that records each call as a string in the shared
 * calls list. broadcasts() renders the application's sent intents in the same string form, so each
 * test compares two ordered lists. Tests drive the helper either through the engine
 * (connectStreamer, login) followed by AppTestSupport.idle(), or by calling its callback methods
 * directly.
 */
package com.lorvorio.dogclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;

import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.constant.AuthState;
import com.taltavik.rvs.viewer.constant.RemoteStreamerState;
import com.taltavik.rvs.viewer.constant.RvsError;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyViewerHelperTest {
    private final List<String> calls = new ArrayList<>();
    private MyViewerHelper helper;
    private Application app;

    @Before
    public void setUp() {
        // Nulling the static field named "instance" makes getInstance below build a new helper for
        // this test rather than return one left from an earlier test with its own listener and
        // stop flag.
        ReflectionHelpers.setStaticField(MyViewerHelper.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        helper = MyViewerHelper.getInstance(app);
        helper.setViewerListener(new MyViewerHelper.ViewerListener() {
            @Override
            public void onLoginResult(boolean success) {
                calls.add("login " + success);
            }

            @Override
            public void onRemoteStreamState(long streamerCid, boolean canUse) {
                calls.add("stream " + streamerCid + " " + canUse);
            }
        });
    }

    private List<String> broadcasts() {
        List<String> sent = new ArrayList<>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Any action ending in "online" is read as an online broadcast; every other action is
            // treated as a session broadcast, whose flag is read under the key "session". A
            // missing cid or flag reads as 0 or false; for example, an online intent for 32617851
            // with flag true renders as "online 32617851 true".
            String kind = intent.getAction().endsWith("online") ? "online" : "session";
            sent.add(kind + " " + intent.getLongExtra("streamerCid", 0) + " " + intent.getBooleanExtra(kind, false));
        }
        return sent;
    }

    @Test
    public void engineCallbacksReachListenerAndBecomeBroadcasts() {
        // Only the first camera is expected to be usable: the listener sees a single stream call,
        // while the broadcasts show online, session and online again for 32617851, and one offline
        // broadcast each for the wrong password and for 12345678.
        Viewer.getViewer().connectStreamer(32617851L, "admin", "PASSWORD_PLACEHOLDER");
        Viewer.getViewer().connectStreamer(71175949L, "admin", "wrong");
        Viewer.getViewer().connectStreamer(12345678L, "admin", "PASSWORD_PLACEHOLDER");
        AppTestSupport.idle();
        assertEquals(List.of("stream 32617851 true"), calls);
        assertEquals(List.of("online 32617851 true", "session 32617851 true", "online 32617851 true",
                "online 71175949 false", "online 12345678 false"), broadcasts());
    }

    @Test
    public void licenceIsRefusedAndAuthResultsReachListener() {
        // login() is expected to end in exactly one failed login callback once the queued work has
        // run.
        helper.login();
        AppTestSupport.idle();
        assertEquals(List.of("login false"), calls);
        // SUCCESS adds "login true", while AUTHING adds nothing, so only final auth states reach
        // the listener.
        helper.onAuthResult(AuthState.SUCCESS, RvsError.SUCESS);
        helper.onAuthResult(AuthState.AUTHING, RvsError.SUCESS);
        assertEquals(List.of("login false", "login true"), calls);
        // With the listener removed, a FAIL result must be handled without throwing; the test has
        // no assertion after this call.
        helper.setViewerListener(null);
        helper.onAuthResult(AuthState.FAIL, RvsError.LICENSE_INVALID);
    }

    @Test
    public void whileStoppedStatesAreDropped() {
        // While the stop flag is set, a CANUSE change produces neither a listener call nor a
        // broadcast.
        helper.setStop(true);
        helper.onRemoteStreamerStateChange(32617851L, RemoteStreamerState.CANUSE, RvsError.SUCESS);
        assertTrue(calls.isEmpty());
        assertTrue(broadcasts().isEmpty());
        helper.setStop(false);
        // Once the flag is cleared, a CONNECTING change is broadcast as not online for that
        // camera.
        helper.onRemoteStreamerStateChange(32617851L, RemoteStreamerState.CONNECTING, RvsError.SUCESS);
        assertEquals(List.of("online 32617851 false"), broadcasts());
        assertFalse(helper.isStop());
    }

    @Test
    public void logoutDropsSessions() {
        Viewer.getViewer().connectStreamer(32617851L, "admin", "PASSWORD_PLACEHOLDER");
        AppTestSupport.idle();
        // The live-stream open succeeds while the camera's session exists; after logout() the same
        // request fails with STREAMER_OFFLINE, which shows that logout drops the engine's streamer
        // sessions.
        assertEquals(RvsError.SUCESS, Viewer.getViewer().getMedia().openLiveStreamWithError(32617851L, 0, 0, 0).error);
        helper.logout();
        assertEquals(RvsError.STREAMER_OFFLINE, Viewer.getViewer().getMedia().openLiveStreamWithError(32617851L, 0, 0, 0).error);
    }
}
