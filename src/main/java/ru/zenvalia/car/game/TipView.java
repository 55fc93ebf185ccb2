/*
 * Draws a rectangle outline as separate corner and edge strokes in a theme colour, and reports
 * taps to a handler. init() chooses the stroke pattern by shapeType and shapeVariant. onDraw sets
 * the paint colour from GamePreferences.themeId on every draw. The stroke width scales with
 * GameRunActivity.sWidth, which is read once when the view is built.
 */
package ru.zenvalia.car.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ru.zenvalia.car.R;

public class TipView extends View {
    public final Paint paint = new Paint();
    public Handler handler;
    /**
     * shapeType 1 gives short horizontal arms and vertical arms of height/3; any other value swaps
     * those proportions. shapeVariant 2 gives plain corners; any other value adds middle strokes.
     */
    public int shapeType;
    public int shapeVariant;

    public TipView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 10 pixels on a 480-wide screen, scaled linearly: a 1080-wide screen gives 1080 * 10 /
        // 480 = 22.5.
        paint.setStrokeWidth(GameRunActivity.sWidth * 10 / 480f);
    }

    public void init(int shapeType, int shapeVariant) {
        this.shapeType = shapeType;
        this.shapeVariant = shapeVariant;
    }


    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getWidth();
        int height = getHeight();
        // Themes 1 and 4 draw green, 2 and 3 orange-red. Any other id leaves the paint's current
        // colour, which is black until a known theme has been drawn.
        if (GamePreferences.themeId==1) {
            paint.setARGB(255, 0, 255, 0);
        } else if (GamePreferences.themeId==2) {
            paint.setARGB(255, 255, 70, 0);
        } else if (GamePreferences.themeId==3) {
            paint.setARGB(255, 255, 70, 0);
        } else if (GamePreferences.themeId==4) {
            paint.setARGB(255, 0, 255, 0);
        }
        if (shapeType == 1) {
            // Eight strokes form an L at each corner, with horizontal arms of width/4 and vertical
            // arms of height/3, leaving the middle of every side open.
            if (shapeVariant == 2) {
                canvas.drawLine(0, 0, width / 4f, 0, paint);
                canvas.drawLine(0, 0, 0, height / 3f, paint);
                canvas.drawLine(0, height, 0, height / 3f * 2, paint);
                canvas.drawLine(0, height, width / 4f, height, paint);
                canvas.drawLine(width, 0, width / 4f * 3, 0, paint);
                canvas.drawLine(width, 0, width, height / 3f, paint);
                canvas.drawLine(width, height, width / 4f * 3, height, paint);
                canvas.drawLine(width, height, width, height / 3f * 2, paint);
            } else {
                // Corner arms shrink to width/6, and a top and a bottom stroke run from width/3 to
                // 2*width/3, so each horizontal side shows three dashes. The vertical sides still
                // have a gap between height/3 and 2*height/3.
                canvas.drawLine(0, 0, width / 6f, 0, paint);
                canvas.drawLine(0, 0, 0, height / 3f, paint);
                canvas.drawLine(0, height, 0, height / 3f * 2, paint);
                canvas.drawLine(0, height, width / 6f, height, paint);
                canvas.drawLine(width / 3f, 0, width / 3f * 2, 0, paint);
                canvas.drawLine(width / 3f, height, width / 3f * 2, height, paint);
                canvas.drawLine(width, 0, width / 6f * 5, 0, paint);
                canvas.drawLine(width, 0, width, height / 3f, paint);
                canvas.drawLine(width, height, width / 6f * 5, height, paint);
                canvas.drawLine(width, height, width, height / 3f * 2, paint);
            }
        } else {
            // The corner pattern turned on its side: horizontal arms of width/3 and vertical arms
            // of height/4.
            if (shapeVariant == 2) {
                canvas.drawLine(0, 0, width / 3f, 0, paint);
                canvas.drawLine(0, 0, 0, height / 4f, paint);
                canvas.drawLine(0, height, 0, height / 4f * 3, paint);
                canvas.drawLine(0, height, width / 3f, height, paint);
                canvas.drawLine(width, 0, width / 3f * 2, 0, paint);
                canvas.drawLine(width, 0, width, height / 4f, paint);
                canvas.drawLine(width, height, width / 3f * 2, height, paint);
                canvas.drawLine(width, height, width, height / 4f * 3, paint);
            } else {
                // Vertical arms shrink to height/6, and the left and right sides gain a middle
                // stroke from height/3 to 2*height/3.
                canvas.drawLine(0, 0, width / 3f, 0, paint);
                canvas.drawLine(0, 0, 0, height / 6f, paint);
                canvas.drawLine(0, height / 3f, 0, height / 3f * 2, paint);
                canvas.drawLine(0, height, 0, height / 6f * 5, paint);
                canvas.drawLine(0, height, width / 3f, height, paint);
                canvas.drawLine(width, 0, width / 3f * 2, 0, paint);
                canvas.drawLine(width, 0, width, height / 6f, paint);
                canvas.drawLine(width, height / 3f, width, height / 3f * 2, paint);
                canvas.drawLine(width, height, width / 3f * 2, height, paint);
                canvas.drawLine(width, height, width, height / 6f * 5, paint);
            }
        }

    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only ACTION_DOWN counts, so each tap plays one sound, sends MSG_HINT_SHINE and adds one
        // to GamePreferences.hint; setHandler must come first.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Theme 3 has its own tap sound; every other theme uses the same one.
            if (GamePreferences.themeId==3) {
                MusicPlayer.playSoundId(R.raw.move_stone);
            } else MusicPlayer.playSoundId(R.raw.button1);
            handler.sendEmptyMessage(GameRunActivity.MSG_HINT_SHINE);
            GamePreferences.hint++;
        }
        return true;
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

}
