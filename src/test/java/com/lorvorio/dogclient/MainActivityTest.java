/*
 * Checks that a freshly launched MainActivity puts its UnityPlayer into the game frame and sets up
 * the viewer helper and event manager. It also checks that the methods Unity calls store the video
 * parameters in GlobalData, return values, log to the "Unity" tag and show the video fragment.
 */
package com.lorvorio.dogclient;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.FrameLayout;

import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchShowsUnityViewAndSetsUpViewer() {
        MainActivity activity = AppTestSupport.launch();
        FrameLayout game = activity.findViewById(R.id.fl_game);
        UnityPlayer player = ReflectionHelpers.getField(activity, "mUnityPlayer");
        // The player must be the first child of fl_game.
        assertSame(player, game.getChildAt(0));
        assertNotNull(ReflectionHelpers.getStaticField(MyViewerHelper.class, "instance"));
        assertNotNull(ReflectionHelpers.getStaticField(EventManager.class, "mEvent"));
    }

    @Test
    public void unityCallsReachMainActivity() {
        MainActivity activity = AppTestSupport.launch();
        activity.SetVideoParam("71175949", "viewer", "secret");
        assertEquals("71175949", GlobalData.getInstances().mCid);
        assertEquals("viewer", GlobalData.getInstances().username);
        assertEquals("secret", GlobalData.getInstances().password);

        // add returns the sum and also logs a message for Unity.
        assertEquals(5, activity.add(2, 3));
        assertTrue(AppTestSupport.unityMessages().contains("Text changeColor "));

        GlobalData.getInstances().angle = "45.0";
        assertEquals("45.0", MainActivity.GetAngle());

        // The argument-free OpenVideo puts the fragment into fragView and reports success to Unity
        // once the looper runs.
        activity.OpenVideo();
        AppTestSupport.idle();
        assertTrue(AppTestSupport.unityMessages().contains("InternalMsgManager GetInternalMsg OpenVideoSucc"));
        TestFragment fragment = (TestFragment) activity.getFragmentManager().findFragmentByTag("TestFragment");
        assertEquals(R.id.fragView, ((android.view.View) fragment.getView().getParent()).getId());

        // Nothing is granted in this test, so all four permissions count as missing.
        activity.initViewSDK();
        // one request for all the missing permissions
        assertArrayEquals(AppTestSupport.PERMISSIONS, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }
}
