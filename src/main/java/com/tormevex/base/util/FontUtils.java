package com.tormevex.base.util;

import android.graphics.Typeface;
import android.widget.TextView;

public class FontUtils {

    /**
     * Sets the light sans-serif typeface on the text view.
     */
    public static void populateRobotLight(TextView textView) {
        textView.setTypeface(Typeface.create("sans-serif-light", Typeface.NORMAL));
    }
}
