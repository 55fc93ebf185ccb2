/*
 * Draws the pieces of a World on a grid of cells and lets the user drag one piece at a time along
 * its own axis. onLayout derives the padding and cell size from the view size (a sixth of the
 * padded area per cell). Touches map to cells through those numbers, and getOffsetX/getOffsetY
 * turn cells back into pixels. While dragging, the selected piece has a free pixel position
 * (itemX, itemY) that onDraw uses in place of its grid cell, and the grid changes only through
 * World.canmove and World.move once the piece's leading edge passes the middle of the next cell.
 * On release the piece is drawn back on its cell and setFingerAnim posts a message to the handler.
 * setWorld and setHandler must be called and a layout pass done before touches arrive, because
 * width and height start at 0 and getItemFromTouch divides by them.
 */
package ru.zenvalia.car.game;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import ru.zenvalia.car.R;

public class GameCourse extends View {

    /**
     * Pieces and occupancy grid shared with the game; onDraw and every touch read it, so it must
     * be set through setWorld first.
     */
    public World world;

    /**
     * Piece being dragged: set on ACTION_DOWN over a piece and cleared on ACTION_UP or
     * ACTION_CANCEL; while it is set, onDraw places it at itemX/itemY instead of its cell.
     */
    public Item selectedItem = null;

    /**
     * Pointer position of the last processed event; ACTION_MOVE deltas are measured from it, and
     * it is not advanced when a move is too small to act on, so small moves add up.
     */
    public float lastTouchX;
    public float lastTouchY;

    public final Paint paint = new Paint();

    public int paddingLeft; // 关卡边距
    public int paddingTop;

    /**
     * Scratch values overwritten by getItemFromTouch and by the drag maths, not a lasting record
     * of the selection.
     */
    public int row;
    public int column;// 行列

    /**
     * Cell height and width in pixels, set in onLayout and 0 until then.
     */
    public int height; // 块大小
    public int width;

    /**
     * Pointer movement since lastTouchX/lastTouchY for the current ACTION_MOVE event.
     */
    public float dragDeltaX; // 坐标偏移
    public float dragDeltaY;

    /**
     * Extra pixels added on every side of each drawn bitmap; onLayout resets both to 0.
     */
    public float marginX;
    public float marginY;

    /**
     * Top-left pixel of the dragged piece, which may lie between cells; the piece's x1/y1 keep its
     * grid cell.
     */
    public float itemX;
    public float itemY;

    /**
     * Index in world.mItems of the piece the finger pointer refers to; setFingerAnim only ever
     * lowers it, from 3 toward 0.
     */
    public int index = 3;

    /**
     * Pointer position in the parent's coordinates, written by setFingerAnim just before it sends
     * message 2 or 3.
     */
    public float offsetX;
    public float offsetY;

    /**
     * Receives empty message 1 when a piece is picked up and 2, 3 or 4 from setFingerAnim; it must
     * be set before the first touch on a piece.
     */
    public Handler handler;

    public GameCourse(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setAntiAlias(true);
    }

    /**
     * Returns the piece in the touched cell, or null outside the grid or on an empty cell (BLANK in
     * grid). It also overwrites the shared row and column fields. A touch left of or above the
     * padding maps to a negative column or row, outside the grid.
     */
    public Item getItemFromTouch(float x, float y) {
        column = Math.floorDiv((int) x - paddingLeft, width);
        row = Math.floorDiv((int) y - paddingTop, height);
        if (World.validate(row, column)) {
            // Grid cells hold an index into world.mItems, or BLANK when empty.
            int i = world.grid[row][column];
            if (i != World.BLANK)
                return world.mItems.get(i);
        }


        return null;
    }

