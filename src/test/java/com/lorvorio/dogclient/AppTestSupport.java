package com.lorvorio.dogclient;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** Starts each test from a fresh app process as far as the app's singletons go. */
final class AppTestSupport {
    static final String[] PERMISSIONS = {Manifest.permission.RECORD_AUDIO, Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA};

    private AppTestSupport() {
    }

    static MainActivity launch() {
        ReflectionHelpers.setStaticField(MyPluginClass.class, "Instance", null);
        ReflectionHelpers.setStaticField(MyPluginClass.class, "cIdHasChange", false);
        ReflectionHelpers.setStaticField(MyViewerHelper.class, "instance", null);
        ReflectionHelpers.setStaticField(WifiHelper.class, "instance", null);
        GlobalData.instance = null;
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** As Unity does: the plug-in, then OpenVideo(type); with the permissions granted or not. */
    static TestFragment openVideo(MainActivity activity, int type, boolean granted) {
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(PERMISSIONS);
        }
        MyPluginClass plugin = MyPluginClass.GetInstance("PluginHost");
        idle();
        plugin.OpenVideo(type);
        idle();
        return (TestFragment) activity.getFragmentManager().findFragmentByTag("TestFragment");
    }

    /** The permissions of a fragment's latest request (started activities come back newest first). */
    static List<String> requestedPermissions(android.app.Activity activity) {
        android.content.Intent intent;
        while ((intent = shadowOf(activity).getNextStartedActivity()) != null) {
            if ("android.content.pm.action.REQUEST_PERMISSIONS".equals(intent.getAction())) {
                return java.util.Arrays.asList(intent.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
            }
        }
        return new ArrayList<>();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static List<String> unityMessages() {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            messages.add(item.msg);
        }
        return messages;
    }

    static boolean logged(String tag, String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            if (item.msg.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Real time, for the app's threads: Robolectric's SystemClock.sleep only moves its clock. */
    static void pause(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Lets background threads and the main looper run until the condition holds (3 s at most). */
    static boolean await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            pause(20);
        }
        return false;
    }
}
