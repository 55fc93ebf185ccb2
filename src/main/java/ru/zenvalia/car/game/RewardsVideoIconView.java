/*
 * Shows a reward-video icon that swaps between a not-ready and a ready bitmap and answers a tap
 * with a long toast. The touch listener forwards events to processTouch, which pairs a press with
 * a release before showing the toast; setReady and setTexture only store state for the next
 * redraw.
 */
package ru.zenvalia.car.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import ru.zenvalia.car.R;

// 主界面的广告视频视图
public class RewardsVideoIconView extends View {

    public Paint paint;
    public boolean pressed = false, ready; // 按钮被点击, 广告视频是否准备完毕
    public final String toastMessage = "The video is coming soon, please check back later.";
    public Rect srcRect, dstRect;
    public Bitmap currentBitmap, notReadyBitmap, readyBitmap;

    @SuppressLint("ClickableViewAccessibility")
    public RewardsVideoIconView(Context context, AttributeSet attrs) {
        super(context, attrs);
        srcRect = new Rect();
        dstRect = new Rect();
        paint = new Paint();
        paint.setAntiAlias(true);
        // On the view with id main_reward_video_icon, events are consumed without effect while
        // GameRunActivity.clickable is false; any other id is processed unconditionally. Returning
        // true keeps the whole gesture coming to this listener.
        setOnTouchListener((view, motionEvent) -> {
            if (view.getId() == R.id.main_reward_video_icon) {
                if (!GameRunActivity.clickable) {
                    return true;
                }
                processTouch(motionEvent);
            } else {
                processTouch(motionEvent);
            }
            return true;
        });
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (ready) {
            currentBitmap = readyBitmap;
        } else {
            currentBitmap = notReadyBitmap;
        }

        // srcRect and dstRect are reused each frame, mapping the whole bitmap onto the view.
        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            srcRect.set(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight());
            dstRect.set(0, 0, getWidth(), getHeight());
            canvas.drawBitmap(currentBitmap, srcRect, dstRect, paint);
        }
    }

    public void processTouch(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            pressed = true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // The toast appears for a release after a press whether or not the video is ready;
            // ready only chooses which bitmap is drawn.
            if (pressed) {
                Toast.makeText(getContext().getApplicationContext(), toastMessage, Toast.LENGTH_LONG)
                        .show();
            }
            pressed = false;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            pressed = false;
        }
    }

    public void setTexture(Bitmap noReadyBitmap, Bitmap readyBitmap) {
        this.notReadyBitmap = noReadyBitmap;
        this.readyBitmap = readyBitmap;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}