    @SuppressLint("DrawAllocation")
    @Override
    public void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Items are drawn in list order, so a later item paints over an earlier one where they
        // overlap.
        for (int i = 0; i < world.mItems.size(); i++) {
            Item item = world.mItems.get(i);
            // Items with no bitmap or a recycled one are skipped instead of being passed to
            // drawBitmap.
            if (item.bitmap == null || item.bitmap.isRecycled()) {
                continue;
            }
            // The whole bitmap is stretched into dst, whatever its own size.
            Rect src = new Rect(0, 0, item.bitmap.getWidth(),
                    item.bitmap.getHeight());
            RectF dst = null;
            // Pixel top-left of the item's grid cell; the selected item ignores it and is drawn at
            // itemX/itemY.
            int x = getOffsetX(item.x1);
            int y = getOffsetY(item.y1);

            if (item.direction == World.HORIZONTAL) { // horizontal
                if (selectedItem != null && selectedItem == item) {
                    // Non-player pieces of length 2 are drawn rotated: dst is built upright around
                    // the piece's centre with its long side vertical, and the 90 degree turn lays
                    // it over the horizontal cells. With cells of 100 and x = y = 50, the centre
                    // is (150, 100), dst is (100, 0)-(200, 200), and after rotation it covers (50,
                    // 50)-(250, 150).
                    if (item.len == 2 && item.isPlayer == 0) {
                        // save/restore brackets the rotation so the items drawn after this one are
                        // not rotated.
                        canvas.save();
                        PointF pf = new PointF(
                                itemX + item.len * width / 2,
                                itemY + height / 2);
                        canvas.rotate(90, pf.x, pf.y);
                        dst = new RectF(pf.x - height / 2 - marginX, pf.y - item.len
                                * width / 2 - marginY, pf.x + height / 2 + marginX, pf.y + item.len
                                * width / 2 + marginY);
                        canvas.drawBitmap(item.bitmap, src, dst, paint);
                        canvas.restore();
                    } else {
                        dst = new RectF(itemX - marginX, itemY - marginY,
                                itemX + item.len * width + marginX, itemY + height
                                + marginY);
                        canvas.drawBitmap(item.bitmap, src, dst, paint);
                    }
                } else {
                    // Same rotation as for the selected piece, centred on the grid cell instead of
                    // itemX/itemY.
                    if (item.len == 2 && item.isPlayer == 0) {
                        canvas.save();
                        PointF pf = new PointF(x + item.len * width / 2, y + height / 2);
                        canvas.rotate(90, pf.x, pf.y);
                        dst = new RectF(pf.x - height / 2 - marginX, pf.y - item.len
                                * width / 2 - marginY, pf.x + height / 2 + marginX, pf.y + item.len
                                * width / 2 + marginY);
                        canvas.drawBitmap(item.bitmap, src, dst, paint);
                        canvas.restore();
                    } else {
                        dst = new RectF(x - marginX, y - marginY, x + item.len
                                * width + marginX, y + height + marginY);
                        canvas.drawBitmap(item.bitmap, src, dst, paint);
                    }
                }
            } else if (item.direction == World.VERTICAL) { // vertical
                if (selectedItem != null && selectedItem == item) {
                    // Vertical pieces of length 3 get the opposite treatment: dst is laid out with
                    // its long side horizontal, and the rotation stands it up over the vertical
                    // cells.
                    if (item.len == 3) {
                        canvas.save();
                        PointF pf = new PointF(
                                itemX + width / 2,
                                itemY + item.len * height / 2);
                        canvas.rotate(90, pf.x, pf.y);
                        dst = new RectF(pf.x - item.len * height / 2 - marginX, pf.y - width
                                / 2 - marginY, pf.x + item.len * height / 2 + marginX, pf.y + width / 2
                                + marginY);
                        canvas.drawBitmap(item.bitmap, src, dst, paint);
                        canvas.restore();
                    } else {
                        dst = new RectF(itemX - marginX, itemY - marginY,
                                itemX + width + marginX, itemY + item.len
                                * height + marginY);
                        canvas.drawBitmap(item.bitmap, src, dst, paint);
                    }
                } else {
                    if (item.len == 3) {
                        canvas.save();
                        PointF pf = new PointF(x + width / 2, y + item.len * height / 2);
                        canvas.rotate(90, pf.x, pf.y);
                        dst = new RectF(pf.x - item.len * height / 2 - marginX, pf.y - width
                                / 2 - marginY, pf.x + item.len * height / 2 + marginX, pf.y + width / 2
                                + marginY);
                        canvas.drawBitmap(item.bitmap, src, dst, paint);
                        canvas.restore();
                    } else {
                        dst = new RectF(x - marginX, y - marginY, x + width
                                + marginX, y + item.len * height + marginY);
                        canvas.drawBitmap(item.bitmap, src, dst, paint);
                    }
                }
            }
        }
    }

    @Override
    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        int gridWidth = right - left;
        int gridHeight = bottom - top;
        // Padding and cell size are fixed fractions of the view size, rounded to nearest by adding
        // 0.5. For a 1000 px wide view, paddingLeft is 49 and width is 154, so six columns end at
        // 973 px.
        paddingLeft = (int) (gridWidth * 0.0486 + 0.5);
        paddingTop = (int) (gridHeight * 0.048 +0.5);
        width = (int) (gridWidth * 0.924 / 6 + 0.5);
        height = (int) (gridHeight * 0.92 / 6 + 0.5);

        // No extra border around drawn pieces.
        marginX = 0.0f;
        marginY = 0.0f;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // getItemFromTouch also overwrites row and column.
            selectedItem = getItemFromTouch(event.getX(), event.getY());
            lastTouchX = event.getX();
            lastTouchY = event.getY();
            // Returning true even off a piece keeps the gesture, and later moves are ignored while
            // selectedItem is null.
            if (selectedItem == null)
                return true;
            handler.sendEmptyMessage(1);
            // The drag starts from the piece's exact cell position, not from the finger, so the
            // piece does not jump on pick-up.
            itemX = getOffsetX(selectedItem.x1);
            itemY = getOffsetY(selectedItem.y1);
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            if (selectedItem != null) {
                // 获得本次偏差的X,Y
                float x = event.getX();
                float y = event.getY();
                dragDeltaX = x - lastTouchX;
                dragDeltaY = y - lastTouchY;
                // Horizontal pieces follow only the x movement and vertical ones only y. A move
                // under half a pixel returns before lastTouchX/lastTouchY are updated, so it is
                // added to the next delta rather than lost.
                if (selectedItem.direction == World.HORIZONTAL) {
                    // 处理拖拽
                    if (Math.abs(dragDeltaX) < 0.5)
                        return true;
                    if (dragDeltaX > 0) {// 正向移动
                        // This is the column reached by the piece's right edge less half a cell,
                        // so the piece enters the next cell once that edge passes the cell's
                        // middle. With cells of 100, no padding, a piece in columns 1 to 2 at
                        // itemX 100 and a delta of 60, (100 + 200 + 60 - 50) / 100 = 3, which
                        // equals x2 + 1.
                        column = (int) ((itemX + selectedItem.len * width
                                + dragDeltaX - paddingLeft - width / 2) / width);
                        if (column >= selectedItem.x2 + 1) {// 进入新格子
                            // 是否移动
                            if (world.canmove(selectedItem, World.RIGHT)) {
                                // After the move the checks below read selectedItem.x1 again, so
                                // the drawn position is kept at or left of the piece's new cell.
                                world.move(selectedItem, World.RIGHT);
                                if (itemX + dragDeltaX > getOffsetX(selectedItem.x1)) {
                                    itemX = getOffsetX(selectedItem.x1);
                                } else {
                                    itemX += dragDeltaX;
                                }
                            } else {
                                itemX = getOffsetX(selectedItem.x1);
                            }
                        } else {// 未进入新格子
                            // Still inside the current cells, the piece may slide right freely but
                            // not left of its own cell.
                            if (world.canmove(selectedItem, World.RIGHT)) {
                                if (itemX + dragDeltaX < getOffsetX(selectedItem.x1)) {
                                    itemX = getOffsetX(selectedItem.x1);
                                } else {
                                    itemX += dragDeltaX;
                                }
                            } else {
                                // When blocked on the right, movement is kept only while it stays
                                // left of the cell position; otherwise the piece snaps back to it.
                                if (itemX + dragDeltaX < getOffsetX(selectedItem.x1)) {
                                    itemX += dragDeltaX;
                                } else {
                                    itemX = getOffsetX(selectedItem.x1);
                                }
                            }
                        }
                    } else {
                        // This is the column of the left edge plus half a cell, so the piece
                        // enters the previous cell once its left edge passes that cell's middle.
                        // With cells of 100, no padding, itemX 100 and a delta of -60, (40 + 50) /
                        // 100 = 0, which is x1 - 1 for a piece in column 1.
                        column = (int) ((itemX + dragDeltaX - paddingLeft + width / 2) / width);
                        if (column <= selectedItem.x1 - 1) {// 进入上一个格子
                            // 是否移动
                            if (world.canmove(selectedItem, World.LEFT)) {
                                world.move(selectedItem, World.LEFT);
                                itemX += dragDeltaX;
                            } else {
                                itemX = getOffsetX(selectedItem.x1);
                            }
                        } else {
                            // Leftward moves inside the current cells are applied unclamped when
                            // the piece can move left; when it cannot, the piece may not pass left
                            // of its cell.
                            if (world.canmove(selectedItem, World.LEFT)) {
                                itemX += dragDeltaX;
                            } else {
                                if (itemX + dragDeltaX > getOffsetX(selectedItem.x1)) {
                                    itemX += dragDeltaX;
                                } else {
                                    itemX = getOffsetX(selectedItem.x1);
                                }
                            }
                        }
                    }
                } else {
                    // 处理拖拽
                    if (Math.abs(dragDeltaY) < 0.5)
                        return true;
                    // Vertical drags mirror the horizontal ones, using rows, y1/y2 and DOWN/UP.
                    if (dragDeltaY > 0) {//正向移动
                        // This is the row reached by the bottom edge less half a cell, as for
                        // columns to the right.
                        row = (int) ((itemY + dragDeltaY + selectedItem.len * height
                                - paddingTop - height / 2) / height);
                        if (row >= selectedItem.y2 + 1) {//进入新格子
                            //是否移动
                            if (world.canmove(selectedItem, World.DOWN)) {
                                world.move(selectedItem, World.DOWN);
                                if (itemY + dragDeltaY > getOffsetY(selectedItem.y1)) {
                                    itemY = getOffsetY(selectedItem.y1);

                                } else {
                                    itemY += dragDeltaY;
                                }
                            } else {
                                itemY = getOffsetY(selectedItem.y1);
                            }
                        } else {//未进入新格子
                            // Unlike the rightward case, a downward slide inside the current cells
                            // is not clamped against the cell position.
                            if (world.canmove(selectedItem, World.DOWN)) {
                                itemY += dragDeltaY;
                            } else {
                                if (itemY + dragDeltaY < getOffsetY(selectedItem.y1)) {
                                    itemY += dragDeltaY;
                                } else {
                                    itemY = getOffsetY(selectedItem.y1);
                                }
                            }
                        }
                    } else {
                        // This is the row of the top edge plus half a cell, as for columns to the
                        // left.
                        row = (int) ((itemY + dragDeltaY - paddingTop + height / 2) / height);
                        if (row <= selectedItem.y1 - 1) {//进入上一个格子
                            //是否移动
                            if (world.canmove(selectedItem, World.UP)) {
                                world.move(selectedItem, World.UP);
                                // After moving up, the piece is not drawn above its new cell.
                                if (itemY + dragDeltaY < getOffsetY(selectedItem.y1)) {
                                    itemY = getOffsetY(selectedItem.y1);
                                } else {
                                    itemY += dragDeltaY;
                                }
                            } else {
                                itemY = getOffsetY(selectedItem.y1);
                            }
                        } else {
                            if (world.canmove(selectedItem, World.UP)) {
                                itemY += dragDeltaY;
                            } else {
                                if (itemY + dragDeltaY > getOffsetY(selectedItem.y1)) {
                                    itemY += dragDeltaY;
                                } else {
                                    itemY = getOffsetY(selectedItem.y1);
                                }
                            }
                        }
                    }
                }
                // lastTouchX/lastTouchY advance only after a handled move, so the next delta
                // starts where this itemX/itemY was computed.
                invalidate();
                lastTouchX = x;
                lastTouchY = y;
            }
        } else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
            if(selectedItem != null){
                // setFingerAnim runs before selectedItem is cleared and reads the pieces' grid
                // cells, which already hold any moves made during the drag.
                setFingerAnim();
                selectedItem = null;
                // Redrawing with no selection puts the released piece exactly on its grid cell.
                invalidate();
                MusicPlayer.playSoundId(R.raw.button1);
            }
        }
        return true;
    }

    /**
     * Checks the piece at index and, when it meets that step's condition, drops to the next piece
     * and checks again, so several steps can pass in one call. The conditions are: piece 3 at y1 0
     * or 4 and up, piece 2 at x1 0, piece 1 at y1 3 and up, and piece 0 at x1 0 with y1 2. Passing
     * the last step sends message 4 and returns; otherwise the pointer is placed over the piece at
     * the current index.
     */
    public void setFingerAnim(){
        Item item = world.mItems.get(index);
        if(index == 3){
            if(item.y1 == 0 || item.y1 >= 4){
                index -= 1;
                if(world.mItems.get(index).x1 == 0) {
                    index -= 1;
                    if(world.mItems.get(index).y1 >= 3) {
                        index -= 1;
                        if(world.mItems.get(index).x1 == 0 && world.mItems.get(index).y1 == 2){
                            handler.sendEmptyMessage(4);
                            return;
                        }
                    }
                }
            }
        }else if(index == 2){
            if(item.x1 == 0) {
                index -= 1;
                if (world.mItems.get(index).y1 >= 3) {
                    index -= 1;
                    if(world.mItems.get(index).x1 == 0 && world.mItems.get(index).y1 == 2){
                        handler.sendEmptyMessage(4);
                        return;
                    }
                }
            }
        }else if(index == 1){
            if(item.y1 >= 3) {
                index -= 1;
                if(world.mItems.get(index).x1 == 0 && world.mItems.get(index).y1 == 2){
                    handler.sendEmptyMessage(4);
                    return;
                }
            }
        }else if(index == 0){
            if(item.x1 == 0 && item.y1 == 2){
                handler.sendEmptyMessage(4);
                return;
            }
        }
        // Read again because index may have dropped during the checks above.
        item = world.mItems.get(index);
        if(item.direction == World.VERTICAL){
            // The pointer sits a quarter cell in from the left and 70% of the way down a vertical
            // piece; getLeft/getTop move it into the parent's coordinates.
            offsetX = getOffsetX(item.x1) + width/4 + getLeft();
            offsetY = getOffsetY(item.y1) + item.len * height * 0.7f + getTop();
            handler.sendEmptyMessage(2);
        } else{
            // For a horizontal piece the pointer sits 40% along its length and 70% down the cell.
            offsetX = getOffsetX(item.x1) + item.len * width * 0.4f + getLeft();
            offsetY = getOffsetY(item.y1) + height * 0.7f + getTop();
            handler.sendEmptyMessage(3);
        }
    }

    /**
     * Left pixel of column x: with paddingLeft 49 and width 154, column 2 starts at 357.
     */
    public int getOffsetX(int x) {
        return paddingLeft + width * x;
    }

    /**
     * Top pixel of row y, computed the same way from paddingTop and height.
     */
    public int getOffsetY(int y) {
        return paddingTop + height * y;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    public void setHandler(Handler h){
        this.handler = h;
    }

    /**
     * Must be called before the view is drawn or touched, since onDraw and onTouchEvent use world
     * without a null check.
     */
    public void setWorld(World mWorld) {
        world = mWorld;
    }
}
