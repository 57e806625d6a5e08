// Stand-in for the GeometricProgressView library (not served): a view that draws its polygon.
package com.moviemaker.mylibs.progressview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws a regular figure with numberOfAngles corners in its colour, centred in the view.
 * TRIANGLE fills the polygon itself; KITE adds a corner at half radius between each pair of
 * outer corners, so every outer corner becomes the tip of a kite.
 */
public class GeometricProgressView extends View {
    public enum Type { TRIANGLE, KITE }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int numberOfAngles = 6;
    private Type type = Type.TRIANGLE;

    public GeometricProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.FILL);
    }

    public void setColor(int color) {
        paint.setColor(color);
        invalidate();
    }

    public void setNumberOfAngles(int numberOfAngles) {
        this.numberOfAngles = numberOfAngles;
        invalidate();
    }

    public void setType(Type type) {
        this.type = type;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f, cy = getHeight() / 2f, r = Math.min(cx, cy);
        int points = type == Type.KITE ? numberOfAngles * 2 : numberOfAngles;
        path.reset();
        for (int i = 0; i < points; i++) {
            double a = -Math.PI / 2 + 2 * Math.PI * i / points;
            float pr = (type == Type.KITE && i % 2 == 1) ? r / 2 : r;
            float x = cx + (float) (pr * Math.cos(a)), y = cy + (float) (pr * Math.sin(a));
            if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
        }
        path.close();
        canvas.drawPath(path, paint);
    }
}
