/*
 * Converts the display's pixel width to dp by dividing by density and truncating; 1080 px at
 * density 3.0 gives 360.
 */
package ru.zenvalia.car;

import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {
    public static final ScreenUtil INSTANCE = new ScreenUtil();

    /**
     * The screen's width in dp.
     */
    public int getScreenWidth(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return (int) (metrics.widthPixels / metrics.density);
    }
}
