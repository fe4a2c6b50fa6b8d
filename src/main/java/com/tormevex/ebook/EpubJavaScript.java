/*
 * Builds the CSS that lays out an EPUB page in a WebView as fixed-width columns sized from the
 * screen and a gap.
 */
package com.tormevex.ebook;

import android.app.Activity;

public class EpubJavaScript {
    public static String getWebCss(int columnWidth, int sreenHeight, int gap, Activity activity) {
        // Example: columnWidth 400, height 800, gap 20 and dip2px giving 36 produce top padding
        // 56px, a height of 724px and a column width of 380px.
        int paddingTop = DensityUtil.dip2px(activity, 12.0F) + gap;
        return " html {  padding: " + paddingTop + "px 0px " + gap + "px " + gap + "px; height: " + (sreenHeight - gap - paddingTop) + "px;  -webkit-column-gap: " + gap + "px;  -webkit-column-width: " + (columnWidth - gap) + "px; width : " + (columnWidth - gap) + "px;} img { display: block; margin-left: auto; margin-right: auto; max-height: 100% !important; max-width: 100% !important; height : auto !important;}";
    }
}
