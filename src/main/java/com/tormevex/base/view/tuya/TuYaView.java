/*
 * Records each touch gesture as a Stroke in a list and repaints the whole list on every draw. A
 * down event starts a Stroke with the current colour, width and shape. Move and up events update
 * its end point, and for a free line they also extend its path. Setter calls affect only strokes
 * started later. saveImage replays the same list onto a white bitmap, so the file shows the
 * strokes without the view's own background.
 */
package com.tormevex.base.view.tuya;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 涂鸦画布. Each finger stroke becomes a shape in the current colour and width: a free line
 * following the finger, or a straight line, rectangle or oval from where it went down to where it
 * is.
 */
public class TuYaView extends View {
    /**
     * These are the values setShape expects, and Stroke.draw treats any other value as a free
     * line.
     */
    static final int SHAPE_FREE = 0;
    static final int SHAPE_LINE = 1;
    static final int SHAPE_RECT = 2;
    static final int SHAPE_OVAL = 3;

    private int color = Color.RED;
    private int shape = SHAPE_FREE;
    private float strokeWidth;
    /**
     * Kept in drawing order, so later strokes paint over earlier ones.
     */
    final List<Stroke> strokes = new ArrayList<Stroke>();

    public TuYaView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The default width is 4 dp in pixels, the same as the middle width TuYaController offers.
        strokeWidth = 4 * getResources().getDisplayMetrics().density;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public void setShape(int shape) {
        this.shape = shape;
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
    }

    /**
     * Drops everything drawn.
     */
    public void clear() {
        strokes.clear();
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                strokes.add(new Stroke(color, strokeWidth, shape, x, y));
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A move can arrive when the list is empty, for example after clear during a
                // gesture, and this check avoids indexing an empty list.
                if (!strokes.isEmpty()) {
                    strokes.get(strokes.size() - 1).moveTo(x, y);
                }
                break;
        }
        invalidate();
        // Returning true keeps the rest of this gesture's move and up events coming to this view.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (Stroke stroke : strokes) {
            stroke.draw(canvas);
        }
    }

    /**
     * Writes the drawing, on white and of this view's size, to file as PNG.
     */
    public void saveImage(File file) {
        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The white fill gives the PNG an opaque background behind the strokes.
        canvas.drawColor(Color.WHITE);
        for (Stroke stroke : strokes) {
            stroke.draw(canvas);
        }
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The bitmap exists only to produce the file, so it is freed once the file is written.
        bitmap.recycle();
    }

    /**
     * Holds one gesture, and its paint is fixed at creation, so later setter calls on the view
     * leave it unchanged.
     */
    static class Stroke {
        final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        final Path path = new Path();
        final int shape;
        final float startX;
        final float startY;
        float endX;
        float endY;

        Stroke(int color, float width, int shape, float x, float y) {
            paint.setColor(color);
            paint.setStrokeWidth(width);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            this.shape = shape;
            // Start and end both begin at the down point, so a shape drawn before any move has
            // zero size.
            startX = endX = x;
            startY = endY = y;
            path.moveTo(x, y);
        }

        void moveTo(float x, float y) {
            endX = x;
            endY = y;
            // Only a free line keeps every point; the other shapes are rebuilt from start and end
            // on each draw.
            if (shape == SHAPE_FREE) {
                path.lineTo(x, y);
            }
        }

        void draw(Canvas canvas) {
            // The corners are sorted so that a drag in any direction gives a valid rectangle: from
            // (100, 100) to (40, 160) gives left 40, top 100, right 100 and bottom 160.
            RectF rect = new RectF(Math.min(startX, endX), Math.min(startY, endY), Math.max(startX, endX), Math.max(startY, endY));
            if (shape == SHAPE_LINE) {
                canvas.drawLine(startX, startY, endX, endY, paint);
            } else if (shape == SHAPE_RECT) {
                canvas.drawRect(rect, paint);
            } else if (shape == SHAPE_OVAL) {
                canvas.drawOval(rect, paint);
            } else {
                canvas.drawPath(path, paint);
            }
        }
    }
}
