/*
 * Draws one of two bitmaps stretched over the whole view, and turns touches into handler messages
 * chosen by the view id. texture() supplies the bitmaps and setHandler() the target; both must run
 * before a touch reaches processTouch or a draw shows anything. While GameRunActivity.clickable is
 * false, touches are still consumed but do nothing.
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

/**
 * Image button that swaps between a normal and a shine bitmap and sends the handler the restart,
 * help or back message according to its view id.
 */
public class ThemeClickView extends View {
	public final Paint paint = new Paint();
	public Bitmap normalBitmap;
	public Bitmap btShine;
	/**
	 * The bitmap onDraw paints; the methods here set it only to normalBitmap or btShine, and it is
	 * null until texture() runs.
	 */
	public Bitmap currentBitmap;
	public Handler handler;

	public ThemeClickView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (currentBitmap != null && !currentBitmap.isRecycled()) {
			Rect srcRec = new Rect(0, 0, currentBitmap.getWidth(),
					currentBitmap.getHeight());
			Rect dstRec = new Rect(0, 0, getWidth(), getHeight());
			canvas.drawBitmap(currentBitmap, srcRec, dstRec, paint);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!GameRunActivity.clickable) {
			return true;
		}
		// Every button except help shines on ACTION_DOWN and acts on ACTION_UP, so the normal
		// bitmap is restored before the message goes out. Help never shines and acts at once on
		// ACTION_DOWN.
		if (getId() != R.id.helpBtBg) {
			if (event.getAction() == MotionEvent.ACTION_DOWN) {
				MusicPlayer.playSoundId(R.raw.button);
				currentBitmap = btShine;
				invalidate();
			} else if (event.getAction() == MotionEvent.ACTION_UP) {
				currentBitmap = normalBitmap;
				invalidate();
				processTouch();
			}
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			MusicPlayer.playSoundId(R.raw.button);
			processTouch();
		}
		return true;
	}

	public void processTouch() {
		if (getId() == R.id.restartBtBg) {
			handler.sendEmptyMessage(GameRunActivity.MSG_RESTART);
		} else if (getId() == R.id.helpBtBg) {
			handler.sendEmptyMessage(GameRunActivity.MSG_HELP_OPEN);
		} else if (getId() == R.id.backBtBg) {
			handler.sendEmptyMessage(GameRunActivity.MSG_BACK);
		}
	}

	/**
	 * The bitmap changes without invalidate(), so the new look appears only at the next redraw.
	 */
	public void setShine(boolean yes) {
		if (yes) {
			currentBitmap = btShine;
		} else
			currentBitmap = normalBitmap;
	}

	/**
	 * Each bitmap is replaced only when it is missing or recycled, so a second call keeps the
	 * earlier live bitmaps. The view always ends showing the normal bitmap.
	 */
	public void texture(Bitmap bitmapNormal, Bitmap bitmapShine) {
		if (normalBitmap == null || normalBitmap.isRecycled()) {
			normalBitmap = bitmapNormal;
		}
		if (btShine == null || btShine.isRecycled()) {
			btShine = bitmapShine;
		}
		currentBitmap = normalBitmap;
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

}
