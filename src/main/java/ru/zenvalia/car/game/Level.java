/*
 * Holds a level's pieces in order; reset empties the list for reuse.
 */
package ru.zenvalia.car.game;

import java.util.ArrayList;

public class Level {

    public ArrayList<Item> mItems;

    public Level() {
        mItems = new ArrayList<Item>();
    }

    public void reset() {
        mItems.clear();
    }
}
