/*
 * Backs a piece with either a stretched bitmap or, once setRefresh has been called, a light blue
 * rounded rectangle filling the view. flag selects the mode and nothing in the class sets it back
 * to false, so after setRefresh the texture is no longer drawn.
 */
package ru.zenvalia.car.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ItemBg extends View {

    public boolean flag = false;
    public Bitmap texture;
    public Paint paint;

    public ItemBg(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setARGB(0xFF, 0x66, 0xE1, 0xFF);
        paint.setAntiAlias(true);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (flag) {
            setBackgroundColor(Color.TRANSPARENT);
            canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), 10f, 10f, paint);
        } else if (texture != null && !texture.isRecycled()) {
            canvas.drawBitmap(texture, new Rect(0, 0, texture.getWidth(), texture.getHeight()),
                    new Rect(0, 0, getWidth(), getHeight()), paint);
        }
    }

    public void setRefresh() {
        flag = true;
        invalidate();
    }

    /**
     * Stores the reference only; the bitmap appears at the next redraw.
     */
    public void setTexture(Bitmap texture) {
        this.texture = texture;
    }
}
