/*
 * Draws a small preview of a level: its texture stretched over the whole view, then every car of
 * its own World as a filled rectangle, red for the player car and light blue for the rest.
 * setStage loads the level into that World through setWorld, and onLayout splits the view into a
 * 6×6 grid of cells. Neither setter redraws the view by itself.
 */
package ru.zenvalia.car.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Example custom view
 */
public class ExampleView extends View {
	public int cellWidth;
	public int cellHeight;
	public Bitmap texture;

	public final World world = new World();
	public final Paint paint = new Paint();

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
        super.onDraw(canvas);
		if (texture != null && !texture.isRecycled()) {
			canvas.drawBitmap(texture, new Rect(0, 0, texture.getWidth(),
					texture.getHeight()), new Rect(0,0,this.getWidth(), this.getHeight()), paint);
		}
		
		for (int i = 0, size = world.mItems.size(); i < size; i++) {
			Item item = world.mItems.get(i);
			int left, top, right, bottom;
			// Each rectangle starts a quarter cell in from its first cell's top-left corner, while
			// the quarters added and subtracted on the far side cancel, so it ends on the far cell
			// edge; e.g. cellWidth 100 and a horizontal car at x1 1 with len 2 span 125 to 300.
			left = item.x1 * cellWidth + cellWidth / 4;
			top = item.y1 * cellHeight + cellHeight / 4;
			if(item.direction == World.HORIZONTAL)//горизонтальная
			{
				right = item.x1 * cellWidth + item.len*cellWidth + cellWidth / 4 - cellWidth / 4;
				bottom = item.y1 * cellHeight + cellHeight + cellHeight / 4 - cellHeight / 4;
			}
			else
			{
				right = item.x1 * cellWidth + cellWidth - cellWidth / 4 + cellWidth / 4;
				bottom = item.y1 * cellHeight + item.len * cellHeight + cellHeight / 4 - cellHeight / 4;
			}
			if(item.isPlayer == 1) {
				paint.setARGB(0xff, 0xbd, 0x00, 0x2a);
            } else {
				paint.setARGB(0xff, 0x82, 0xea, 0xff);
            }
			canvas.drawRect(new RectF(left, top, right, bottom), paint);
		}
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		
		cellWidth = (right - left) / 6;
		cellHeight = (bottom - top) / 6;
	}
	
	public ExampleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		paint.setStyle(Paint.Style.FILL);
		paint.setAntiAlias(true);
	}

	public void setTexture(Bitmap bmp) {
		this.texture = bmp;
	}

	
	public void setStage(final int stage) {
		world.setWorld(stage);
	}
}
