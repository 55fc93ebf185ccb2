/*
 * A text view drawn over a bitmap that switches to a shine image while pressed and back to the
 * normal image on release, posting mWhat to the handler at that point. touchAble is static, so
 * after one release every instance ignores touches until another instance is constructed or the
 * flag is reset. setBmp must be called first, since onDraw draws neither the bitmap nor the text
 * while bmp is null.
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

import androidx.appcompat.widget.AppCompatTextView;

public class FancyTextView extends AppCompatTextView {
	private int mWhat;
	private Handler mHandler;

	private Bitmap bmp, normalBitmap, bgShine;
	private final int themeId = GamePreferences.themeId;

	private final Paint paint = new Paint();

	public FancyTextView(Context context, AttributeSet attrs) {
		super(context, attrs);

		paint.setAntiAlias(true);
		touchAble = true;
	}
	
	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		if (bmp != null && !bmp.isRecycled()) {
			Rect src = new Rect(0, 0, bmp.getWidth(), bmp.getHeight());
			Rect dst = new Rect(0, 0, this.getWidth(), this.getHeight());
			canvas.drawBitmap(bmp, src, dst, paint);
			super.onDraw(canvas);
		}
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event == null || !touchAble) {
			return false;
		}

		if (event.getAction() != MotionEvent.ACTION_DOWN
				&& event.getAction() != MotionEvent.ACTION_MOVE) {
			// The message is sent only when the shine image was showing, so a release with no
			// preceding press or move on the normal image sends nothing.
			if (bmp != normalBitmap) {
				bmp = normalBitmap;
				invalidate();

				if (mHandler != null) {
					mHandler.sendEmptyMessage(mWhat);
				}

			}

			touchAble = false;
		} else {
			if (bmp != bgShine) {
				bmp = bgShine;
				invalidate();
			}
		}
		return true;
	}

	public static boolean touchAble = true;
	
	/**
	 * The view starts on the normal image, with no invalidate.
	 */
	public void setBmp(final Bitmap normal, final Bitmap shine) {
		this.normalBitmap = normal;
		this.bgShine = shine;
		this.bmp = normal;
	}
	
	public void setHandler(final Handler handler, final int what) {
		this.mHandler = handler;
		this.mWhat = what;
	}
}
