/*
 * Draws a store panel with six purchasable entries in two rows of three, and turns a touch on an
 * entry into a billing request. setDstRect maps fixed coordinates from a 480 by 800 design space
 * onto the screen, loadTexture decodes the three bitmaps, and setActivity supplies the receiver of
 * the request. A press records the touched entry in payClick and sets isTouch so onDraw overlays
 * the highlight and buy images on it; the release clears both and passes the index to
 * GameRunActivity.internalBilling.
 */
package ru.zenvalia.car.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ru.zenvalia.car.R;

public class HintPayView extends View {

    public GameRunActivity activity;
    public boolean isTouch = false;
    public float scaleX, scaleY;
    public Bitmap storeBitmap, highlightBitmap, buyBitmap;
    public Rect storeRect, highlightRect, buyRect;
    public RectF dstRect;
    public final RectF[] highlightRects, buyRects;
    public int payClick = -1; // 0 6 个 购买项
    /**
     * RGB_565, set in the constructor, stores two bytes per pixel and no alpha channel, half the
     * memory of ARGB_8888.
     */
    public final BitmapFactory.Options decodeOptions = new BitmapFactory.Options();
    public final Paint paint;

    public HintPayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        decodeOptions.inPreferredConfig = Bitmap.Config.RGB_565;
        paint = new Paint();
        highlightRects = new RectF[6];
        buyRects = new RectF[6];
        init();
    }

    /**
     * Recycles each bitmap that is still live and nulls it, so onDraw's checks skip it and
     * loadTexture can decode it again; clearing activity stops a later release from starting a
     * purchase.
     */
    public void disposeTexture() {
        if (storeBitmap != null && !storeBitmap.isRecycled()) {
            storeBitmap.recycle();
            storeBitmap = null;
        }
        if (highlightBitmap != null && !highlightBitmap.isRecycled()) {
            highlightBitmap.recycle();
            highlightBitmap = null;
        }
        if (buyBitmap != null && !buyBitmap.isRecycled()) {
            buyBitmap.recycle();
            buyBitmap = null;
        }
        activity = null;
    }

    public void init() {
        payClick = -1;
        isTouch = false;
    }

    /**
     * Records each decoded bitmap's full size as its source rectangle; a bitmap that fails to
     * decode stays null and its rectangle keeps its old value.
     */
    public void loadTexture() {
        storeBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.store, decodeOptions);
        highlightBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bb, decodeOptions);
        buyBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.buy, decodeOptions);

        if (storeBitmap != null && !storeBitmap.isRecycled()) {
            storeRect = new Rect(0, 0, storeBitmap.getWidth(), storeBitmap.getHeight());
        }

        if (highlightBitmap != null && !highlightBitmap.isRecycled()) {
            highlightRect = new Rect(0, 0, highlightBitmap.getWidth(),
                    highlightBitmap.getHeight());
        }

        if (buyBitmap != null && !buyBitmap.isRecycled()) {
            buyRect = new Rect(0, 0, buyBitmap.getWidth(), buyBitmap.getHeight());
        }
    }

    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (storeBitmap != null && !storeBitmap.isRecycled()) {
            if (storeRect == null) {
                storeRect = new Rect(0, 0, storeBitmap.getWidth(), storeBitmap.getHeight());
            }
            canvas.drawBitmap(storeBitmap, storeRect, dstRect, paint);
        }

        if (isTouch) {
            if (highlightBitmap != null && !highlightBitmap.isRecycled()) {
                if (highlightRect == null) {
                    highlightRect = new Rect(0, 0, highlightBitmap.getWidth(),
                            highlightBitmap.getHeight());
                }
                // Without a valid entry index nothing is overlaid; returning here also skips the
                // buy image below.
                if (payClick < 0 || payClick > 5) {
                    return;
                }
                canvas.drawBitmap(highlightBitmap, highlightRect, highlightRects[payClick], paint);
            }

            if (buyBitmap != null && !buyBitmap.isRecycled()) {
                if (buyRect == null) {
                    buyRect = new Rect(0, 0, buyBitmap.getWidth(), buyBitmap.getHeight());
                }
                if (payClick < 0 || payClick > 5) {
                    return;
                }
                canvas.drawBitmap(buyBitmap, buyRect, buyRects[payClick], paint);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Tests each entry's highlight area, then its buy button, and stops at the first hit; both
        // areas of entry i select index i. Until setDstRect fills the arrays every test fails, as
        // pointInRectangle rejects null.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            for (int i = 0; i < highlightRects.length; i++) {
                if (pointInRectangle(highlightRects[i], event.getX(), event.getY())) {
                    payClick = i;
                    isTouch = true;
                    invalidate();
                    break;
                }

                if (pointInRectangle(buyRects[i], event.getX(), event.getY())) {
                    payClick = i;
                    isTouch = true;
                    invalidate();
                    break;
                }
            }

            // The click sound plays only when the press landed on an entry.
            if (isTouch) {
                MusicPlayer.playSoundId(R.raw.button);
            }

            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            // The release clears the highlight wherever the finger is lifted and, if the press
            // selected an entry and an activity is attached, requests billing for that index
            // before payClick returns to -1.
            isTouch = false;
            invalidate();
            if (payClick != -1 && activity != null) {
                activity.internalBilling(payClick);
            }
            payClick = -1;
        }

        return true;
    }

    /**
     * For a 1080 by 1920 screen, scaleX is 2.25 and scaleY is 2.4, so the panel spans 67.5,408 to
     * 1017,1519.2. Each entry's highlight area is 120 by 147 design units with columns at 45, 180
     * and 313 and rows at 227 and 417; its 110 by 38 buy button sits just below it.
     */
    public void setDstRect(float screenW, float screenH) {
        scaleX = screenW / 480;
        scaleY = screenH / 800;
        dstRect = new RectF(30 * scaleX, 170 * scaleY, 452 * scaleX, 633 * scaleY);

        highlightRects[0] = new RectF(45 * scaleX, 227 * scaleY, 165 * scaleX, 374 * scaleY);
        highlightRects[1] = new RectF(180 * scaleX, 227 * scaleY, 300 * scaleX, 374 * scaleY);
        highlightRects[2] = new RectF(313 * scaleX, 227 * scaleY, 433 * scaleX, 374 * scaleY);
        highlightRects[3] = new RectF(45 * scaleX, 417 * scaleY, 165 * scaleX, 564 * scaleY);
        highlightRects[4] = new RectF(180 * scaleX, 417 * scaleY, 300 * scaleX, 564 * scaleY);
        highlightRects[5] = new RectF(313 * scaleX, 417 * scaleY, 433 * scaleX, 564 * scaleY);

        buyRects[0] = new RectF(50 * scaleX, 378 * scaleY, 160 * scaleX, 416 * scaleY);
        buyRects[1] = new RectF(186 * scaleX, 378 * scaleY, 296 * scaleX, 416 * scaleY);
        buyRects[2] = new RectF(318 * scaleX, 378 * scaleY, 428 * scaleX, 416 * scaleY);
        buyRects[3] = new RectF(50 * scaleX, 568 * scaleY, 160 * scaleX, 606 * scaleY);
        buyRects[4] = new RectF(186 * scaleX, 568 * scaleY, 296 * scaleX, 606 * scaleY);
        buyRects[5] = new RectF(318 * scaleX, 568 * scaleY, 428 * scaleX, 606 * scaleY);
    }

    /**
     * Edges count as inside; a null rectangle never contains the point.
     */
    public boolean pointInRectangle(RectF r, float x, float y) {
        return r != null && r.left <= x && r.right >= x && r.top <= y && r.bottom >= y;
    }

    public void setActivity(GameRunActivity activity) {
        this.activity = activity;
    }
}
