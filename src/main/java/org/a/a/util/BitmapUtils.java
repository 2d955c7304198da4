/*
 * Stretches a bitmap to exactly the requested size, ignoring aspect ratio, by drawing it centred
 * under a scale matrix.
 */
package org.a.a.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

public class BitmapUtils {
    public static Bitmap scaleBitmap(Bitmap origin,
                                     int newWidth, int newHeight) {
        // 创建结果bitmap
        Bitmap bitmap = Bitmap.createBitmap(newWidth, newHeight,
                Bitmap.Config.ARGB_8888);
        float scaleX = newWidth / (float) origin.getWidth();
        float scaleY = newHeight / (float) origin.getHeight();
        float pivotX = newWidth / 2.0f;
        float pivotY = newHeight / 2.0f;
        // 设置 Matrix
        Matrix scale = new Matrix();
        // Scaling happens about the output centre.
        scale.setScale(scaleX, scaleY, pivotX, pivotY);
        // 设置 Canvas 的变换(Matrix)
        Canvas canvas = new Canvas(bitmap);
        canvas.setMatrix(scale);
        // Centring the source on the pivot makes its edges land on the output edges. For example,
        // a 100x50 source scaled into 200x200 is drawn at (50,75), and x=50 maps to
        // 100+2*(50-100)=0. Integer halving shifts odd sizes by half a pixel.
        canvas.drawBitmap(origin, pivotX - origin.getWidth() / 2, pivotY - origin.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));
        return bitmap;
    }
}
