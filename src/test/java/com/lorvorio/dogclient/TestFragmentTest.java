/*
 * Drives the video fragment of the main activity under Robolectric: the licence gate, the
 * first-session delay, the failure dialog, the on-screen controls, the joystick and head buttons,
 * camera switching, and hiding and showing. openBehindLicence is the shared entry point: it
 * launches the activity, stores the "isFirst" preference, opens the video screen with permissions
 * granted, checks that the licence was refused and nothing connected, then reports a successful
 * auth result to the helper. The small helpers find views by id, read the resource an ImageView's
 * drawable was built from, send touch events, and count exact messages sent to Unity. Frames and
 * repeated messages arrive over time, so many checks poll with AppTestSupport.await or wait with
 * pause.
 */
package com.lorvorio.dogclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.constant.AuthState;
import com.taltavik.rvs.viewer.constant.MediaStreamState;
import com.taltavik.rvs.viewer.constant.RvsError;
import com.taltavik.rvs.viewer.ui.GLMediaView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TestFragmentTest {
    private MainActivity activity;
    private TestFragment fragment;

    /** Opens the video screen with the permissions granted, then passes the licence as a test may. */
    private void openBehindLicence(boolean firstSession) {
        activity = AppTestSupport.launch();
        // commit() writes the preference synchronously, so the fragment opened next reads the
        // chosen value.
        activity.getSharedPreferences("FIRST", Context.MODE_PRIVATE).edit().putBoolean("isFirst", firstSession).commit();
        fragment = AppTestSupport.openVideo(activity, 0, true);
        // Before the faked success, the log must show a failed auth and no connectStreamer, which
        // proves that connecting waits for the licence.
        assertTrue(AppTestSupport.logged("ViewerHelper.onAuthResult", "state=FAIL"));
        assertFalse(AppTestSupport.logged("TestFragment.", "connectStreamer info"));
        // Calling the helper's callback directly stands in for the engine accepting the licence.
        MyViewerHelper.getInstance(activity).onAuthResult(AuthState.SUCCESS, RvsError.SUCESS);
        AppTestSupport.idle();
    }

    private <T extends View> T view(int id) {
        return fragment.getView().findViewById(id);
    }

    private GLMediaView mediaView() {
        return view(R.id.media_view);
    }

    private static int drawableOf(ImageView view) {
        // getCreatedFromResId returns the R.drawable id the drawable was loaded from, so icon
        // states are compared as resource ids.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    private static void touch(View view, int action, float x, float y) {
        // Down time and event time are both now; the last argument is a zero meta state.
        view.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }

    private boolean framesReachTheView() {
        // The view counts as showing video once its private frameY field, read by reflection, is
        // no longer null.
        return AppTestSupport.await(() -> ReflectionHelpers.getField(mediaView(), "frameY") != null);
    }

    private long countOf(String message) {
        // Collections.frequency counts exact string matches only, so a message that differs by a
        // single character is not counted.
        return Collections.frequency(AppTestSupport.unityMessages(), message);
    }

    @Test
    public void liveVideoOpensMutedAfterTheFirstSessionWait() {
        openBehindLicence(true);
        // On a first session the camera is connected straight after the licence passes, but the
        // link is not yet reported.
        assertTrue(AppTestSupport.logged("TestFragment.", "connectStreamer info:32617851-admin"));
        assertFalse(AppTestSupport.logged("TestFragment.", "linkSucces"));

        // idleFor advances the main looper's clock by five seconds and runs every delayed task
        // that falls due within that time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        // The delayed open clears the first-session flag, so the next session skips the wait.
        assertFalse(activity.getSharedPreferences("FIRST", Context.MODE_PRIVATE).getBoolean("isFirst", true));
        assertTrue(AppTestSupport.await(() -> AppTestSupport.logged("TestFragment.", "linkSucces")));
        // The live video starts muted.
        assertFalse(mediaView().isSoundOn());
        assertTrue(framesReachTheView());
    }

    @Test
    public void hiddenDuringTheFirstWaitOpensOnlyWhenShownAgain() {
        openBehindLicence(true);
        // Going back during the wait must leave the delayed open without a stream: the media
        // view's streamId stays 0 after the five seconds pass.
        view(R.id.btn_back).performClick();
        AppTestSupport.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(0L, (long) ReflectionHelpers.getField(mediaView(), "streamId"));

        // OpenVideo(0) on the plugin singleton, as a Unity script would call it, shows the
        // fragment again, and only then does the stream open.
        MyPluginClass.GetInstance("PluginHost").OpenVideo(0);
        AppTestSupport.idle();
        assertTrue(framesReachTheView());
    }

    @Test
    public void withoutPermissionsNoLogin() {
        activity = AppTestSupport.launch();
        fragment = AppTestSupport.openVideo(activity, 0, false);
        // Without permissions the fragment requests four of them and never reaches the auth step.
        assertEquals(4, AppTestSupport.requestedPermissions(activity).size());
        assertFalse(AppTestSupport.logged("ViewerHelper.onAuthResult", "state"));
    }

    @Test
    public void laterSessionsOpenAtOnce() {
        openBehindLicence(false);
        // With isFirst false the link is logged straight after the auth result, without any
        // delayed wait.
        assertTrue(AppTestSupport.logged("TestFragment.", "linkSucces"));
    }

    @Test
    public void failedLinkShowsDialogWhoseButtonGoesBack() {
        openBehindLicence(true);
        // the session is dropped before the delayed open, so the stream fails
        MyViewerHelper.getInstance(activity).logout();
        // Once the delay has passed, the open fails because no session is left, and an alert
        // dialog is shown.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        AppTestSupport.idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The title is compared as an exact string, so any change to the app's text breaks this
        // check.
        assertEquals("远程视频已断开", shadowOf(dialog).getTitle().toString());
        // The positive button hides the fragment and sends CloseVideo to Unity.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertTrue(fragment.isHidden());
        assertTrue(AppTestSupport.unityMessages().contains("InternalMsgManager CloseVideo "));
    }

    @Test
    public void controlsToggleSoundRecordingGyroscopeAndFullScreen() throws Exception {
        openBehindLicence(false);
        assertTrue(framesReachTheView());
        final List<MediaStreamState> talkback = new ArrayList<>();
        // The talkback state callback shows that turning the sound on opens the reverse audio
        // stream and turning it off closes it.
        Viewer.getViewer().getMedia().setRevStreamStateCallback((channel, state) -> talkback.add(state));

        // The voice toggle and its full-screen twin share one state: the first turns sound on, the
        // second turns it off, and both icons follow.
        view(R.id.linner_voice).performClick();
        assertTrue(mediaView().isSoundOn());
        assertEquals(R.drawable.icon_voice, drawableOf(view(R.id.iv_voice)));
        view(R.id.iv_full_screen_voice).performClick();
        AppTestSupport.idle();
        assertFalse(mediaView().isSoundOn());
        assertEquals(R.drawable.icon_full_screen_voice_off, drawableOf(view(R.id.iv_full_screen_voice)));
        assertEquals(List.of(MediaStreamState.OPENED, MediaStreamState.CLOSED), talkback);

        view(R.id.linner_video).performClick();
        assertTrue(mediaView().isRecordingVideo());
        assertEquals(View.VISIBLE, view(R.id.linear_record_video_time).getVisibility());
        // The recording path lives in a private field; its file sits directly in external storage
        // and is named with fourteen digits followed by .mp4.
        String path = ReflectionHelpers.getField(fragment, "curVideoPath");
        File recording = new File(path);
        assertEquals(Environment.getExternalStorageDirectory(), recording.getParentFile());
        assertTrue(recording.getName().matches("\\d{14}\\.mp4"));
        // The file grows while recording goes on, which shows that frames are being written.
        assertTrue(AppTestSupport.await(() -> recording.length() > 0));
        view(R.id.linner_video).performClick();
        assertFalse(mediaView().isRecordingVideo());
        assertEquals(R.drawable.icon_video_off, drawableOf(view(R.id.iv_video)));
        // Stopping the recording broadcasts a media scanner request for that same path as the last
        // intent sent.
        List<Intent> broadcasts = shadowOf(activity.getApplication()).getBroadcastIntents();
        Intent scan = broadcasts.get(broadcasts.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(path, scan.getData().getPath());

        // One gyroscope click switches on both the normal and the full-screen icons; a second
        // click switches them off.
        view(R.id.linner_gyroscope).performClick();
        assertEquals(R.drawable.icon_gyroscope, drawableOf(view(R.id.iv_gyroscope)));
        assertEquals(R.drawable.icon_full_screen_gyroscope, drawableOf(view(R.id.iv_full_screen_gyroscope)));
        view(R.id.linner_gyroscope).performClick();
        assertEquals(R.drawable.icon_gyroscope_off, drawableOf(view(R.id.iv_gyroscope)));

        // Full screen hides the normal title bar, shows the full-screen one and makes the bottom
        // controls invisible until the rocker button brings them back.
        view(R.id.iv_full_screen).performClick();
        assertEquals(View.GONE, view(R.id.rl_title_bar).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.rl_full_screent_title_bar).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.rl_camera_bottom_control).getVisibility());
        view(R.id.iv_full_screen_rockerXY).performClick();
        assertEquals(View.VISIBLE, view(R.id.rl_camera_bottom_control).getVisibility());
        // A tap on the video hides the full-screen title bar and operate section; a second tap
        // shows the title bar again.
        touch(mediaView(), MotionEvent.ACTION_DOWN, 10, 10);
        touch(mediaView(), MotionEvent.ACTION_UP, 10, 10);
        assertEquals(View.GONE, view(R.id.rl_full_screent_title_bar).getVisibility());
        assertEquals(View.INVISIBLE, view(R.id.rl_full_screen_operate_section).getVisibility());
        touch(mediaView(), MotionEvent.ACTION_DOWN, 10, 10);
        touch(mediaView(), MotionEvent.ACTION_UP, 10, 10);
        assertEquals(View.VISIBLE, view(R.id.rl_full_screent_title_bar).getVisibility());
        // Leaving full screen restores the normal title bar and the full-screen button.
        view(R.id.btn_full_screen_back).performClick();
        assertEquals(View.VISIBLE, view(R.id.rl_title_bar).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.iv_full_screen).getVisibility());
    }

    @Test
    public void joystickGyroscopeAndHeadButtonsReachUnity() {
        openBehindLicence(false);
        MyRockerView rocker = view(R.id.rockerXY_View);
        // The touch below uses the rocker's measured size, so it only makes sense after layout has
        // given the rocker a width.
        assertTrue(rocker.getWidth() > 0);
        // A press at the right edge, halfway down, sets the angle to "0.0", and the angle message
        // is sent repeatedly while the press is held.
        touch(rocker, MotionEvent.ACTION_DOWN, rocker.getWidth(), rocker.getHeight() / 2f);
        assertEquals("0.0", GlobalData.getInstances().angle);
        assertTrue(AppTestSupport.await(() -> countOf("InternalMsgManager GetInternalMsg angle0.0") >= 2));
        touch(rocker, MotionEvent.ACTION_UP, rocker.getWidth(), rocker.getHeight() / 2f);
        // After release, exactly one "angle-1" message is sent; the count taken after 600 ms must
        // not change over a further 300 ms, which proves the repeats stopped.
        AppTestSupport.pause(600);
        assertEquals(1, countOf("InternalMsgManager GetInternalMsg angle-1"));
        long angleMessages = countOf("InternalMsgManager GetInternalMsg angle0.0");
        AppTestSupport.pause(300);
        assertEquals(angleMessages, countOf("InternalMsgManager GetInternalMsg angle0.0"));

        view(R.id.linner_gyroscope).performClick();
        // Turning the gyroscope on sends at least one gryocontrol message; the second click turns
        // it off again.
        assertTrue(AppTestSupport.await(() -> countOf("InternalMsgManager GetInternalMsg gryocontrol") >= 1));
        view(R.id.linner_gyroscope).performClick();

        // Holding the left button repeats headcontrol0, and the right button sends headcontrol1.
        touch(view(R.id.leftBtn), MotionEvent.ACTION_DOWN, 1, 1);
        assertTrue(AppTestSupport.await(() -> countOf("InternalMsgManager GetInternalMsg headcontrol0") >= 2));
        touch(view(R.id.leftBtn), MotionEvent.ACTION_UP, 1, 1);
        touch(view(R.id.rightBtn), MotionEvent.ACTION_DOWN, 1, 1);
        assertTrue(AppTestSupport.await(() -> countOf("InternalMsgManager GetInternalMsg headcontrol1") >= 1));
        touch(view(R.id.rightBtn), MotionEvent.ACTION_UP, 1, 1);
        // After both buttons are released, headcontrol0 must stop growing over the next 600 ms.
        AppTestSupport.pause(300);
        long held = countOf("InternalMsgManager GetInternalMsg headcontrol0");
        AppTestSupport.pause(600);
        assertEquals(held, countOf("InternalMsgManager GetInternalMsg headcontrol0"));
    }

    /** Unity's SetVideoParam and OpenVideo, then the new camera's login passed as above. */
    private void switchTo(String cid) {
        MyPluginClass plugin = MyPluginClass.GetInstance("PluginHost");
        // SetVideoParam and OpenVideo are called in the same order a Unity script uses.
        plugin.SetVideoParam(cid, "admin", "PASSWORD_PLACEHOLDER");
        plugin.OpenVideo(0);
        AppTestSupport.idle();
        assertFalse(fragment.isHidden());
        // Each new camera needs its own login, which is passed by faking a SUCCESS auth result.
        MyViewerHelper.getInstance(activity).onAuthResult(AuthState.SUCCESS, RvsError.SUCESS);
        AppTestSupport.idle();
        // The media view's private cid field must hold the numeric form of the camera id that was
        // passed in.
        assertEquals(Long.parseLong(cid), (long) ReflectionHelpers.getField(mediaView(), "cid"));
    }

    @Test
    public void switchingCameraAfterBackOrWhileShownPlaysTheNewCamera() {
        openBehindLicence(false);
        // The first switch happens while the fragment is hidden; the second happens while it is
        // shown.
        view(R.id.btn_back).performClick();
        AppTestSupport.idle();
        switchTo("71175949");
        assertTrue(framesReachTheView());
        long oldStream = ReflectionHelpers.getField(mediaView(), "streamId");

        switchTo("32617851");
        long newStream = ReflectionHelpers.getField(mediaView(), "streamId");
        // The second switch must open a new, non-zero stream that differs from the first camera's
        // stream.
        assertTrue(newStream != 0 && newStream != oldStream);
        // No alert dialog may have appeared during this test, so closing the old stream is not
        // treated as a failed link.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void backHidesAndStopsEverythingAndShowingResumes() {
        openBehindLicence(false);
        assertTrue(framesReachTheView());
        // Sound, recording and the gyroscope are all turned on so that back can be seen to reset
        // each of them.
        view(R.id.linner_voice).performClick();
        view(R.id.linner_video).performClick();
        view(R.id.linner_gyroscope).performClick();

        // Back hides the fragment, tells Unity CloseVideo, turns sound, gyroscope and recording
        // off, hides the media view, resets streamId to 0 and sets the helper's stop flag.
        view(R.id.btn_back).performClick();
        AppTestSupport.idle();
        assertTrue(fragment.isHidden());
        assertTrue(AppTestSupport.unityMessages().contains("InternalMsgManager CloseVideo "));
        assertFalse(mediaView().isSoundOn());
        assertEquals(R.drawable.icon_full_screen_voice_off, drawableOf(view(R.id.iv_full_screen_voice)));
        assertEquals(R.drawable.icon_full_screen_gyroscope_off, drawableOf(view(R.id.iv_full_screen_gyroscope)));
        assertFalse(mediaView().isRecordingVideo());
        assertEquals(View.INVISIBLE, mediaView().getVisibility());
        assertEquals(0L, (long) ReflectionHelpers.getField(mediaView(), "streamId"));
        assertTrue(MyViewerHelper.getInstance(activity).isStop());

        // Showing the fragment again clears the stop flag, reopens a stream and starts a live
        // joystick thread.
        MyPluginClass.GetInstance("PluginHost").OpenVideo(0);
        AppTestSupport.idle();
        assertFalse(fragment.isHidden());
        assertFalse(MyViewerHelper.getInstance(activity).isStop());
        assertTrue(AppTestSupport.await(() -> (long) ReflectionHelpers.getField(mediaView(), "streamId") != 0));
        Thread joystick = ReflectionHelpers.getField(fragment, "joyStickThread");
        assertTrue(joystick.isAlive());

        // the back key does the same
        View root = fragment.getView();
        // The back key is dispatched to the fragment's root view and must hide the fragment just
        // like the button; it also leaves the joystick thread field null.
        root.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AppTestSupport.idle();
        assertTrue(fragment.isHidden());
        assertNull(ReflectionHelpers.getField(fragment, "joyStickThread"));
    }
}
