/*
 * Draws a start button as a bitmap at runtime instead of loading an image: a rounded rectangle
 * filled with color, then the text centred in a bold font. Clicks are handed to the owning
 * NavigationMainFragment. The public size, color, text and corner fields must all be set before
 * the view is created, because onCreateView draws from them immediately.
 */
package nl.gardabex.fragment;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import nl.gardabex.R;
import nl.gardabex.utils.Font;
import nl.gardabex.utils.FontCache;

public class NavigationStartBtnFragment extends BaseFragment {

	private static final String TAG = "StartButton";
	public static final double rxFactor_RSW = 0.01;
	public static final double ryFactor_RSW = 0.0075;
	public int widthPixels;
	public int heightPixels;
	public int textHeightPixels;
	public String text;
	public int color;
	public int textColor;

	public NavigationMainFragment parent;
	ImageView startButton;
	public float rx;
	public float ry;

	/**
	 * Bitmap.createBitmap throws on a zero or negative size, so widthPixels and heightPixels must
	 * be positive here. One Paint serves both steps: it fills the shape first, then is switched to
	 * the text settings.
	 */
	private void drawStartButton(ImageView iv) {
		Paint p = new Paint();
		p.setColor(color);
		

		Bitmap bm = Bitmap.createBitmap(widthPixels, heightPixels,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);

		RectF rect = new RectF();
		rect.left = 0;
		rect.right = widthPixels;
		rect.top = 0;
		rect.bottom = heightPixels;
		canvas.drawRoundRect(rect, rx, ry, p);
		
		p.setColor(textColor);
		p.setTextSize(textHeightPixels);
		p.setTextAlign(Paint.Align.CENTER);
		Typeface font = FontCache.getFont(Font.HN_BOLD);
		p.setTypeface(font);
		// Centre alignment makes x the midpoint of the text. y is the text baseline at 61% of the
		// height, e.g. heightPixels 80 gives Math.round(48.8) = 49.
		canvas.drawText(text, widthPixels/2, (int) Math.round(heightPixels * 0.61), p);
		
		BitmapDrawable bd = new BitmapDrawable (getResources(), bm);
		iv.setImageDrawable(bd);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		Log.i(TAG, "onCreateView");
		View v = inflater.inflate(R.layout.start_button, container, false);
		startButton = (ImageView) v.findViewById(R.id.startButtonIV);
		// Without a parent the button is neither drawn nor clickable, and the ImageView stays as
		// the layout inflated it.
		if (parent != null) {
			drawStartButton(startButton);
			View.OnClickListener startButtonListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					parent.startButtonClick();
				}
			};
			startButton.setOnClickListener(startButtonListener);
		}
		return v;
	}// onCreateView

}// fragment klasse
