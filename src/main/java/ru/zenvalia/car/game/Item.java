/*
 * Holds one level piece: its id, head cell x1,y1 and tail cell x2,y2 on the grid, direction,
 * player flag, length and an optional bitmap. reset puts every field back to an unset marker, and
 * the copy constructor copies all fields but bitmap.
 */
package ru.zenvalia.car.game;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Item {

    public byte id;                // 编号
    public byte x1, y1, x2, y2;
    public byte direction;         // 方向 0:沿 y 1:沿 x
    public byte isPlayer;          // 是不是玩家 0:no 1:yes
    public byte len;

    public Item() {
        reset();
    }

    public void reset() {
        id = -1;
        x1 = y1 = -1;
        x2 = -1;
        y2 = -2;
        direction = isPlayer = -2;
        len = 0;
        bitmap = null;
    }

    /**
     * Copies only id and the two end cells; direction, isPlayer, len and bitmap keep their current
     * values.
     */
    public void setItem(Item item) {
        id = item.id;
        x1 = item.x1;
        y1 = item.y1;
        x2 = item.x2;
        y2 = item.y2;
    }

    public Item(Item item) {
        id = item.id;
        x1 = item.x1;
        y1 = item.y1;
        x2 = item.x2;
        y2 = item.y2;
        direction = item.direction;
        isPlayer = item.isPlayer;
        len = item.len;
    }

    public Bitmap bitmap;

    public void draw(Canvas canvas) {
    }
}
