/*
 * Decodes drawable resources and streams into bitmaps with less memory and scales them to target
 * sizes. The decode helpers read the image bounds first, pick a power-of-two sample size with
 * calculateInSampleSize, then decode for real. loadScaledBitmap and decodeSampledStream then
 * resize the sampled result to exact dimensions, and addBorder frames a bitmap with different
 * settings on tablets.
 */
package com.beltenex.solitaire.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.beltenex.solitaire.view.CardImageView;

import org.a.a.util.AppContext;
import org.apptools.core.util.BitmapBorders;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {
	/**
	 * Example: raw 1000x800 with 200x200 requested gives halves 500x400. The loop doubles to 2
	 * because 500 and 400 still reach 200, then to 4 because 250 and 200 still reach it, and stops
	 * at 125, so the image decodes at 250x200. Images no larger than the request keep 1.
	 */
	static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
	    // Raw height and width of image
	    final int height = options.outHeight;
	    final int width = options.outWidth;
	    int inSampleSize = 1;

	    if (height > reqHeight || width > reqWidth) {

	        // Half of the raw height and width
	        final int halfHeight = height / 2;
	        final int halfWidth = width / 2;

	        // Double inSampleSize while the halved dimensions divided by it
	        // still reach the requested height and width.
	        while (halfHeight / inSampleSize >= reqHeight
	                && halfWidth / inSampleSize >= reqWidth) {
	            inSampleSize *= 2;
	        }
	    }

	    return inSampleSize;
	}

	public static Bitmap loadBitmap(Context context, String name)
	{
		return loadScaledBitmap(context, name,
	            CardImageView.getCardWidth(), CardImageView.getCardHeight());
	}

	public static Bitmap loadScaledBitmap(Context context, String name, int width,
			int height)
	{
		// The resource is found by its drawable name, and it is always sampled against 200x200,
		// whatever width and height are asked for.
		int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());

        Bitmap bm = decodeSampledResource(context.getResources(), id, 200, 200);

        Bitmap dst;
		// A zero or negative size skips scaling and returns the sampled bitmap; if scaling throws,
		// the sampled bitmap is returned as well.
		if (width > 0 && height > 0) {
			try{
				dst = Bitmap.createScaledBitmap(bm, width, height, true);
				// At the same size the sampled bitmap itself comes back, and must stay usable.
				if (dst != bm)
					bm.recycle();
			}
			catch (Exception e){
				dst = bm;
				e.printStackTrace();
			}

		}
		else
			dst = bm;
		
		return dst;
	}

    public static Bitmap decodeSampledResource(Resources res, int id, int reqWidth, int reqHeight) {

        // First decode with inJustDecodeBounds=true to check dimensions
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(res, id, options);

        // Calculate inSampleSize
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeResource(res, id, options);
    }

    public static Bitmap addBorder(Bitmap bmp) {
        // Both variants pass white and black ARGB colors; tablets use larger final arguments, 2f
        // and 5 instead of 1.5f and 3.
        return ScreenUtil.isTablet() ? BitmapBorders.addBorder(bmp, 0xffffffff, 0xff000000, 5f, 2f, 5, AppContext.getAppContext())
                : BitmapBorders.addBorder(bmp, 0xffffffff, 0xff000000, 5f, 1.5f, 3, AppContext.getAppContext());
    }

    public static Bitmap decodeSampledStream(InputStream stream, int reqWidth, int reqHeight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        try {
            // The stream is copied into memory first because both decode passes need the same
            // bytes and a stream can be read only once.
            byte []buffer = readStreamBytes(stream);
            BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);

            // Calculate inSampleSize
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

            // Decode bitmap with inSampleSize set
            options.inJustDecodeBounds = false;
            Bitmap src = BitmapFactory.decodeByteArray(buffer, 0, buffer.length, options);
            // The result is stretched to exactly reqWidth by reqHeight, so aspect ratio is not
            // kept; a failed read or decode returns null.
            if (src != null)
                return Bitmap.createScaledBitmap(src, reqWidth, reqHeight, true);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    private static byte[] readStreamBytes(InputStream inputStream) throws IOException {
        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();
        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        while ((len = inputStream.read(buffer, 0, bufferSize)) != -1) {
            byteBuffer.write(buffer, 0, len);
            byteBuffer.flush();
        }
        return byteBuffer.toByteArray();
    }
}
