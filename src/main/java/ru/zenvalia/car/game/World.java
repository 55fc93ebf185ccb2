/*
 * Models a 6 by 6 sliding-block board where each grid cell holds the index in mItems of the item
 * covering it, or BLANK. setWorld loads a level's items and calls setGridFromItems to paint them.
 * Callers test a move with a canmove overload before calling the matching move, which updates the
 * item's coordinates and the grid together. backStep undoes moves from the snapshots kept in back.
 * Each item lies on one row (HORIZONTAL) or one column (VERTICAL), and move changes only the
 * coordinates along that line.
 */
package ru.zenvalia.car.game;

import java.util.ArrayList;

public class World {
    /**
     * Undoes one move using the last snapshot in back, looked up by its id in mItems: the item's
     * current cells are cleared, its snapshot cells get its id, the snapshot is copied into the
     * item and GamePreferences.backstep is counted up. Returns false and changes nothing when back
     * is empty.
     */
    public boolean backStep(){
        int size=back.size();
        if (size<=0)
            return false;
        Item snapshot=back.get(size-1);

        Item current=mItems.get(snapshot.id);
        if (current.direction==HORIZONTAL) {
                for (int i = current.x1; i <= current.x2; i++)
                    grid[current.y1][i]=BLANK;
                // A horizontal item stays on one row, so the current row y1 is used for the
                // snapshot span as well.
                for (int i = snapshot.x1; i <= snapshot.x2; i++)
                    grid[current.y1][i]=snapshot.id;
        } else{
            for (int i = current.y1; i <= current.y2; i++)
                grid[i][current.x1]=BLANK;
            for (int i = snapshot.y1; i <= snapshot.y2; i++)
                grid[i][snapshot.x1]=snapshot.id;
        }
        current.setItem(snapshot);
        back.remove(size-1);
        GamePreferences.backstep++;
        return true;
    }


    public int playerIndex;


    /**
     * Slides the item dis cells with no checks, so callers must first get true from canmove(item,
     * dir, dis). The old span is cleared before the new one is painted so overlapping cells end up
     * filled: x1=1, x2=2 moved RIGHT by 1 clears cells 1 to 2, then fills 2 to 3. Any dir other
     * than LEFT for a horizontal item, or UP for a vertical one, moves it right or down.
     */
    public void move(Item item, int dir, int dis){
        byte[] row=grid[item.y1];
        // The item's own grid value is read before clearing, so the same value is painted at the
        // new place.
        byte b=row[item.x1];
        if (item.direction==HORIZONTAL){
            for (int i = item.x1; i <=item.x2 ; i++) {
                grid[item.y1][i]=BLANK;
            }
            if (dir==LEFT) {
                item.x1 -= dis;
                item.x2 = (byte) (item.x2 - dis);
            } else {
                item.x1=(byte) (item.x1+dis);
                item.x2 = (byte) (item.x2 + dis);
            }
            for (int i = item.x1; i <=item.x2 ; i++) {
                grid[item.y1][i]=b;
            }
        }
        else{
            for (int i = item.y1; i <=item.y2 ; i++) {
                grid[i][item.x1]=BLANK;
            }
            if (dir==UP) {
                item.y1 -= dis;
                item.y2 = (byte) (item.y2 - dis);
            } else {
                item.y1=(byte) (item.y1+dis);
                item.y2 = (byte) (item.y2 + dis);
            }
            for (int i = item.y1; i <=item.y2 ; i++) {
                grid[i][item.x1]=b;
            }
        }
    }

    /**
     * Clears the grid and the item list only; back, level and playerIndex keep their values.
     */
    public void reset(){
        for (int i = 0; i < ROWS; i++) {
            for (int j = 0; j < COLS; j++) {
                grid[i][j]=BLANK;
            }
        }
        mItems.clear();
    }

    /**
     * One-cell version of move; a dir that does not match the item's axis leaves the item and grid
     * unchanged.
     */
    public void move(Item item,int dir){
        byte[] row=grid[item.y1];

        byte b=row[item.x1];
        if (item.direction==HORIZONTAL){
            if (dir==LEFT) {

                for (int i = item.x1; i <=item.x2 ; i++) {
                    this.grid[item.y1][i]=BLANK;
                }
                item.x1 -= 1;
                item.x2 = (byte) (item.x2 - 1);
                for (int i = item.x1; i <=item.x2 ; i++) {
                    this.grid[item.y1][i]=b;
                }
            }else if (dir==RIGHT) {
                for (int i = item.x1; i <=item.x2 ; i++) {
                    this.grid[item.y1][i]=BLANK;
                }
                item.x1=(byte) (item.x1+1);
                item.x2 = (byte) (item.x2 + 1);
                for (int i = item.x1; i <=item.x2 ; i++) {
                    this.grid[item.y1][i]=b;
                }
            }
        }

        else if (item.direction==VERTICAL){
            if (dir==UP) {
                for (int i = item.y1; i <=item.y2 ; i++) {
                    this.grid[i][item.x1]=BLANK;
                }
                item.y1 -= 1;
                item.y2 = (byte) (item.y2 - 1);
                for (int i = item.y1; i <=item.y2 ; i++) {
                    this.grid[i][item.x1]=b;
                }
            }else if (dir==DOWN) {
                for (int i = item.y1; i <=item.y2 ; i++) {
                    this.grid[i][item.x1]=BLANK;
                }
                item.y1=(byte) (item.y1+1);
                item.y2 = (byte) (item.y2 + 1);
                for (int i = item.y1; i <=item.y2 ; i++) {
                    this.grid[i][item.x1]=b;
                }
            }
        }
    }

