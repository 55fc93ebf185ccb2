/*
 * Draws one result bitmap stretched to fill the view, without keeping its aspect ratio, and skips
 * drawing while the texture is null or recycled. setTexture only stores the reference, so a new
 * image appears at the next redraw.
 */
package ru.zenvalia.car.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class SucItemView extends View {

    public Bitmap texture;
    public Paint paint;

    public SucItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint = new Paint();
        paint.setAntiAlias(true);
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (texture != null && !texture.isRecycled()) {
            canvas.drawBitmap(texture, new Rect(0, 0, texture.getWidth(), texture.getHeight()),
                    new Rect(0, 0, getWidth(), getHeight()), paint);
        }
    }

    public void setTexture(Bitmap texture) {
        this.texture = texture;
    }
}
