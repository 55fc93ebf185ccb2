/*
 * Draws a circle bitmap as a square the height of the view, shifted right by a fraction of the
 * view width. The fraction comes from GamePreferences in the constructor: musicX for the view with
 * id musicCircle and alarmX otherwise. onLayout turns it into pixels; e.g. scaleX 0.25 and a width
 * of 400 put the circle's left edge at 100.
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

import ru.zenvalia.car.R;

//Круг, положение которого задаётся настройками музыки или звука
public class CircleView extends View {
	public int width;//ширина view
	public int height;//высота view
	public float scaleX;
	public float left;

	public final Paint paint = new Paint();

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);

		if(getId() == R.id.musicCircle){//Если это круг музыки
			scaleX = GamePreferences.musicX;
		} else{//Иначе круг звука
			scaleX = GamePreferences.alarmX;
		}
	}

	public Bitmap circleBitmap;
	
	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (circleBitmap != null && !circleBitmap.isRecycled()) {
			Rect src = new Rect(0, 0, circleBitmap.getWidth(), circleBitmap.getHeight());

			canvas.drawBitmap(circleBitmap, src, new RectF(left, 0, height + left, height), paint);
		}

	}//onDraw

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		height = bottom-top;
		width = right-left;
		this.left = scaleX * width;//Смещение круга по X
	}

	/**
	 * Only stores the bitmap; nothing is redrawn until the view is next drawn.
	 */
	public void setCircle(Bitmap bmp) {
		this.circleBitmap = bmp;
	}


}
