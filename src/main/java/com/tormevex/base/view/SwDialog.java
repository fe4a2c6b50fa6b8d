/*
 * Shows a two-button confirmation dialog over an Activity, and it is built and shown in one call
 * to show. The constructor fixes the title and the message. The listeners may be set before or
 * after show, because each button's handler reads its field only at click time. Each click first
 * dismisses the dialog and then runs its listener, if one is set.
 */
package com.tormevex.base.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * A confirm dialog: title, message, "确定" runs the OK listener, "取消" the cancel listener.
 */
public class SwDialog {
    private Activity activity;
    private String title;
    private String message;
    private DialogListener okListener;
    private DialogListener cancelListener;

    /**
     * A callback with no arguments, which runs after the dialog has already been dismissed.
     */
    public interface DialogListener {
        void handle();
    }

    public SwDialog(Activity activity, String title, String message) {
        this.activity = activity;
        this.title = title;
        this.message = message;
    }

    public void setOkListener(DialogListener listener) {
        this.okListener = listener;
    }

    public void setCancelListener(DialogListener listener) {
        this.cancelListener = listener;
    }

    public void show() {
        // Every call builds and shows a new dialog, so calling show twice puts two dialogs on
        // screen.
        new AlertDialog.Builder(activity)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // With no listener set, the button only closes the dialog.
                        if (okListener != null) {
                            okListener.handle();
                        }
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (cancelListener != null) {
                            cancelListener.handle();
                        }
                    }
                })
                .show();
    }
}
