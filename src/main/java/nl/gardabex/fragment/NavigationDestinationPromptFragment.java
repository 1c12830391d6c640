/*
 * Builds a tappable destination prompt bar: a pin-shaped symbol drawn into a bitmap, followed by
 * the destination text, sized from public fields the host assigns before the view is created.
 * onCreateView reads those fields, sets the spacer widths, draws the pin through
 * drawDestinationSymbolToImageView and sizes the bar from the pin height that call returns.
 * calcDestSymbolHeight repeats the same geometry statically, so a height is available without
 * drawing, and the two must stay in step. Taps on the bar go to parent.destPromptClick with this
 * fragment.
 */
package nl.gardabex.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.gardabex.R;
import nl.gardabex.utils.Font;
import nl.gardabex.utils.FontCache;

public class NavigationDestinationPromptFragment extends BaseFragment {

	@SuppressWarnings("unused")
	private static final String TAG = "DestPrompt";
	/**
	 * Half-angle at the pin's tip in degrees; it fixes where the two straight edges meet the
	 * circle and how far below the centre the tip sits.
	 */
	private static final double destSymbolAngleDegrees = 35;
		// following two values are used together to determine the circle used to define the pin arc
	private static final float destSymbolRadiusFactor = 0.44f;
	/**
	 * Gap between the bitmap top and the top of the circle, as a fraction of the symbol width.
	 */
	private static final float destSymbolTopRelativeMargin = 0.015f;
	/**
	 * The public fields from here on are configuration that must be assigned before onCreateView
	 * runs; nothing in this class sets them.
	 */
	public String text;
	public int textHeightPixels;

	public int spacerWidth;
	public int leftSpacerWidth;
	/**
	 * True shows the text in black medium type; false shows it as a gray italic placeholder.
	 */
	public boolean userHasSelectedLocation;
	public int innerVerticalPadding;
	public int destSymbolColor;
	/**
	 * Short label drawn in white bold type over the centre of the pin's circle.
	 */
	public String destSymbolText;
	public int destSymbolWidth;
	/**
	 * Width of the inner bar in pixels; its height is derived from the pin instead.
	 */
	public int totalWidthPixels;

