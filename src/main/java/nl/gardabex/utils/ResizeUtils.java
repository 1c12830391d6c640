/*
 * Size helpers: converting a pixel font size to sp, measuring a string's width with a default
 * anti-aliased Paint, and scaling a bitmap drawable to a given size.
 */
package nl.gardabex.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

public class ResizeUtils {
	
	public static float convertPixelsToSp(Context context, Float fontSizeInPixels) {

		float scaledDensity = context.getResources().getDisplayMetrics().scaledDensity;
		// e.g. 30 px at scaledDensity 1.5 gives 20 sp.
		return fontSizeInPixels / scaledDensity;
	}
	
	public static float getTextWidthInPixels(String text, float textSize) {
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setTextSize(textSize);
		float result = mPaint.measureText(text, 0, text.length());

		return result;
	}
	


	/**
	 * Height comes before width in the arguments; returns null for a null image, a null bitmap or
	 * a non-positive size, and any drawable that is not a BitmapDrawable fails the cast.
	 */
	public static Drawable resizeDrawable(Context context,Drawable image,int newh,int neww) {
		Bitmap originalBitmap;
		Drawable scaledDrawable = null;

		if (image != null) {
			originalBitmap = ((BitmapDrawable) image).getBitmap();
			if (originalBitmap != null && neww > 0 && newh > 0) {
				// filter false scales without bilinear filtering.
				Bitmap scaledbmp = Bitmap.createScaledBitmap(originalBitmap,
						neww, newh,	false);

				// create a drawable from Bitmap to post into an ImageView
				scaledDrawable = new BitmapDrawable(context.getResources(),
						scaledbmp);
			}
		}

		return scaledDrawable;
	}
}
