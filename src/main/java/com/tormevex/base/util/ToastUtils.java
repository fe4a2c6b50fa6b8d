/*
 * Shows short toasts; the one-argument form uses the application context, so it needs no activity
 * but needs ETApplication.onCreate to have run.
 */
package com.tormevex.base.util;

import android.content.Context;
import android.widget.Toast;

import com.tormevex.base.ETApplication;

public class ToastUtils {
    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void show(String msg) {
        show(ETApplication.getInstance(), msg);
    }
}