    /**
     * Checks only the one cell just beyond the item's leading end; a dir that does not match the
     * axis returns false.
     */
    public boolean canmove(Item item,int dir){
        boolean res=false;
        if (item.direction==VERTICAL && dir==UP){
            if (item.y1-1>=0 && grid[item.y1-1][item.x1]==BLANK)
                res=true;
        }else if (item.direction==VERTICAL && dir==DOWN){
            if (item.y2+1<ROWS && grid[item.y2+1][item.x1]==BLANK)
                res=true;
        }
        else if (item.direction==HORIZONTAL && dir==RIGHT){
            if (item.x2+1<COLS && grid[item.y1][item.x2+1]==BLANK)
                res=true;
        }else if (item.direction==HORIZONTAL && dir==LEFT){
            if (item.x1-1>=0 && grid[item.y1][item.x1-1]==BLANK)
                res=true;
        }
        return res;
    }

    /**
     * Copies the items through Item's copy constructor and the grid cell by cell; back, level, pos
     * and playerIndex stay at their defaults.
     */
    public World(World world){
        for (int i = 0; i <world.mItems.size() ; i++) {
            mItems.add(new Item(world.mItems.get(i)));
        }
        for (int i = 0; i <world.grid.length ; i++) {
            for (int j = 0; j <world.grid[i].length ; j++) {
                grid[i][j]=world.grid[i][j];
            }
        }
    }
    public World(){}
    public long pos;
    public Level level;
    public static final int ROWS = 6;
    public static final int COLS = 6;
    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;
    public static final int UP = 1;
    public static final int DOWN = 2;
    public static final int RIGHT = 3;
    public static final int LEFT = 4;

    public static final int BLANK = -1;
    public byte[][] grid = new byte[ROWS][COLS];
    /**
     * x is checked against ROWS and y against COLS; both are 6, so the result is the same either
     * way.
     */
    public static boolean validate(int x, int y) {
        return x >= 0 && x < ROWS && y >= 0 && y < COLS;
    }
    public ArrayList<Item> back=new ArrayList<>();
    /**
     * Clears every cell, then gives each item's cells its index in mItems, so grid values match
     * list positions. playerIndex ends as the index of the last item with isPlayer equal to 1.
     */
    public void setGridFromItems() {
        for (int y = 0; y < ROWS; y++) {
            for (int x = 0; x < COLS; x++) {
                grid[y][x] = BLANK;
            }
        }

        for (byte id = 0; id < mItems.size(); id++) {
            Item item = mItems.get(id);
            if (item.isPlayer==1){
                playerIndex=id;
            }
            if (item.direction == VERTICAL) {
                for (int i = item.y1; i <= item.y2; i++)
                    grid[i][item.x1] = id;
            } else {
                for (int i = item.x1; i <= item.x2; i++)
                    grid[item.y1][i] = id;
            }
        }

    }
    public ArrayList<Item> mItems = new ArrayList<Item>();


    /**
     * id is one-based: level 1 is built by LevelFactory.creator(0). Items are added as the level's
     * own objects, so later moves change them in place.
     */
    public void setWorld(int id){
        this.reset();
        Item item;
        this.level = LevelFactory.creator(id - 1);
        int size = this.level.mItems.size();
        for (int i = 0; i < size; i++) {
            item = this.level.mItems.get(i);
            this.mItems.add(item);
        }
        setGridFromItems();
    }
    /**
     * True only if all dis cells in that direction are inside the grid and BLANK. Example: UP
     * with y1=2 and dis=2 checks rows 1 and 0. dis=0 checks no cells.
     */
    public boolean canmove(Item item, int dir, int dis) {
        boolean res=false;
        if (item.direction==VERTICAL && dir==UP){
            // y1 >= dis keeps the lowest checked row, y1 - dis, at 0 or above; the DOWN and RIGHT
            // cases bound the far end by ROWS and COLS the same way.
            if (item.y1>=dis) {
                for (int i = item.y1-1; i>=item.y1-dis ; i--) {
                    if (grid[i][item.x1]!=BLANK)
                        return false;

                }
            res=true;
            }
        }if (item.direction==VERTICAL && dir==DOWN){
            if (item.y2+dis<ROWS) {
                for (int i = item.y2+1; i<=item.y2+dis  ; i++) {
                    if (grid[i][item.x1]!=BLANK)
                        return false;
                }
                res=true;
            }
        }if (item.direction==HORIZONTAL && dir==LEFT){
            if (item.x1>=dis) {
                for (int i = item.x1-1; i>=item.x1-dis ; i--) {
                    if (grid[item.y1][i]!=BLANK)
                        return false;
                }
                res=true;
            }
        }if (item.direction==HORIZONTAL && dir==RIGHT){
            if (item.x2+dis<COLS) {
                for (int i = item.x2+1; i<=item.x2+dis  ; i++) {
                    if (grid[item.y1][i]!=BLANK)
                        return false;
                }
                res=true;
            }
        }


        return res;
    }
}
