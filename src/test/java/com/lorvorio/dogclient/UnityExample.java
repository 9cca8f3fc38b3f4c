/*
 * Builds the main activity, then calls the plugin singleton in the order a script uses,
 * initViewSDK, SetVideoParam and OpenVideo, idling the main looper so posted work runs between
 * steps. It then prints every log entry tagged "Unity" and draws the window's decor view into a
 * bitmap that is written as a PNG. Native graphics mode lets that drawing produce real pixels.
 */
package com.lorvorio.dogclient;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.FileOutputStream;

/**
 * The README's start: plays a Unity script's part against the launched app, prints what reached
 * Unity and saves a screenshot of the window as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityExample {
    @Test
    public void run() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        MyPluginClass plugin = MyPluginClass.GetInstance("PluginHost");
        // Work posted while the activity starts must run before the plugin is asked to do
        // anything.
        shadowOf(Looper.getMainLooper()).idle();
        plugin.initViewSDK();
        plugin.SetVideoParam("32617851", "admin", "PASSWORD_PLACEHOLDER");
        plugin.OpenVideo(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Messages meant for Unity are read back from the log under the tag "Unity".
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            System.out.println("to Unity: " + item.msg);
        }
        View window = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's measured size; createBitmap throws if either size is
        // zero.
        Bitmap screenshot = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screenshot));
        // The path is relative to the working directory, so the target directory must already
        // exist; quality 100 has no effect on PNG, which is lossless.
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: target/start.png");
    }
}
