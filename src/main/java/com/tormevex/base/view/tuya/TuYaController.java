/*
 * Offers three pick lists, for colour, shape and stroke width, each shown as a dialog. A tap
 * writes the matching value into the TuYaView. The view keeps that value, so it applies only to
 * strokes started afterwards, and earlier strokes keep their own paint.
 */
package com.tormevex.base.view.tuya;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;

/**
 * The doodle menu's dialogs: each offers a list and applies the choice to the canvas for the
 * strokes that follow.
 */
public class TuYaController {
    private static final String[] COLOR_NAMES = {"红色", "黄色", "绿色", "蓝色", "黑色"};
    /**
     * Runs parallel to COLOR_NAMES, so the tapped row's position picks the colour at the same
     * index.
     */
    private static final int[] COLORS = {Color.RED, Color.YELLOW, Color.GREEN, Color.BLUE, Color.BLACK};
    // In the order of TuYaView's SHAPE_ values.
    private static final String[] SHAPE_NAMES = {"自由线", "直线", "矩形", "圆形"};
    private static final String[] SIZE_NAMES = {"细", "中", "粗"};
    private static final int[] SIZES_DP = {2, 4, 8};

    private final Context context;
    private final TuYaView tuYaView;

    public TuYaController(Context context, TuYaView tuYaView) {
        this.context = context;
        this.tuYaView = tuYaView;
    }

    public void showColorDialog() {
        new AlertDialog.Builder(context).setTitle("画笔颜色").setItems(COLOR_NAMES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                tuYaView.setColor(COLORS[which]);
            }
        }).show();
    }

    public void showShapeDialog() {
        new AlertDialog.Builder(context).setTitle("画笔形状").setItems(SHAPE_NAMES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The row position is used as the shape value itself, so SHAPE_NAMES must stay in
                // step with TuYaView's constants 0 to 3.
                tuYaView.setShape(which);
            }
        }).show();
    }

    public void showSizeDialog() {
        new AlertDialog.Builder(context).setTitle("画笔粗细").setItems(SIZE_NAMES, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Converts dp to pixels at tap time; with density 2, the middle entry of 4 dp
                // gives 8 px.
                tuYaView.setStrokeWidth(SIZES_DP[which] * context.getResources().getDisplayMetrics().density);
            }
        }).show();
    }
}
