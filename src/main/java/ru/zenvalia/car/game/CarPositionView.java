/*
 * Draws the puzzle's cars on a translucent SurfaceView kept above the window and lets the player
 * drag one car along its own axis. onLayout turns the view size into grid padding and cell size
 * for the current theme. getOffsetX/getOffsetY map grid cells to pixels, and getItemFromTouch maps
 * a touch back to a cell and its item. onTouchEvent picks a car on press and pushes a copy onto
 * world.back. While dragging it moves the car cell by cell through world.canmove and world.move
 * and redraws through drawing(). On release it drops that copy if nothing moved, or counts the
 * move, and it checks for a win. setHandler must be called before a release that moves a car or
 * wins, since those paths send messages through handler.
 */
package ru.zenvalia.car.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import ru.zenvalia.car.R;

public class CarPositionView extends SurfaceView implements SurfaceHolder.Callback  {
	/**
	 * Receives GAME_UPDATE_MOVE and GAME_WIN messages on release; set through setHandler.
	 */
	public Handler handler;
	public int paddingLeft;//X-отступ игрового поля
	public int paddingTop;//Y-отступ игрового поля
	public int width;//ширина ячейки
	public int height;//высота ячейки
	/**
	 * On release its bounds are compared with selectedItem's to decide whether the drag counted as
	 * a move.
	 */
	public Item originalItem = null;//Для иттема данные по состояниею при нажатии на машину
	public int touchRow, touchColumn;//позиция ячейки на которую маш нажали
	public float dragX;//координаты где нарисовать маш при нажатии X
	public float dragY;//координаты где нарисовать маш при нажатии Y
    public Item selectedItem = null;//выбраная машина(иттем)
	public float lastX, lastY;//кооординаты последнего двиения
	/**
	 * When false, onTouchEvent consumes every event without acting on it.
	 */
	public boolean touchable = true;
	/**
	 * Because lastX/lastY are not updated for steps under one pixel, the delta keeps growing
	 * across such events until it reaches a pixel.
	 */
	public float deltaX;//шаг дельты движения ху
    public float deltaY;
	/**
	 * Taken from GamePreferences.world in both constructors, so this view works on the same board
	 * object that other code reaches there.
	 */
	public World world;//экземплы класса игр поле

	public final SurfaceHolder holder;//Объект который предоставляет возможность управлять поверхностью

	/*****************
	 * Рисуем машинки на поле
	 *****************/

	public void drawCar(Canvas canvas) {
		// The surface is translucent and on top, so every frame first clears it to transparent;
		// without this, earlier car positions would stay visible.
		canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);