	public NavigationMainFragment parent;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = null;
		// Without a parent there is nowhere to send taps, so no view is built and null is
		// returned.
		if (null == parent) {
			Log.wtf(TAG, "parent is null");
		} else {
			Log.i(TAG, "onCreateView");
			v = inflater.inflate(R.layout.dest_prompt, container, false);
			LinearLayout destPromptInner = (LinearLayout) v.findViewById(R.id.destPromptInner);
			ImageView destSymbol = (ImageView) v.findViewById(R.id.destinationSymbol);
			TextView destTxt = (TextView) v.findViewById(R.id.destination);
			View spacer = v.findViewById(R.id.destSymDestSpacer);
			ViewGroup.LayoutParams lp = spacer.getLayoutParams();
			lp.width = spacerWidth;
			spacer = v.findViewById(R.id.destPromptLeftSpacer);
			lp = spacer.getLayoutParams();
			lp.width = leftSpacerWidth;

			// draw the symbol pin to image view
			int destSymbolHeight = drawDestinationSymbolToImageView(destSymbol, destSymbolWidth, destSymbolColor, destSymbolText);
			// set the destination prompt bar height and width
			destPromptInner.getLayoutParams().height = destSymbolHeight + 2 + innerVerticalPadding;
			// The bar is the pin height plus 2 px plus the padding; a 100 px wide pin is 123 px
			// tall, so padding 10 gives a 135 px bar.
			destPromptInner.getLayoutParams().width = totalWidthPixels;

			// set up the dest text
			if (userHasSelectedLocation) {
				destTxt.setText(text);
				destTxt.setTextColor(Color.BLACK);
				FontCache.setFont(destTxt, Font.HN_MEDIUM);	
			} else {
			    // Italic is applied twice: as a span over the whole text and through the typeface
			    // set below.
			    SpannableString _txt = new SpannableString(text);
			    _txt.setSpan(new StyleSpan(Typeface.ITALIC), 0, _txt.length(), 0);
				destTxt.setText(_txt);
				
				destTxt.setTextColor(getResources().getColor(R.color.semiLightGray));
				FontCache.setFont(destTxt, Font.HN_ITALIC);	
			}
			// Size is in raw pixels, not scaled sp, so textHeightPixels must already be in device
			// pixels.
			destTxt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)textHeightPixels);
			
		    View.OnClickListener blah = new View.OnClickListener() {
		        @Override
		        public void onClick(View v) {
		        	// Hands this instance to the parent's handler along with the tap.
		        	parent.destPromptClick(NavigationDestinationPromptFragment.this);
		        }
		    };
		    destPromptInner.setOnClickListener(blah);
		}
		return v;
	}

	public NavigationDestinationPromptFragment() {
		Log.i(TAG, "constructor");			
	}
	
	/**
	 * The lifecycle callbacks from here to onDetach only log and defer to the superclass.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.v(TAG, "onAttach");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate");
	}

	@Override
	public void onStart() {
		super.onStart();
		Log.v(TAG, "onStart");
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v(TAG, "onResume");
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v(TAG, "onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.v(TAG, "onStop");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "onDestroy");
	}

	@Override
	public void onDetach() {
		super.onDetach();
		Log.v(TAG, "onDetach");
	}

	/**
	 * Gives the same height that drawDestinationSymbolToImageView returns, without drawing: the
	 * tip lies radius / sin(35°) below the circle centre, and one pixel is added after rounding.
	 * Width 100 gives radius 44, centreY 45.5 and a tip offset of about 76.7, so round(122.2) + 1
	 * = 123.
	 */
	public static int calcDestSymbolHeight(int destSymbolWidth) {
		double alpha = destSymbolAngleDegrees * 2d * Math.PI / 360d;
		double sinAlpha = Math.sin(alpha);
		float radius = destSymbolRadiusFactor * destSymbolWidth;
		float centerY = radius + (float)destSymbolWidth * destSymbolTopRelativeMargin;
		float hPlusS = (float)(radius / sinAlpha);
		return Math.round(centerY + hPlusS) + 1;
	}

	@SuppressLint("NewApi")
	public int drawDestinationSymbolToImageView(ImageView iv, int width, int color, String text) {
		float centerX = width * 0.5f;
		float radius = width * destSymbolRadiusFactor;
		float centerY = radius + width * destSymbolTopRelativeMargin;

		double alpha = destSymbolAngleDegrees * 2d * Math.PI / 360d;
		
		double sinAlpha = Math.sin(alpha);		

		// h and u are the vertical and horizontal offsets from the centre to the points where the
		// edges touch the circle; u works out to radius·cos(35°).
		float h = (float) (sinAlpha * radius);
		// Distance from the centre to the tip; from that point the lines to the touch points are
		// tangent to the circle, so the outline has no corners there.
		float hPlusS = (float) (radius / sinAlpha);

		float t = radius * radius;
		t = (float) Math.sqrt(t - h * h);
		float u = t;

		int height = Math.round(centerY + hPlusS) + 1;
		
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		
		RectF oval = new RectF();
		
		Path path = new Path();

		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);

		// draw the circle
		oval.left = centerX - radius; oval.top = centerY - radius;	
		oval.right = centerX + radius; oval.bottom = centerY + radius;

		// Canvas angles run clockwise from the positive x axis with y pointing down, so 145° is
		// the lower-left touch point (centerX − u, centerY + h), and a 250° sweep over the top
		// ends at 35°, the lower-right one.
		float angleDegrees = (float)((180d * alpha) / Math.PI);
		float startAngle = 180f - angleDegrees;
		float sweepAngle = 180f + (2f * angleDegrees);

		path.reset();
		
		path.addArc(oval, startAngle, sweepAngle);
				
		// From the end of the arc, go down to the tip and back to the arc's start, closing the
		// filled teardrop.
		path.lineTo(centerX, centerY + hPlusS);
		path.lineTo(centerX - u, centerY + h);
		
		canvas.drawPath(path , paint );
		
		// draw the destination postfix
		paint.setColor(Color.WHITE);

		// Label size and baseline scale with width: for width 100 the text is 52 px and its
		// baseline sits 17 px below the circle centre.
		paint.setTextSize((int) Math.round(0.52 * width));
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		// position the text
		float textY = centerY;
		textY += 0.17f * width; 
		canvas.drawText(text, centerX, textY, paint);

		// give the image to the iv
		iv.setImageDrawable(new BitmapDrawable(getResources(), bm));

		// return the overall height of the destination symbol in pixels
		return height;
	}
}
