/*
 * Paints a bitmap stretched over the view or, for the view with id bg, tiled across it with every
 * even column mirrored. texture() supplies the bitmap, and drawing is skipped while it is null or
 * recycled. Any exception while drawing is recorded to Crashlytics instead of propagating.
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

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import ru.zenvalia.car.R;

public class ThemeView extends View {

	public Bitmap texture;
	public Paint paint;
	public int tileWidth;
	public int tileHeight;
	public int columns;
	public int rows;

	public ThemeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setAntiAlias(true);
	}

	@SuppressLint("DrawAllocation")
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (texture != null && !texture.isRecycled()) {
			try {
				if (getId() != R.id.bg) {
					Rect srcRec = new Rect(0, 0, texture.getWidth(),
							texture.getHeight());
					Rect dstRec = new Rect(0, 0, getWidth(), getHeight());
					canvas.drawBitmap(texture, srcRec, dstRec, paint);
				} else {
					// Tile the background, mirroring every second column
					tileWidth = texture.getWidth();
					tileHeight = texture.getHeight();
					// Ceiling division gives the number of tiles needed. The extra columns and
					// rows cover the pixel-per-column shift applied below. Example: width 1080
					// with a tile of 200 gives 6, then 6 + ceil(6/200) = 7.
					columns = (getWidth() + tileWidth - 1) / tileWidth;
					rows = (getHeight() + tileHeight - 1) / tileHeight;
					columns = columns + (columns + tileWidth - 1) / tileWidth;
					rows = rows + (rows + tileHeight - 1) / tileHeight;
					for (int i = 1; i <= columns; i++) {
						for (int j = 1; j <= rows; j++) {
							// Even columns are drawn through a horizontal flip about a point near
							// the tile centre. The flip sits inside save/restore so it does not
							// carry over to the next tile.
							if (i % 2 == 0) {
								canvas.save();
								canvas.scale(-1, 1, (i - 1) * tileWidth
										+ tileWidth / 2 - i + 1, (j - 1)
										* tileHeight + tileHeight / 2 - i + 1);
							}
							canvas.drawBitmap(texture,
									(i - 1) * tileWidth - i + 1, (j - 1)
											* tileHeight - i + 1, paint);
							if (i % 2 == 0) {
								canvas.restore();
							}
						}
					}

				}
			} catch (Exception e) {
				FirebaseCrashlytics.getInstance().recordException(e);
			}
		}
	}

	public void texture(Bitmap bitmap) {
		if (texture == null || texture.isRecycled()) {
			texture = bitmap;
		}
	}

}