		for (int i=0, size = world.mItems.size(); i < size; i++) {
			Item item = world.mItems.get(i);
			final int offx = getOffsetX(item.x1);
			final int offy = getOffsetY(item.y1);

			// Items whose bitmap is missing or recycled are skipped rather than drawn.
			if (item.bitmap == null || item.bitmap.isRecycled()) {
				continue;
			}
			Rect src = new Rect(0, 0, item.bitmap.getWidth(), item.bitmap.getHeight());

			if(item.direction == World.HORIZONTAL)//горизонтальная
            {
                // The car being dragged is drawn at dragX/dragY, which follow the finger, instead
                // of at its grid offset.
                if(selectedItem != null && selectedItem == item) {
					// The bitmap goes into a rectangle with width and height swapped, rotated 90
					// degrees about the car's centre, so it still covers len cells by one; e.g.
					// len 2, width 100, height 80 gives an 80×200 rectangle that becomes 200×80
					// after rotation.
					if (item.len == 2 && item.isPlayer == 0) {//Короткая горизонтальная машинка рисуется повёрнутой
						float centerX = dragX + (item.len*width/2);
						float centerY = dragY + (height/2);

						canvas.save();
						canvas.rotate(90, centerX, centerY);
						canvas.drawBitmap(item.bitmap, src, new RectF(centerX - (height/2) - insetX,
								centerY - (item.len*width/2) - insetY,
								centerX + (height/2) + insetX,
								centerY + (item.len*width/2) + insetY), paint);
						canvas.restore();
					}
					else{//Остальные горизонтальные машинки.
						canvas.drawBitmap(item.bitmap, src, new RectF(dragX - insetX,
								dragY - insetY, dragX + item.len * width + insetX, dragY + height + insetY), paint);
					}
                }
                else
                {
                    if (item.len == 2 && item.isPlayer == 0) {//Короткая горизонтальная машинка рисуется повёрнутой
                        float centerX = offx + (item.len*width/2);
                        float centerY =  offy + (height/2);

                        canvas.save();
                        canvas.rotate(90, centerX, centerY);
                        canvas.drawBitmap(item.bitmap, src, new RectF(centerX - (height/2) - insetX,
                                centerY - (item.len*width/2) - insetY,
                                centerX + (height/2) + insetX,
                                centerY + (item.len*width/2) + insetY), paint);
                        canvas.restore();
                    }
                    else{//Остальные горизонтальные машинки.
                        canvas.drawBitmap(item.bitmap, src, new RectF(offx - insetX,
                                offy - insetY, offx + item.len * width + insetX, offy + height + insetY), paint);
                    }
                }
            }
            else if(item.direction == World.VERTICAL)//вертикальная
            {
                if(selectedItem != null && selectedItem == item) {
					// Same swap-and-rotate as the short horizontal car, with len*height on the
					// rotated axis so the result covers one cell by len cells.
					if(item.len == 3) {//Длинная вертикальная машина рисуется повёрнутой
						float centerX = dragX + width/2;
						float centerY = dragY + (item.len*height/2);

						canvas.save();
						canvas.rotate(90, centerX, centerY);
						canvas.drawBitmap(item.bitmap, src, new RectF(centerX - (item.len*height/2) - insetX,
								centerY - (width/2) - insetY,
								centerX + (item.len*height/2) + insetX,
								centerY + (width/2) + insetY), paint);
						canvas.restore();
					}
					else{
						canvas.drawBitmap(item.bitmap, src, new RectF(dragX - insetX,
								dragY - insetY, dragX + width + insetX, dragY + item.len * height + insetY), paint);
                    }
                }
                else {
					if(item.len == 3) {//Длинная вертикальная машина рисуется повёрнутой
						float centerX = offx + width/2;
						float centerY = offy + (item.len*height/2);

						canvas.save();
						canvas.rotate(90, centerX, centerY);
						canvas.drawBitmap(item.bitmap, src, new RectF(centerX - (item.len*height/2) - insetX,
								centerY - (width/2) - insetY,
								centerX + (item.len*height/2) + insetX,
								centerY + (width/2) + insetY), paint);
						canvas.restore();
					}
					else{
						canvas.drawBitmap(item.bitmap, src, new RectF(offx - insetX,
								offy - insetY, offx + width + insetX, offy + item.len * height + insetY), paint);
                    }
                }
            }
		}//for
	}

	/**
	 * lockCanvas returns null while the surface is not ready, in which case nothing is drawn or
	 * unlocked; the finally block still posts a locked canvas if drawCar throws.
	 */
	public void drawing() {
		holder.setFormat(PixelFormat.TRANSLUCENT);
		Canvas canvas = null;

		try {
			canvas = holder.lockCanvas();
			if (canvas != null) {
				drawCar(canvas);
			}
		} finally {
			if (canvas != null) {
				holder.unlockCanvasAndPost(canvas);
			}
		}
	}
	
	/**
	 * конструктор класса
	 */
	public CarPositionView(Context context) {
		super(context);

		paint.setAntiAlias(true);
		world = GamePreferences.world;
		holder = getHolder();
		holder.addCallback(this);
		// Places this surface above the window so the translucent cars show over whatever lies
		// beneath the view.
		setZOrderOnTop(true);
	}

	public CarPositionView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setAntiAlias(true);
		world = GamePreferences.world;
		holder = getHolder();
		holder.addCallback(this);
		setZOrderOnTop(true);
	}

	/**
	 * Pixel X of the left edge of grid column X; e.g. paddingLeft 49 and width 154 put column 2 at
	 * 357.
	 */
	public int getOffsetX(int X) {
		return paddingLeft + (this.width*X);
		
	}
	
	/**
	 * Pixel Y of the top edge of grid row Y, the vertical counterpart of getOffsetX.
	 */
	public int getOffsetY(int Y) {
		return paddingTop + (this.height*Y);
		
	}

	/**
	 * Used by every drawBitmap call; antialiasing is enabled in the constructors.
	 */
	public final Paint paint = new Paint();

	/**
	 * находим иттем на который нажали
	 */
	public Item getItemFromTouch(float x, float y) {
		// floorDiv rounds toward negative infinity, so a touch in the padding maps to −1 and
		// World.validate rejects it, where plain division would give 0; e.g. x 40, paddingLeft 50,
		// width 100 gives floorDiv(−10, 100) = −1. The results also stay in touchColumn/touchRow.
		touchColumn = Math.floorDiv((int) x - paddingLeft, width);
		touchRow = Math.floorDiv((int) y - paddingTop, height);
		if (!World.validate(touchRow, touchColumn)) {
			return null;
	    }

		// grid holds BLANK for an empty cell, otherwise an index into mItems. An index past the end
		// of the list is treated as empty.
		final int index = world.grid[touchRow][touchColumn];
		final int size = world.mItems.size();
		if (index == World.BLANK || size <= index) {
			return null;
		}
		return world.mItems.get(index);
	}
	
	/**
	 * вызывается при изменении размеров
	 */
    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

        // Each theme sets padding and cell size as fractions of the view size, rounded to the
        // nearest pixel by adding 0.5 before the cast; e.g. theme 1 with a width of 1000 gives
        // paddingLeft (int)49.1 = 49 and width (int)154.5 = 154. Any other themeId leaves the
        // previous values.
        if(GamePreferences.themeId == 1){
			paddingLeft = (int) (0.5d + (right - left) * 0.0486);
			paddingTop = (int) (0.5d + (bottom - top) * 0.0480);
			width = (int) (0.5d + (right - left) * 0.924/6);
			height = (int) (0.5d + (bottom - top) * 0.920/6);
        } else if (GamePreferences.themeId == 2) {
			paddingLeft = (int) (0.5d + (right - left) * 0.0570);
			paddingTop = (int) (0.5d + (bottom - top) * 0.0400);
			width = (int) (0.5d + (right - left) * 0.920/6);
			height = (int) (0.5d + (bottom - top) * 0.920/6);
		} else if (GamePreferences.themeId == 3) {
			paddingLeft = (int) (0.5d + (right - left) * 0.0570);
			paddingTop = (int) (0.5d + (bottom - top) * 0.0400);
			width = (int) (0.5d + (right - left) * 0.940/6);
			height = (int) (0.5d + (bottom - top) * 0.920/6);
		} else if (GamePreferences.themeId == 4) {
			paddingLeft = (int) (0.5d + (right - left) * 0.0486);
			paddingTop = (int) (0.5d + (bottom - top) * 0.0360);
			width = (int) (0.5d + (right - left) * 0.910/6);
			height = (int) (0.5d + (bottom - top) * 0.910/6);
		}

        // A 140-pixel cell in theme 4 gives insetX 10, which drawCar adds on both sides of the
        // car.
        if(GamePreferences.themeId == 4){//Для темы 4 добавляем отступ формы
			insetX = width/14f;
			insetY = height/14f;
        }else{//Для остальных тем
			insetX = 0f;
			insetY = 0f;
        }
    }

	public float insetX;//Смещение нашей машинки X
	public float insetY;//Смещение нашей машинки Y

	/**
	 * None of the surface callbacks draw; within this class a frame is drawn only from
	 * onTouchEvent through drawing().
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {

	}

	/**
	 * обработчик событий для касаний к полю
	 */
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!touchable) {
			return true;
		}

		if(event.getAction() == MotionEvent.ACTION_DOWN) {
			selectedItem = getItemFromTouch(event.getX(), event.getY());
			lastX = event.getX();
			lastY = event.getY();

			if (selectedItem == null) {//Если тачнули не в иттем
				// Returning false on ACTION_DOWN means this view receives no further events of
				// that gesture.
				return false;
			}

			// The drag starts exactly at the car's grid position.
			dragX = getOffsetX(selectedItem.x1);
			dragY = getOffsetY(selectedItem.y1);

			// The copy is the undo entry for this drag; ACTION_UP removes it again if the car ends
			// where it began.
			originalItem = new Item(selectedItem);
			world.back.add(originalItem);
		}
		else if(event.getAction() == MotionEvent.ACTION_MOVE) {
			if (selectedItem != null) {
				float x = event.getX();
				float y = event.getY();
				deltaX = x - lastX;//Шаг дельты ХУ которя увеличиваеться
				deltaY = y - lastY;

				if(selectedItem.direction == World.HORIZONTAL)//горизонтальная
				{
					// Returning here skips the update of lastX/lastY, so sub-pixel steps add up.
					if (Math.abs(deltaX) < 1f) {
						return true;
					}

					if(deltaX > 0)  {//Двигаем вправо
						// The column under the car's right edge after this step, less half a cell,
						// so the car advances once that edge passes the middle of the next cell;
						// e.g. paddingLeft 0, width 100, x1 1, len 2, x2 2, dragX 100, deltaX 60
						// gives (100 + 200 + 60 − 50) / 100 = 3, which reaches x2 + 1.
						touchColumn = (int) ((dragX + (selectedItem.len * width) + deltaX - paddingLeft - width / 2) / width);
						if(touchColumn >= selectedItem.x2+1) {
							if(world.canmove(selectedItem, World.RIGHT)) {
								world.move(selectedItem, World.RIGHT);
								// After a move the drawn car is pinned to its new offset if this
								// step would overshoot it.
								if(dragX + deltaX > getOffsetX(selectedItem.x1))
									dragX = getOffsetX(selectedItem.x1);
								else
								    dragX += deltaX;
							}
							else {
								// Blocked: the car snaps back to its current cell.
								dragX = getOffsetX(selectedItem.x1);
							}
						}
						else {
							// Inside the current cell the car follows the finger when a move right
							// is allowed; when blocked it may still close a gap left of its offset
							// but never passes it.
							if(world.canmove(selectedItem, World.RIGHT))
								dragX += deltaX;
							else{
								if (dragX + deltaX < getOffsetX(selectedItem.x1))
									dragX += deltaX;
								else
									dragX = getOffsetX(selectedItem.x1);
							}
						}
					}
					else
					{//Двигаем влево
						// For a leftward step the left edge plus half a cell is used; e.g.
						// paddingLeft 0, width 100, x1 1, dragX 100, deltaX −60 gives (40 + 50) /
						// 100 = 0, which is x1 − 1, so the car moves left.
						touchColumn = (int) ((dragX + deltaX - paddingLeft + width / 2) / width);
						
						if(touchColumn <= selectedItem.x1-1) {
							if(world.canmove(selectedItem, World.LEFT)) {
								world.move(selectedItem, World.LEFT);
								// Mirror of the rightward clamp: the drawn car may not pass its
								// new offset to the left.
								if(dragX + deltaX < getOffsetX(selectedItem.x1))
									dragX = getOffsetX(selectedItem.x1);
								else
								    dragX += deltaX;
							}
							else{
                                dragX = getOffsetX(selectedItem.x1);
							}
						}
						else {
							if(world.canmove(selectedItem, World.LEFT))
								dragX += deltaX;
							else{
								if (dragX + deltaX > getOffsetX(selectedItem.x1))
									dragX += deltaX;
								else
									dragX = getOffsetX(selectedItem.x1);
							}
						}
					}
				}
				else
				{
					// Vertical cars follow the same rules on the Y axis, with rows, height and
					// y1/y2 in place of columns, width and x1/x2.
					if (Math.abs(deltaY) < 1f) {
						return true;
					}

					if(deltaY > 0)  {//Двигаем вниз
						touchRow = (int) ((dragY + deltaY + (selectedItem.len * height) - paddingTop - height / 2) / height);
						if(touchRow >= selectedItem.y2+1) {
							if(world.canmove(selectedItem, World.DOWN)) {
								world.move(selectedItem, World.DOWN);
								if(dragY + deltaY > getOffsetY(selectedItem.y1))
									dragY = getOffsetY(selectedItem.y1);
								else
								    dragY += deltaY;
							}
							else {
								dragY = getOffsetY(selectedItem.y1);
							}
						}
						else {
							if(world.canmove(selectedItem, World.DOWN))
								dragY += deltaY;
							else{
								if (dragY + deltaY < getOffsetY(selectedItem.y1))
									dragY += deltaY;
								else
									dragY = getOffsetY(selectedItem.y1);
							}
						}
					}
					else
					{//Двигаем вверх
						touchRow = (int) ((dragY + deltaY - paddingTop + height / 2) / height);
						if(touchRow <= selectedItem.y1-1) {
							if(world.canmove(selectedItem, World.UP)) {
								world.move(selectedItem, World.UP);
								if(dragY + deltaY < getOffsetY(selectedItem.y1))
									dragY = getOffsetY(selectedItem.y1);
								else
								    dragY += deltaY;
							}
							else{
                                dragY = getOffsetY(selectedItem.y1);
							}
						}
						else {
							if(world.canmove(selectedItem, World.UP))
								dragY += deltaY;
							else{
								if (dragY + deltaY > getOffsetY(selectedItem.y1))
									dragY += deltaY;
								else
									dragY = getOffsetY(selectedItem.y1);
							}
						}
					}
				}
				// Redraws on the calling thread, then records the finger position from which later
				// deltas are measured.
				drawing();

				lastX = x;
				lastY = y;
			}
		}//ACTION_MOVE
		else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            if (selectedItem != null) {
                // Equal bounds mean the drag ended where it began, so the undo entry pushed on
                // ACTION_DOWN is dropped and no move is counted.
                if (originalItem.x1 == selectedItem.x1 &&
                        originalItem.x2 == selectedItem.x2 &&
                        originalItem.y1 == selectedItem.y1 &&
                        originalItem.y2 == selectedItem.y2) {
                    if (world.back.size() > 0) {
                        world.back.remove(world.back.size() - 1);
                    }
                } else {

					if(GamePreferences.themeId == 3){//Для темы 3 звук камня
                        MusicPlayer.playSoundId(R.raw.move_stone);
                    }
					else {//Если любая другая тема
                        MusicPlayer.playSoundId(R.raw.button1);
                    }

                    GamePreferences.moves += 1;//Добавляем ход
                    handler.sendEmptyMessage(GAME_UPDATE_MOVE);//Отображаем ходы на экране
                }

                // Every release with a selected car, moved or not, checks whether the player car
                // at GameRunActivity.playerIndex has x1 0 and y1 2; if so, the undo history is
                // cleared and GAME_WIN is sent.
                if(world.mItems.get(GameRunActivity.playerIndex).x1 == 0 &&
                        world.mItems.get(GameRunActivity.playerIndex).y1 == 2)
                {
                    world.back.clear();

                    handler.sendEmptyMessage(GAME_WIN);
                }

                // With no selection, drawCar places the car at its grid offset, snapping it to the
                // cell it ended in.
                selectedItem = null;

                drawing();
            }
		}
		return true;
	}

	public void setHandler(final Handler mHandler) {
		this.handler = mHandler;
	}
	
	/**
	 * Message codes sent to handler; the receiver has to use the same values.
	 */
	private static final int GAME_WIN = 5;
	private static final int GAME_UPDATE_MOVE = 4;
}
