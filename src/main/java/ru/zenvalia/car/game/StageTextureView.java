/*
 * Shows a stage button drawn mirrored left to right that, when pressed, lowers the stored stage by
 * one and shows a shine image until release. Events go to the handler set through setHandler,
 * which onTouchEvent uses without a null check, so it has to be set before touches arrive.
 */
package ru.zenvalia.car.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ru.zenvalia.car.R;

public class StageTextureView extends View {
    public Bitmap stageBmp, currentBitmap, stageShineBmp;
    public final Paint paint = new Paint();
    public Handler handler;

    public StageTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (currentBitmap != null && !currentBitmap.isRecycled()) {
            canvas.save();
            // 水平镜像绘制
            canvas.scale(-1.0f, 1.0f, getWidth() / 2, getHeight() / 2);
            canvas.drawBitmap(currentBitmap,
                    new Rect(0, 0, currentBitmap.getWidth(), currentBitmap.getHeight()),
                    new Rect(0, 0, getWidth(), getHeight()), paint);
            canvas.restore();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!GameRunActivity.clickable) {
            return true;
        }

        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            MusicPlayer.playSoundId(R.raw.button);
            currentBitmap = stageShineBmp;
            invalidate();
            // Keeps stage at 1 or more. MSG_STAGE_DISPLAY is sent only when stage actually
            // changed.
            if (GamePreferences.stage >= 2) {
                --GamePreferences.stage;
                handler.sendEmptyMessage(GameRunActivity.MSG_STAGE_DISPLAY);
            }
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            currentBitmap = stageBmp;
            invalidate();
        }

        // Sent for every event while clickable, moves included.
        handler.sendEmptyMessage(GameRunActivity.MSG_HELP_CLOSE);
        return true;
    }

    /**
     * Each bitmap is replaced only when the held one is missing or recycled, so a call with new
     * live bitmaps keeps the old ones; the normal image is always selected afterwards.
     */
    public void texture(Bitmap stage, Bitmap stageShineBmp) {
        if (stageBmp == null || stageBmp.isRecycled()) {
            stageBmp = stage;
        }

        if (this.stageShineBmp == null || this.stageShineBmp.isRecycled()) {
            this.stageShineBmp = stageShineBmp;
        }

        currentBitmap = stageBmp;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }
}
