/*
 * Drives MyRockerView with touches in a 100x100 layout centred on (50,50), recording its 8-way
 * direction, angle and distance-level callbacks, and checks the sequence each listener receives.
 */
package com.lorvorio.dogclient;

import static org.junit.Assert.assertEquals;

import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MyRockerViewTest {

    @Test
    public void sectorsAnglesLevelsAndCentreOnRelease() {
        MyRockerView rocker = new MyRockerView(RuntimeEnvironment.getApplication(), null);
        rocker.layout(0, 0, 100, 100);
        final List<String> events = new ArrayList<>();
        rocker.setOnShakeListener(MyRockerView.DirectionMode.DIRECTION_8, new MyRockerView.OnShakeListener() {
            @Override
            public void onStart() {
                events.add("start");
            }

            @Override
            public void direction(MyRockerView.Direction direction) {
                events.add(direction.name());
            }

            @Override
            public void onFinish() {
                events.add("finish");
            }
        });
        final List<Double> angles = new ArrayList<>();
        rocker.setOnAngleChangeListener(new MyRockerView.OnAngleChangeListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void angle(double angle) {
                angles.add(Math.rint(angle));
            }

            @Override
            public void onFinish() {
            }
        });
        final List<Integer> levels = new ArrayList<>();
        rocker.setOnDistanceLevelListener(levels::add);

        // Angles run clockwise from the right because screen y grows downward. (100,50) is 0°,
        // (50,100) is 90° and (0,0) is 225°. (55,20), 5 right and 30 up, is 360 - atan(30/5) ≈
        // 279.5, which rint rounds to 279.
        touch(rocker, MotionEvent.ACTION_DOWN, 100, 50);
        // (100,60) moves the angle to about 11° but stays in the right sector, so no new direction
        // is reported.
        touch(rocker, MotionEvent.ACTION_MOVE, 100, 60);
        touch(rocker, MotionEvent.ACTION_MOVE, 50, 100);
        touch(rocker, MotionEvent.ACTION_MOVE, 0, 0);
        touch(rocker, MotionEvent.ACTION_MOVE, 55, 20);
        // At (52,50) the angle is 0 again. At (50,50) the knob sits on the centre, which gives
        // CENTER but no angle, and the release gives CENTER once more before finish.
        touch(rocker, MotionEvent.ACTION_MOVE, 52, 50);
        touch(rocker, MotionEvent.ACTION_MOVE, 50, 50);
        touch(rocker, MotionEvent.ACTION_UP, 50, 50);

        assertEquals(List.of("start", "DIRECTION_RIGHT", "DIRECTION_DOWN", "DIRECTION_UP_LEFT", "DIRECTION_UP",
                "DIRECTION_RIGHT", "DIRECTION_CENTER", "DIRECTION_CENTER", "finish"), events);
        assertEquals(List.of(0.0, 11.0, 90.0, 225.0, 279.0, 0.0), angles);
        // Eight touches yield only three levels, so a level is not reported on every event. The
        // distances from the centre are 50, about 51, 50, 70.7, 30.4, 2 and 0 px.
        assertEquals(List.of(10, 6, 0), levels);
    }

    private static void touch(MyRockerView rocker, int action, float x, float y) {
        rocker.onTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
    }
}
