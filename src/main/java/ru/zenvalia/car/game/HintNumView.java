/*
 * Draws a red circular badge in the top-right corner holding the hint count from GamePreferences,
 * or "AD" when the count is 0. Sizes start from a 480 by 800 reference screen scaled to
 * GameRunActivity's screen size, and the text shrinks when the badge would exceed half the view
 * height. The count is read on every draw, so the badge changes only when the view is redrawn.
 */
package ru.zenvalia.car.game;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class HintNumView extends View {
    public final Paint paint = new Paint();
    public final Rect textBounds = new Rect();
    public String hintText;
    public float centerX;
    public float centerY;
    public float radius;
    /**
     * Taken once at construction, so GameRunActivity's sizes must be set before this view is
     * created.
     */
    public final float scaleX = GameRunActivity.sWidth / 480.0f;
    public final float scaleY = GameRunActivity.sHeight / 800.0f;
    public int textSize = 25;

    public HintNumView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
        textSize = (int) (textSize * ((scaleX + scaleY) / 2.0f));

    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Reset on every draw so an earlier shrink does not carry over.
        textSize = (int) (25 * ((scaleX + scaleY) / 2.0f));
        if (GamePreferences.hintNum == 0) {
            hintText = "AD";
        } else {
            hintText = GamePreferences.hintNum + "";
        }

        paint.setTextSize(textSize);
        paint.getTextBounds(hintText, 0, hintText.length(), textBounds);

        // The badge diameter is the text's larger side plus 6 * (scaleX + scaleY) of padding; if
        // that exceeds half the height, the text size is scaled by height / (2 * side + 2 *
        // padding). With height 60, a scale sum of 2 and text width 30, 42 > 30, so the size
        // becomes (int) (25 * 60 / 84) = 17.
        if (textBounds.width() > textBounds.height()) {
            if (textBounds.width() + 6 * (scaleX + scaleY) > getHeight() / 2.0f)
                textSize = (int) (textSize * (getHeight() / (2 * textBounds.width() + 12 * (scaleX + scaleY))));
        } else {
            if (textBounds.height() + 6 * (scaleX + scaleY) > getHeight() / 2.0f)
                textSize = (int) (textSize * (getHeight() / (2 * textBounds.height() + 12 * (scaleX + scaleY))));
        }
        paint.setTextSize(textSize);
        paint.getTextBounds(hintText, 0, hintText.length(), textBounds);

        // The radius equals centerY and centerX is the width minus the radius, so the circle
        // touches the top and right edges.
        if (textBounds.width() > textBounds.height()) {
            centerX = getWidth() - textBounds.width() / 2.0f - 6 * (scaleX + scaleY) / 2.0f;
            centerY = textBounds.width() / 2.0f + 6 * (scaleX + scaleY) / 2.0f;
            radius = centerY;
        } else {
            centerX = getWidth() - textBounds.height() / 2.0f - 6 * (scaleX + scaleY) / 2.0f;
            centerY = textBounds.height() / 2.0f + 6 * (scaleX + scaleY) / 2.0f;

            radius = centerY;
        }
        paint.setColor(Color.RED);
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(centerX, centerY, radius, paint);

        paint.setColor(Color.WHITE);
        // Text is drawn from its baseline, and "AD" is lowered by 0.66 of its height rather than
        // half.
        if (GamePreferences.hintNum == 0) {
            canvas.drawText(hintText, centerX - textBounds.width() / 2.0f,
                    centerY + textBounds.height() * 0.66f, paint);
        } else {
            canvas.drawText(hintText, centerX - textBounds.width() / 2.0f,
                    centerY + textBounds.height() / 2.0f, paint);
        }
    }


}
