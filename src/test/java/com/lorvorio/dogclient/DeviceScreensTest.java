/*
 * Runs the camera list screens and WatchActivity against the viewer SDK in an app that
 * AppTestSupport.launch has reset, without the plug-in ever opening the video fragment. The tests
 * drive the screens through menus, dialogs and list clicks, then check toasts, saved preferences
 * and the intents that open a camera. A camera id travels in the cid extra: as a String from
 * DeviceListActivity and as a long from CopyOfDeviceListBackActivity. Live video is confirmed by
 * polling the GLMediaView until onFrame has stored a first frame.
 */
package com.lorvorio.dogclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.taltavik.rvs.viewer.Viewer;
import com.taltavik.rvs.viewer.constant.RvsError;
import com.taltavik.rvs.viewer.ui.GLMediaView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The device list screens and WatchActivity, opened before Unity ever opens the video screen. */
@RunWith(RobolectricTestRunner.class)
public class DeviceScreensTest {
    /**
     * Launched before every test so MainActivity has set up the viewer helper. It also serves as
     * the Context for building intents and reading preferences.
     */
    private MainActivity main;

    @Before
    public void launchOnly() {
        main = AppTestSupport.launch();
    }

    /**
     * Waits up to 3 s and runs the main looper between checks, because frames arrive on the SDK's
     * own threads. It reads the private frameY field, which stays null until the first onFrame.
     */
    private static boolean framesReach(WatchActivity watch) {
        GLMediaView view = watch.findViewById(R.id.media_view);
        return AppTestSupport.await(() -> ReflectionHelpers.getField(view, "frameY") != null);
    }

    @Test
    public void deviceListConnectsItsCameraAndOpensWatchOnSession() {
        // setup() runs create, start and resume. The connection and its toasts only follow once
        // the looper is idled.
        ActivityController<DeviceListActivity> controller = Robolectric.buildActivity(DeviceListActivity.class).setup();
        AppTestSupport.idle();
        assertTrue(ShadowToast.showedToast("71175949 已连通，可以观看实时视频  = 71175949"));
        assertTrue(ShadowToast.showedToast("71175949 已在线"));
        Intent watch = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(WatchActivity.class.getName(), watch.getComponent().getClassName());
        assertEquals("71175949", watch.getStringExtra("cid"));

        // Destroying the list screen logs the viewer out, so opening a live stream for the same
        // camera afterwards fails.
        controller.destroy();
        // logged out: the session is gone
        assertEquals(RvsError.STREAMER_OFFLINE, Viewer.getViewer().getMedia().openLiveStreamWithError(71175949L, 0, 0, 0).error);
    }

    @Test
    public void addedCameraIsSavedConnectedListedAndRemovable() {
        ActivityController<CopyOfDeviceListBackActivity> controller = Robolectric.buildActivity(CopyOfDeviceListBackActivity.class).setup();
        CopyOfDeviceListBackActivity activity = controller.get();
        ListView list = activity.findViewById(R.id.devlist);
        // an empty camera id is refused
        shadowOf(activity).clickMenuItem(0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertEquals("采集端ID无效", ShadowToast.getTextOfLatestToast());
        assertEquals(0, list.getAdapter().getCount());

        shadowOf(activity).clickMenuItem(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.dev_cid)).setText("32617851");
        ((EditText) dialog.findViewById(R.id.dev_user)).setText("admin");
        ((EditText) dialog.findViewById(R.id.dev_pass)).setText("PASSWORD_PLACEHOLDER");
        // Saving stores the id under "addcid" in the "cidadd" preferences and lists it. Once the
        // session is up, it opens the camera with a long cid extra.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        assertEquals("32617851", list.getAdapter().getItem(0));
        assertEquals("32617851", activity.getSharedPreferences("cidadd", Context.MODE_PRIVATE).getString("addcid", null));
        Intent onSession = shadowOf(activity).getNextStartedActivity();
        assertEquals(32617851L, onSession.getLongExtra("cid", 0));

        // Tapping the listed camera opens it again.
        shadowOf(list).performItemClick(0);
        assertEquals(32617851L, shadowOf(activity).getNextStartedActivity().getLongExtra("cid", 0));

        // A long press removes the entry from the list only. The preference is kept, which is why
        // the camera comes back further down.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 0, 0);
        assertEquals(0, list.getAdapter().getCount());
        // a session of a camera that is not listed opens that camera
        Viewer.getViewer().connectStreamer(71175949L, "admin", "PASSWORD_PLACEHOLDER");
        AppTestSupport.idle();
        assertEquals(71175949L, shadowOf(activity).getNextStartedActivity().getLongExtra("cid", 0));
        controller.destroy();

        // the saved camera comes back on the next start
        CopyOfDeviceListBackActivity again = Robolectric.buildActivity(CopyOfDeviceListBackActivity.class).setup().get();
        AppTestSupport.idle();
        ListView listAgain = again.findViewById(R.id.devlist);
        assertEquals("32617851", listAgain.getAdapter().getItem(0));
        assertTrue(ShadowToast.showedToast("32617851 已在线"));
    }

    @Test
    public void offlineCameraOnlyToasts() {
        // commit() writes synchronously, so the activity built next reads these values during its
        // setup. With these credentials the camera is reported offline.
        main.getSharedPreferences("cidadd", Context.MODE_PRIVATE).edit()
                .putString("addcid", "71175949").putString("adduser", "admin").putString("addpass", "wrong").commit();
        CopyOfDeviceListBackActivity activity = Robolectric.buildActivity(CopyOfDeviceListBackActivity.class).setup().get();
        AppTestSupport.idle();
        assertTrue(ShadowToast.showedToast("71175949 已离线"));
        ListView list = activity.findViewById(R.id.devlist);
        // Tapping an offline camera only shows a toast and starts no activity.
        shadowOf(list).performItemClick(0);
        assertEquals("采集端未在线", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void watchShowsLiveVideoOfTheGivenCid() {
        // Both sessions exist before either watch screen opens.
        Viewer.getViewer().connectStreamer(71175949L, "admin", "PASSWORD_PLACEHOLDER");
        Viewer.getViewer().connectStreamer(32617851L, "admin", "PASSWORD_PLACEHOLDER");
        AppTestSupport.idle();
        Intent byString = new Intent(main, WatchActivity.class).putExtra("cid", "71175949");
        ActivityController<WatchActivity> controller = Robolectric.buildActivity(WatchActivity.class, byString).setup();
        assertTrue(framesReach(controller.get()));
        // Destroying the watch screen closes its stream, so the view's private streamId drops back
        // to 0.
        controller.destroy();
        GLMediaView view = controller.get().findViewById(R.id.media_view);
        assertEquals(0L, (long) ReflectionHelpers.getField(view, "streamId"));

        // The same screen again, this time with the cid passed as a long extra instead of a
        // string.
        Intent byLong = new Intent(main, WatchActivity.class).putExtra("cid", 32617851L);
        assertTrue(framesReach(Robolectric.buildActivity(WatchActivity.class, byLong).setup().get()));
    }
}
