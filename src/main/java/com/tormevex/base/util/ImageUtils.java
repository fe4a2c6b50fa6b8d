/*
 * Decodes bitmaps from resources or files in RGB_565, two bytes per pixel instead of four, with no
 * scaling.
 */
package com.tormevex.base.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.InputStream;

public class ImageUtils {

    /**
     * Decodes a bitmap resource with a small pixel format to save memory.
     */
    public static Bitmap readBitMap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        // RGB_565 has no alpha channel, so transparent areas of the image come out opaque.
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        InputStream is = context.getResources().openRawResource(resId);
        return BitmapFactory.decodeStream(is, null, opt);
    }

    /**
     * Decodes an image file; null when the path is empty, the file is missing or not an image.
     */
    public static Bitmap readBitMapByFile(Context context, String path) {
        // These checks catch empty and missing paths early; decodeFile still returns null for a
        // file it cannot read as an image.
        if (path == null || path.length() == 0 || !new File(path).isFile()) {
            return null;
        }
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        return BitmapFactory.decodeFile(path, opt);
    }
}
