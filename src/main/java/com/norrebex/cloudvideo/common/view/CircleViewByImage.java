/*
 * Draws a translucent ring with a smaller knob and turns touches into direction callbacks. Touch
 * handling moves the knob to the finger, clamped so the knob stays inside the ring. It then sorts
 * the finger's offset from the centre by its dominant axis. The movedOut flag links one gesture's
 * events: a move out of the centre zone sets it, and the lift checks it to decide whether the
 * gesture was a tap.
 */
package com.norrebex.cloudvideo.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The PTZ joystick: a ring with a knob that follows the finger. While the finger is off the
 * centre it reports the direction it points to (up is forwardMove); inside the centre it reports
 * centerMove, a tap there centerClick, and lifting the finger actionUp.
 */
public class CircleViewByImage extends View {

    public interface ActionCallback {
        void forwardMove();

        void backMove();

        void leftMove();

        void rightMove();

        void centerMove();

        void centerClick();

        void actionUp();
    }

    private final Paint ringPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint knobPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ActionCallback callback;
    /**
     * Knob centre in view pixels; it is reset to the view centre on a size change and on lift.
     */
    private float knobX, knobY;
    /**
     * True once the current gesture has left the centre zone; each ACTION_DOWN clears it.
     */
    private boolean movedOut;

    public CircleViewByImage(Context context) {
        this(context, null);
    }

    public CircleViewByImage(Context context, AttributeSet attrs) {
        super(context, attrs);
        ringPaint.setColor(Color.argb(0x66, 0xFF, 0xFF, 0xFF));
        knobPaint.setColor(Color.argb(0xCC, 0xFF, 0xFF, 0xFF));
    }

    public void setCallback(ActionCallback callback) {
        this.callback = callback;
    }

    /**
     * The ring radius is half the shorter side, so a 300×200 view gets 100.
     */
    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Re-centres the knob for the new size; until this runs the knob sits at 0,0.
        knobX = w / 2f;
        knobY = h / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius(), ringPaint);
        // The knob's radius is a third of the ring's.
        canvas.drawCircle(knobX, knobY, radius() / 3, knobPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float dx = event.getX() - cx, dy = event.getY() - cy;
        double distance = Math.hypot(dx, dy);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                movedOut = false;
                // fall through: the press itself already points somewhere
            case MotionEvent.ACTION_MOVE:
                // The knob's centre may move at most the ring radius minus the knob radius from
                // the middle, which keeps the whole knob inside the ring. With radius 90 that is
                // 60.
                float max = radius() - radius() / 3;
                // Farther points are pulled back along the same line: a touch 120 px out with max
                // 60 gets scale 0.5. The distance > 0 test keeps the division away from zero.
                float scale = distance > max && distance > 0 ? (float) (max / distance) : 1f;
                knobX = cx + dx * scale;
                knobY = cy + dy * scale;
                if (callback != null) {
                    // The centre zone has the knob's radius. A press landing there reports
                    // nothing, and only moves inside it report centerMove.
                    if (distance < radius() / 3) {
                        if (event.getActionMasked() == MotionEvent.ACTION_MOVE) {
                            callback.centerMove();
                        }
                    } else {
                        movedOut = true;
                        // Ties go to the vertical axis, so dx 30 and dy -30 give forwardMove.
                        // Screen y grows downward, so a negative dy means up.
                        if (Math.abs(dy) >= Math.abs(dx)) {
                            if (dy < 0) {
                                callback.forwardMove();
                            } else {
                                callback.backMove();
                            }
                        } else if (dx < 0) {
                            callback.leftMove();
                        } else {
                            callback.rightMove();
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                knobX = cx;
                knobY = cy;
                if (callback != null) {
                    // A gesture that never left the centre zone counts as a tap, but only when it
                    // ends in ACTION_UP. A cancel reports just actionUp.
                    if (!movedOut && event.getActionMasked() == MotionEvent.ACTION_UP) {
                        callback.centerClick();
                    }
                    callback.actionUp();
                }
                break;
            default:
                break;
        }
        invalidate();
        // Consuming every event, ACTION_DOWN included, is what lets this view receive the rest of
        // the gesture.
        return true;
    }
}
