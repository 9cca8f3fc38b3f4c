/*
 * Draws a round area with a smaller knob and turns each touch into an angle, one of eight
 * directions and a distance level from 0 to 10. onTouchEvent clears the per-gesture state on press
 * and passes the press and move positions to move. On release or cancel it puts the knob back at
 * the centre and sends the centre direction and the finish callbacks. move clamps the point to the
 * area, stores the knob position that onDraw reads, and reports direction and level only when they
 * differ from lastDirection and lastLevel.
 */
package com.lorvorio.dogclient;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A joystick: a stick in a round area. While it is moved it reports the angle, the direction
 * and the distance level; at the centre it reports no angle and DIRECTION_CENTER, as it does
 * when it goes back to the centre on release.
 * Angles are in degrees from 0 to 360, 0 pointing right and growing clockwise on screen (90 is
 * down, 270 is up).
 */
public class MyRockerView extends View {
    /**
     * The level is the clamped distance as a fraction of the radius, multiplied by this value, so
     * it runs from 0 to 10.
     */
    private static final int DISTANCE_LEVELS = 10;

    public enum DirectionMode {
        DIRECTION_8
    }

    public enum Direction {
        DIRECTION_LEFT, DIRECTION_RIGHT, DIRECTION_UP, DIRECTION_DOWN,
        DIRECTION_UP_LEFT, DIRECTION_UP_RIGHT, DIRECTION_DOWN_LEFT, DIRECTION_DOWN_RIGHT,
        DIRECTION_CENTER
    }

    /**
     * The eight sectors of 45 degrees, clockwise from the one centred on 0.
     */
    private static final Direction[] SECTORS = {
            Direction.DIRECTION_RIGHT, Direction.DIRECTION_DOWN_RIGHT, Direction.DIRECTION_DOWN,
            Direction.DIRECTION_DOWN_LEFT, Direction.DIRECTION_LEFT, Direction.DIRECTION_UP_LEFT,
            Direction.DIRECTION_UP, Direction.DIRECTION_UP_RIGHT
    };

    public interface OnShakeListener {
        void onStart();

        void direction(Direction direction);

        void onFinish();
    }

    public interface OnAngleChangeListener {
        void onStart();

        void angle(double angle);

        void onFinish();
    }

    public interface OnDistanceLevelListener {
        void onDistanceLevel(int level);
    }

    private final Paint areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint rockerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Knob centre in view coordinates, written by move; onDraw uses it only while touching and
     * draws at the view centre otherwise.
     */
    private float stickX, stickY;
    private boolean touching = false;
    /**
     * move compares each new direction with this one, so the shake listener hears only changes; it
     * is reset to centre on press, so a press exactly at the centre sends no direction.
     */
    private Direction lastDirection = Direction.DIRECTION_CENTER;
    /**
     * -1 lies outside 0..10, so the first move of each gesture always reports a level.
     */
    private int lastLevel = -1;
    private OnShakeListener onShakeListener;
    private OnAngleChangeListener onAngleChangeListener;
    private OnDistanceLevelListener onDistanceLevelListener;

    public MyRockerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        areaPaint.setColor(Color.parseColor("#37474F"));
        rockerPaint.setColor(Color.parseColor("#ECEFF1"));
    }

    public void setOnShakeListener(DirectionMode directionMode, OnShakeListener listener) {
        this.onShakeListener = listener;
    }

    public void setOnAngleChangeListener(OnAngleChangeListener listener) {
        this.onAngleChangeListener = listener;
    }

    public void setOnDistanceLevelListener(OnDistanceLevelListener listener) {
        this.onDistanceLevelListener = listener;
    }

    /**
     * Half the shorter side, so the area fits in the view; a 600x800 view gives 300, and an
     * unlaid-out view gives 0.
     */
    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        canvas.drawCircle(cx, cy, radius(), areaPaint);
        // The knob radius is a third of the area radius.
        canvas.drawCircle(touching ? stickX : cx, touching ? stickY : cy, radius() / 3f, rockerPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only down, move, up and cancel are handled here; any other action goes to View's default
        // handling.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touching = true;
                lastDirection = Direction.DIRECTION_CENTER;
                lastLevel = -1;
                if (onShakeListener != null) {
                    onShakeListener.onStart();
                }
                if (onAngleChangeListener != null) {
                    onAngleChangeListener.onStart();
                }
                // The press point is handled as a first move, so angle, direction and level follow
                // onStart at once.
                move(event.getX(), event.getY());
                // Returning true for the press keeps the move and up events of this gesture coming
                // to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                move(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Clearing touching makes onDraw put the knob back at the centre, and invalidate
                // asks for that redraw.
                touching = false;
                lastDirection = Direction.DIRECTION_CENTER;
                invalidate();
                if (onShakeListener != null) {
                    // The centre direction is sent even when the last one sent was already the
                    // centre.
                    onShakeListener.direction(Direction.DIRECTION_CENTER);
                    onShakeListener.onFinish();
                }
                if (onAngleChangeListener != null) {
                    onAngleChangeListener.onFinish();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void move(float x, float y) {
        float radius = radius();
        // Offset of the touch from the view centre; y grows downward on screen.
        double dx = x - getWidth() / 2f, dy = y - getHeight() / 2f;
        // Clamped to the rim: with radius 300, a touch 400 px right of centre gives distance 300,
        // while the angle still follows the finger.
        double distance = Math.min(Math.hypot(dx, dy), radius);
        // atan2 gives -180..180; adding 360 and taking the remainder maps it to 0..360, so dx 0
        // and dy -50 give -90, which becomes 270 (up).
        double angle = (Math.toDegrees(Math.atan2(dy, dx)) + 360) % 360;
        stickX = (float) (getWidth() / 2f + distance * Math.cos(Math.toRadians(angle)));
        stickY = (float) (getHeight() / 2f + distance * Math.sin(Math.toRadians(angle)));
        invalidate();
        // At the exact centre there is no direction, so no angle is sent.
        if (onAngleChangeListener != null && distance > 0) {
            onAngleChangeListener.angle(angle);
        }
        // Adding 22.5 centres each 45-degree sector on its direction: 350 gives 372.5/45 = 8.27,
        // then 8 % 8 = 0, RIGHT; 100 gives 122.5/45 = 2.72, index 2, DOWN.
        Direction direction = distance > 0 ? SECTORS[(int) ((angle + 22.5) / 45) % 8] : Direction.DIRECTION_CENTER;
        if (direction != lastDirection) {
            lastDirection = direction;
            if (onShakeListener != null) {
                onShakeListener.direction(direction);
            }
        }
        // Distance 150 with radius 300 gives 0.5 * 10 = 5; min caps the rim at 10, and the radius
        // check avoids dividing by zero before layout.
        int level = radius > 0 ? Math.min(DISTANCE_LEVELS, (int) (distance / radius * DISTANCE_LEVELS)) : 0;
        if (level != lastLevel) {
            lastLevel = level;
            if (onDistanceLevelListener != null) {
                onDistanceLevelListener.onDistanceLevel(level);
            }
        }
    }
}
