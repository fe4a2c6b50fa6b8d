/*
 * Shows a list of strings in a dialog over an Activity and reports the entry that is tapped. The
 * list is copied into an array when show runs. The listener field is read only at click time, so
 * it can be set later.
 */
package com.tormevex.base.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import java.util.List;

/**
 * A dialog listing items; a tap on one closes it and passes the item's index and text.
 */
public class SwListDialog {
    private Activity activity;
    private List<String> items;
    private ItemListener itemListener;

    public interface ItemListener {
        void click(int index, String text);
    }

    public SwListDialog(Activity activity, List<String> items) {
        this.activity = activity;
        this.items = items;
    }

    public void setItemListener(ItemListener listener) {
        this.itemListener = listener;
    }

    public void show() {
        new AlertDialog.Builder(activity)
                .setItems(items.toArray(new String[items.size()]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        if (itemListener != null) {
                            // which is the tapped row's position, counted from 0, and the text is
                            // read from the list at that position.
                            itemListener.click(which, items.get(which));
                        }
                    }
                })
                .show();
    }
}
