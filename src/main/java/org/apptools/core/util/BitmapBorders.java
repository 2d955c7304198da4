package org.apptools.core.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

public class BitmapBorders {
    /**
     * Returns a new bitmap of the same size: a rounded card of fillColor with the picture inset by
     * insetDp on every side, outlined in strokeColor. Sizes are in dp, converted with the
     * context's density. A null bitmap gives null; the source is left as it is.
     */
    public static Bitmap addBorder(Bitmap src, int fillColor, int strokeColor, float radiusDp,
                                   float strokeDp, int insetDp, Context context) {
        if (src == null) {
            return null;
        }
        float density = context.getResources().getDisplayMetrics().density;
        float radius = radiusDp * density;
        float stroke = strokeDp * density;
        int inset = Math.round(insetDp * density);
        int width = src.getWidth();
        int height = src.getHeight();

        Bitmap dst = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(dst);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        // The outline is drawn centred on this rect, so half the stroke lies inside the bitmap.
        RectF card = new RectF(stroke / 2, stroke / 2, width - stroke / 2, height - stroke / 2);

        paint.setStyle(Paint.Style.FILL);
        paint.setColor(fillColor);
        canvas.drawRoundRect(card, radius, radius, paint);

        canvas.drawBitmap(src, null, new Rect(inset, inset, width - inset, height - inset), paint);

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setColor(strokeColor);
        canvas.drawRoundRect(card, radius, radius, paint);
        return dst;
    }
}
