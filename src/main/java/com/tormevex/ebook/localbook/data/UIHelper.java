/*
 * Reads the display size from the context's resources. The dip variants divide pixels by density
 * and drop the fraction.
 */
package com.tormevex.ebook.localbook.data;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen sizes in pixels and in dp.
 */
public class UIHelper {

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    public static int getScreenWidthDip(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // E.g. 1080 pixels at density 3.0 gives 360, and 1080 at density 2.75 gives 392, the .7
        // dropped by the int cast.
        return (int) (dm.widthPixels / dm.density);
    }

    public static int getScreenHeightDip(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        return (int) (dm.heightPixels / dm.density);
    }
}
