// Stand-in for the image viewer SDK: hands the image URL to the host's viewer.
package com.tormevex.tools.imageviewer;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class n {

    public static void a(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.parse(url), "image/*");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
