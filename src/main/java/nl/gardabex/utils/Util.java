/*
 * Draws the app's small bitmap graphics in code (check mark, Done button, direction map, circles
 * with or without a cross, chevron buttons, arrow backgrounds, a star, the paid symbol and an
 * on/off switch) and measures text and drawables. The check mark and Done button size themselves
 * from screenWidthPixels, which callers must set before those are first built. Several builders
 * cache their first result in a static field and return it on every later call, whatever the
 * arguments. The chevron and arrow-background builders instead keep static bitmaps and clear and
 * redraw them on reuse. circRect turns a center and radius into the bounding square used by most
 * of the circles and arcs here.
 */
package nl.gardabex.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import nl.gardabex.R;

public class Util {
	
	/**
	 * Sentinel for TextViewDrawable's maxWidth and minWidth arguments: when passed, that width
	 * setting is left untouched.
	 */
	public static final int IGNORE = -1;
	
	/**
	 * Screen size in pixels, set from outside; W and H scale it, so it must be nonzero before the
	 * check mark or Done button is first built, or their sizes come out as zero.
	 */
	public static int screenWidthPixels;
	public static int screenHeightPixels;
	/**
	 * Written by getCheckMarkBMD when it builds the bitmap, so they read zero until that first
	 * call.
	 */
	public static int checkMarkWidthPixels;
	public static int checkMarkHeightPixels;
	
	/**
	 * Converts a fraction of the screen width to whole pixels, rounding to the nearest; e.g. with
	 * a width of 1000, W(0.016) is 16.
	 */
	private static int W(double portion) {
		return (int) Math.round(screenWidthPixels * portion);
	}
	/**
	 * Same as W but scaled by the screen height.
	 */
	private static int H(double portion) {
		return (int) Math.round(screenHeightPixels * portion);
	}
	
	private static BitmapDrawable checkMark = null;
	/**
	 * Draws a white disc with a colored ring and a check-mark stroke, all sized from the screen
	 * width, and caches the drawable so later calls skip drawing. With a width of 1000: radius
	 * 160, stroke 16, bitmap 336 square, center 168, A 96, B 60, C 123, so the tick runs from
	 * (72,168) down to (132,228) and up to (255,105). The stroke width is added to the diameter so
	 * the outer half of the ring is not cut off at the bitmap edge.
	 */
	public static BitmapDrawable getCheckMarkBMD(Resources resources) {
		if (checkMark != null) return checkMark;
		
		Paint paint = new Paint();
		Path path = new Path();
		
		// relative to the screen width
		int radius = W(0.16);
		int strokeWidth = W(0.016); // line width
		int A = (int) Math.round(0.6 * radius);
		int B = (int) Math.round(0.375 * radius);
		int C = (int) Math.round(0.77 * radius);
		
		// width
		checkMarkWidthPixels = 2 * radius + strokeWidth;
		// height
		checkMarkHeightPixels = 2 * radius + strokeWidth;

		int centerX = checkMarkWidthPixels / 2;
		int centerY = checkMarkHeightPixels / 2;
		
		Bitmap bm = Bitmap.createBitmap(checkMarkWidthPixels, checkMarkHeightPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		
		// draw a filled white circle
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		// rectangle in which the circle is inscribed
		RectF cancelCircleRect = circRect(centerX, centerY, radius);
		path.addArc(cancelCircleRect, 0, 360);
		canvas.drawPath(path, paint);
		// The path is reset between shapes because Path accumulates contours and drawing it again
		// would repaint the earlier shape with the new paint.
		path.reset();
		
		// draw the stroke around circle
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(resources.getColor(R.color.checkMarkColor));
		paint.setStrokeWidth(strokeWidth);
		path.addArc(cancelCircleRect, 0, 360);
		canvas.drawPath(path, paint);
		path.reset();
		
		// draw the check mark
		path.moveTo(centerX - A, centerY);
		path.lineTo(centerX - A + B, centerY + B);
		path.lineTo(centerX - A + B + C, centerY + B - C);
		// The tick reuses the STROKE paint, color and width set for the ring, so it is drawn as a
		// line, not filled.
		canvas.drawPath(path, paint);
		
		BitmapDrawable bmd = new BitmapDrawable(resources, bm);
		checkMark = bmd;
		
		return checkMark;
	}
	
	private static BitmapDrawable doneButton = null;
	/**
	 * Draws a white rounded rectangle with bold centered "Done" text and caches it; the size
	 * passed on the first call fixes the bitmap, and later calls return it unchanged whatever
	 * canvasWidth and canvasHeight are.
	 */
	public static BitmapDrawable getDoneButtonBMD(Resources resources, int canvasWidth, int canvasHeight) {
		if (doneButton != null) return doneButton;
		
		Bitmap bm = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		
		Paint paint = new Paint();
		
		// geometry
		RectF rect = new RectF();
		rect.left = 0;
		rect.right = canvasWidth;
		rect.top = 0;
		rect.bottom = canvasHeight;
		float rx = W(0.01);
		float ry = W(0.0075);
		float textHeightPixels = W(0.06);
		
		// background
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.WHITE);
		canvas.drawRoundRect(rect, rx, ry, paint);
		
		paint.setColor(resources.getColor(R.color.destinationBDarker));
		paint.setTextSize(textHeightPixels);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

		// relative position of baseline
		double eps = 0.655; // empirical
		// With CENTER alignment the x is the text's middle; the baseline sits at 0.655 of the
		// height, so a 100 px tall canvas gives a baseline at y 66.
		canvas.drawText("Done", canvasWidth / 2, (int)Math.round(canvasHeight * eps + (1.0 - eps) * 0), paint);
		
		doneButton = new BitmapDrawable(resources, bm);
		
		return doneButton;
	}
	
	/**
	 *  x / y
	 */
	public static double aspectRatioOfResourceWithId(Resources resources, int res) {
		// Intrinsic sizes are -1 for drawables with none, and the division is in double, so a zero
		// height yields infinity or NaN instead of throwing.
		Drawable d = resources.getDrawable(res);
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		return ((double) w) / h;
	}
	/**
	 * Intrinsic width times height, in int.
	 */
	public static int areaOfResourceWithId(Resources resources, int res) {
		Drawable d = resources.getDrawable(res);
		int w = d.getIntrinsicWidth();
		int h = d.getIntrinsicHeight();
		return w * h;
	}
	
	/**
	 * Renders a view into a new bitmap of its current size; the view must already have nonzero
	 * width and height, since createBitmap rejects zero.
	 */
	public static Bitmap screenShot(View v) {
        Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        // Re-lays out the view at the origin so it draws at (0,0) in the bitmap instead of at its
        // position in its parent.
        v.layout(0, 0, v.getWidth(), v.getHeight());
        v.draw(c);
        return b;
	}
	
	/**
	 * Draws a direction map: every angle in angles gets a white line from the bottom of a circle
	 * of radius R to the center and out along that angle, then the entry at focusedOn is redrawn
	 * shorter in innerColorF with an arrow head and a dot. The bitmap is height tall plus upOffset
	 * above and downOffset below, and focusedOn must be a valid index into angles.
	 */
	public static BitmapDrawable makeMap(Resources resources, double[] angles, int focusedOn, 
										int width, int height, float lineWidth, int innerColorF, 
										int widthInnerLine, int outerColorF, int bkgColor, 
										int upOffset, int downOffset,
										String text, int scale) {

		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(lineWidth);
		
		Bitmap bm = Bitmap.createBitmap(width, height + downOffset + upOffset, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);

		paint.setColor(Color.WHITE);
		Path path = new Path();

		float x0 = 0.50f * width;
		float y0 = 0.50f * height + upOffset;
		// R nearly fills the smaller side; e.g. width 200 and height 100 give R 49 and r about
		// 32.3.
		float R = 0.49f * Math.min(width, height); 
		float r = 0.66f * R;

		for(int i = 0; i < angles.length; i++) {

			// Adding a quarter turn makes angle 0 point straight down, since canvas y grows
			// downward, so an angle of 0 lies on top of the bottom-to-center leg.
			double angle = angles[i] + 0.5 * Math.PI;
			float x1 = x0;
			float y1 = y0 + R;
		
			path.moveTo(x1, y1);
			
			x1 = x0;
			y1 = y0;
			path.lineTo(x1, y1);
			
			x1 = x0 + (float) Math.cos(angle) * R;
			y1 = y0 + (float) Math.sin(angle) * R;
			path.lineTo(x1, y1);

			canvas.drawPath(path, paint);
			path.reset();
		}

		paint.setStrokeWidth(widthInnerLine);
		paint.setColor(innerColorF);
		// The focused line stops at r instead of R so the arrow head stays inside the white line's
		// length.
		double angle = angles[focusedOn] + 0.5 * Math.PI;
		float x1 = x0;
		float y1 = y0 + R;
	
		path.moveTo(x1, y1);
		
		x1 = x0;
		y1 = y0;
		path.lineTo(x1, y1);
		
		x1 = x0 + (float) Math.cos(angle) * r;
		y1 = y0 + (float) Math.sin(angle) * r;
		path.lineTo(x1, y1);

		canvas.drawPath(path, paint);
		path.reset();

		// arrow head
		float p = 1.8f * lineWidth;
		float x2 = x1 + 0.5f * lineWidth * (float) Math.cos(angle - 0.5 * Math.PI);
		float y2 = y1 + 0.5f * lineWidth * (float) Math.sin(angle - 0.5 * Math.PI);
		float x3 = x1 + (float) Math.cos(angle) * p;
		float y3 = y1 + (float) Math.sin(angle) * p;
		float x4 = x1 - 0.5f * lineWidth * (float) Math.cos(angle - 0.5 * Math.PI);
		float y4 = y1 - 0.5f * lineWidth * (float) Math.sin(angle - 0.5 * Math.PI);

		paint.setStyle(Paint.Style.FILL);
		path.moveTo(x2, y2);
		path.lineTo(x3, y3);
		path.lineTo(x4, y4);
		path.lineTo(x2, y2);
		canvas.drawPath(path, paint);
		path.reset();

		// The dot sits at distance r below the center with radius just under half a line width;
		// the paint is still FILL from the arrow head, so it is a filled disc.
		paint.setColor(outerColorF);
		x1 = x0;
		y1 = y0 + r;
		path.addArc(circRect(x1, y1, 0.47f * lineWidth), 0, 360);
		canvas.drawPath(path, paint);

		return new BitmapDrawable(resources, bm);
	}
	
	private static BitmapDrawable solidCircle = null;
	/**
	 * Draws a filled disc of the given radius inset by padding on all sides and caches it; every
	 * later call returns that first disc whatever radius, padding or color it gets.
	 */
	public static BitmapDrawable solidCircleBmd(Resources r, int radius, int padding, int color) {
		if (solidCircle != null) return solidCircle;
		
		Paint paint = new Paint();
		Path path = new Path();
		
		int w = 2 * radius + 2 * padding;
		int h = w;
		Bitmap bm = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(color);
		RectF rect = new RectF(padding, padding, w-padding, h-padding);
		path.addArc(rect, 0, 360);
		canvas.drawPath(path, paint);
		
		solidCircle = new BitmapDrawable(r, bm);
		return solidCircle;
	}

	/**
	 * Shared builder for the circle and circleWithCross overloads: fills the whole bitmap with
	 * backgroundColor, then strokes a circle and, if cross is set, two diagonals reaching 0.45 of
	 * the radius from the center. The height is the width times heightFactor, truncated, while the
	 * center uses width/2 for both x and y, so a factor above 1 adds space below the circle and
	 * one below 1 cuts its lower part.
	 */
	public static BitmapDrawable _circleWithCross(Resources resources, int radius, int padding, int circleColor, int backgroundColor, float stroke, boolean cross, float heightFactor) {
		Paint paint = new Paint();
		Path path = new Path();

		int width = 2 * radius + 2 * padding;
		int height = (int) (width * heightFactor);

		Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);

		canvas.drawColor(backgroundColor);
		paint.setColor(backgroundColor);
		paint.setStyle(Paint.Style.STROKE);
		// setFlags replaces all paint flags with anti-aliasing only.
		paint.setFlags(Paint.ANTI_ALIAS_FLAG);

		paint.setColor(circleColor);
		paint.setStrokeWidth(stroke);

		// Integer division: an odd width puts the center half a pixel left of and above the true
		// middle.
		float x0 = width / 2;
		float y0 = width / 2;

		RectF cancelCircleRect = circRect(x0, y0, radius);
		path.addArc(cancelCircleRect, 0, 360);
		canvas.drawPath(path, paint);
		if (cross) {
			path.reset();
			float x1 = x0 - 0.45f * radius;
			float y1 = y0 - 0.45f * radius;
			path.moveTo(x1, y1);

			path.lineTo(x0 + 0.45f * radius, y0 + 0.45f * radius);
			canvas.drawPath(path, paint);

			path.reset();

			path.moveTo(x0 + 0.45f * radius, y0 - 0.45f * radius);
			path.lineTo(x0 - 0.45f * radius, y0 + 0.45f * radius);
			canvas.drawPath(path, paint);
		}
		BitmapDrawable circle = new BitmapDrawable(resources, bm);
		return circle;
	}
	
	/**
	 * The overloads differ only in what they fill in: the ones without circleColor use the white
	 * color resource, and the ones without heightFactor use 1, a square bitmap.
	 */
	public static BitmapDrawable circleWithCross(Resources resources, int radius, int padding, int backgroundColor, float stroke, float heightFactor) {
		return _circleWithCross(resources, radius, padding, resources.getColor(R.color.white), backgroundColor, stroke, true, heightFactor);
	}
	
	public static BitmapDrawable circle(Resources resources, int radius, int padding, int backgroundColor, float stroke, float heightFactor) {
		return _circleWithCross(resources, radius, padding, resources.getColor(R.color.white), backgroundColor, stroke, false, heightFactor);
	}
	
	public static BitmapDrawable circleWithCross(Resources resources, int radius, int padding, int backgroundColor, float stroke) {
		return _circleWithCross(resources, radius, padding, resources.getColor(R.color.white), backgroundColor, stroke, true, 1.0f);
	}
	
	public static BitmapDrawable circle(Resources resources, int radius, int padding, int circleColor, int backgroundColor, float stroke) {
		return _circleWithCross(resources, radius, padding, circleColor, backgroundColor, stroke, false, 1.0f);
	}
	
	public static BitmapDrawable circleWithCross(Resources resources, int radius, int padding, int circleColor, int backgroundColor, float stroke, float heightFactor) {
		return _circleWithCross(resources, radius, padding, circleColor, backgroundColor, stroke, true, heightFactor);
	}
	
	public static BitmapDrawable circle(Resources resources, int radius, int padding, int circleColor, int backgroundColor, float stroke, float heightFactor) {
		return _circleWithCross(resources, radius, padding, circleColor, backgroundColor, stroke, false, heightFactor);
	}
	
	public static BitmapDrawable circleWithCross(Resources resources, int radius, int padding, int circleColor, int backgroundColor, float stroke) {
		return _circleWithCross(resources, radius, padding, circleColor, backgroundColor, stroke, true, 1.0f);
	}
	
	public static BitmapDrawable circle(Resources resources, int radius, int padding, int backgroundColor, float stroke) {
		return _circleWithCross(resources, radius, padding, resources.getColor(R.color.white), backgroundColor, stroke, false, 1.0f);
	}

	/**
	 * Renders text into a bitmap by inflating a standalone TextView, styling it, laying it out
	 * against the screen size and drawing it; the TextView's laid-out size becomes the bitmap
	 * size. maxWidth and minWidth are skipped when equal to IGNORE, and minWidth, when given, is
	 * applied with setWidth.
	 */
	public static BitmapDrawable TextViewDrawable(Context con, Resources r, int screenWidth, int screenHeight, String text, int textSize, int text_colour, int maxWidth, int minWidth, int backgroundColour, int paddingleft, int paddingright, int paddingtop, int paddingbottom,int minimum_height) {
		View v = LayoutInflater.from(con).inflate(R.layout.isolated_textview, null);
		TextView tv = (TextView) v.findViewById(R.id.isolatedTextView);
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		tv.setTextColor(text_colour);
		if(maxWidth != Util.IGNORE)
			tv.setMaxWidth(maxWidth);
		if(minWidth != Util.IGNORE)
			tv.setWidth(minWidth);
		tv.setMinimumHeight(minimum_height);
		tv.setBackgroundColor(backgroundColour);
		tv.setPadding(paddingleft, paddingtop, paddingright, paddingbottom);
		
		// measure and layout must run before getWidth and getHeight, which are zero on a freshly
		// inflated view, and createBitmap would reject that.
		v.measure(screenWidth, screenHeight);
		v.layout(0, 0, screenWidth, screenHeight);
		int w = tv.getWidth();
		int h = tv.getHeight();
		Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		tv.draw(c);
		BitmapDrawable bmd = new BitmapDrawable(r, b); 
		return bmd;
	}
	
	/**
	 * Measures text the same way as TextViewDrawable, inflating and laying out a throwaway
	 * TextView, and returns its laid-out width in pixels, padding from the layout included.
	 */
	public static int computeTextWidth(Context con, Resources r, int screenWidth, int screenHeight, String text, float textSize, boolean bold) {
		View v = LayoutInflater.from(con).inflate(R.layout.isolated_textview, null);
		TextView tv = (TextView) v.findViewById(R.id.isolatedTextView);
		tv.setText(text);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
		if(bold)
			tv.setTypeface(null, Typeface.BOLD);
		v.measure(screenWidth, screenHeight);
		v.layout(0, 0, screenWidth, screenHeight);
		return tv.getWidth();
	}
	
	/**
	 * Bounding square of a circle, as required by addArc and similar calls; e.g. center (10,10)
	 * and radius 4 give left 6, top 6, right 14, bottom 14.
	 */
	public static RectF circRect(float x0, float y0, float R) {
		float left = x0 - R;
		float right = x0 + R;
		float top = y0 - R;
		float bottom = y0 + R;
		return new RectF(left, top, right, bottom);
	}
	

	/**
	 * Shared by every call: the bitmap is created once at the first call's size, and later calls
	 * clear it and redraw into it, so each drawable handed out earlier shows the newest drawing.
	 */
	private static Bitmap backButtonBM = null;
	/**
	 * Draws a left-pointing chevron into the shared bitmap and sets it on img. With padding 4 and
	 * size 20: R 24, D 44, bitmap 28 by 48, and the stroke runs from (24,4) to (4,24) to (24,44).
	 */
	public static void drawBackButton(Resources r, ImageView img, int padding, int size, int color, int strokew) {
		
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokew);
		
		int R = padding + 1 * size;
		int D = padding + 2 * size;
		int width = R + padding;
		int height = 2 * R;
		boolean bmAlreadyCreated = false;
		if(backButtonBM == null) {
			backButtonBM = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			// The flag is true only when the bitmap was just created, so the clear below runs only
			// when an old drawing is being reused.
			bmAlreadyCreated = true;
		}
		Bitmap bm = backButtonBM;
		Canvas canvas = new Canvas(bm);
		
		if(bmAlreadyCreated == false)
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
		paint.setColor(color);
		
		Path path = new Path();
		
		// 	R	
		//	  /
		//	 /
		//	 \
		// 	R\
		// 
		// height = 2R
		// width = R + padding

		path.moveTo(R, padding);
		path.lineTo(padding, R);
		path.lineTo(R, D);
		canvas.drawPath(path, paint);
		img.setImageDrawable(new BitmapDrawable(r, bm));
	}
	
	private static Bitmap nextButtonBM = null;
	/**
	 * Mirror of drawBackButton with its own shared bitmap: with padding 4 and size 20 the stroke
	 * runs from (4,4) to (24,24) to (4,44), pointing right.
	 */
	public static void drawNextButton(Resources r, ImageView img, int padding, int size, int color, int strokew) {
		
		Paint paint = new Paint();
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokew);
		
		int R = padding + 1 * size;
		int D = padding + 2 * size;
		int width = R + padding;
		int height = 2 * R;
		boolean bmAlreadyCreated = false;
		if(nextButtonBM == null) {
			nextButtonBM = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bmAlreadyCreated = true;
		}
		Bitmap bm = nextButtonBM;
		Canvas canvas = new Canvas(bm);
		
		if(bmAlreadyCreated == false)
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		
		paint.setColor(color);
		
		Path path = new Path();
		
		//	  R
		//	/
		//   \
		//	R\
		// 	  \
		//	   \
		// 	R /
		// 
		// height = 2R
		// width = R + padding

		path.moveTo(padding, padding);
		path.lineTo(R, R);
		path.lineTo(padding, D);
		canvas.drawPath(path, paint);
		img.setImageDrawable(new BitmapDrawable(r, bm));
	}

	// bitmaps reused in rotation
	private static Bitmap[] arrowBackgroundBM = new Bitmap[4];
	/**
	 * Index of the next slot to use; it wraps modulo 4, so the fifth call reuses and clears the
	 * first call's bitmap.
	 */
	private static int arrowBGcounter = 0;

	/**
	 * Draws a semi-transparent white oval filling the bitmap into the next of four rotating slots.
	 * Each slot keeps the size of the call that created it, and a drawable returned four calls
	 * earlier changes when its slot is redrawn.
	 */
	public static BitmapDrawable makeArrowBackground(Resources r, int width, int innerWidth, int height) {
		
		Paint paint = new Paint();
		Path path = new Path();
		boolean bmAlreadyCreated = false;
		if(arrowBackgroundBM[arrowBGcounter] == null) {
			arrowBackgroundBM[arrowBGcounter] = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
			bmAlreadyCreated = true;
		}
		Bitmap bm = arrowBackgroundBM[arrowBGcounter];
		Canvas canvas = new Canvas(bm);
		
		if(bmAlreadyCreated == false)
			canvas.drawColor(Color.TRANSPARENT, PorterDuff.Mode.CLEAR);
		paint.setStyle(Paint.Style.FILL);
		paint.setARGB(120, 255, 255, 255);
		
		float shrinkx = 0;
		float shrinky = 0;
		RectF rectf = new RectF(shrinkx, shrinky, 
								 	width - shrinkx, height - shrinky);
		path.addArc(rectf, 0, 360);
		canvas.drawPath(path, paint);
		
		arrowBGcounter += 1;
		arrowBGcounter %= arrowBackgroundBM.length;
		return new BitmapDrawable(r, bm);
	}

	
	private static BitmapDrawable popularStar = null;
	/**
	 * Draws a filled five-pointed star centered in a sizeX by sizeY bitmap, caches it, and sets it
	 * on iv; later calls reuse the cached star whatever sizes or color they pass.
	 */
	public static void drawStar(Resources resources, ImageView iv, float inRadius, float exRadius, int sizeX, int sizeY, int color) {
		if(popularStar == null) {
			
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			
			Bitmap bm = Bitmap.createBitmap(sizeX, sizeY, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			paint.setColor(color);
			Path path = new Path();
			
			float x0, y0;
			x0 = 0.5f * sizeX;
			y0 = 0.5f * sizeY;
			
			double startAngle = 0.5 * Math.PI;
	
			double dAngle = 0.2 * Math.PI;
			float x, y;

			path.moveTo(x0, y0 + inRadius);
			// Eleven points 36 degrees apart from the bottom, alternating inner radius on even
			// steps and outer radius on odd, give five tips; step 10 lands a full turn later on
			// the starting point and closes the outline.
			for(int i=0; i <= 10; i++) {
				double angle = startAngle + i * dAngle;
				float dist = inRadius;
				if(i % 2 != 0)
					dist = exRadius;
				
				x = x0 + dist * (float) Math.cos(angle);
				y = y0 + dist * (float) Math.sin(angle);
				path.lineTo(x, y);
			}
			canvas.drawPath(path, paint);
			popularStar = new BitmapDrawable(resources, bm);
		}
		iv.setImageDrawable(popularStar);
	}
	
	private static final double paidSymbolAspect = 0.465;
	private static final int paidSymbolPaddingLeft = 1;
	private static final int paidSymbolPaddingTop = 1;
	private static BitmapDrawable paidSymbol = null;
	/**
	 * Builds and caches a filled shape in the destinationB color with a white hole. For sizeY 40:
	 * sizeX is 19 and the bitmap 21 by 42; the outline runs from a top apex (10.5,1) down the left
	 * to (1,41), up to a notch at (10.5,31.5), down to (20,41) and up the right side back to the
	 * apex. The hole has radius about 3.2 at (10.5,10.5).
	 */
	private static BitmapDrawable makePaidSymbol(Resources resources, int sizeY) {
		if(paidSymbol != null) {
			return paidSymbol;
		} else {
			int sizeX = (int) Math.round(sizeY * paidSymbolAspect);
			int paddingleft = paidSymbolPaddingLeft;
			int paddingtop = paidSymbolPaddingTop;
			int color = resources.getColor(R.color.destinationB);
			
			// One extra pixel beyond the padding on the right and bottom keeps the edge at x2 and
			// y3 inside the bitmap.
			Bitmap bm = Bitmap.createBitmap(sizeX + paddingleft + 1, sizeY + paddingtop + 1, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
			
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(color);
			
			Path p = new Path();
			float x0 = 0.0f;
			float y0 = 0.0f;
			float x1 = 0.5f * sizeX;
			float y1 = 0.5f * sizeX;
			float x2 = sizeX;
			float y2 = sizeY - 0.5f * sizeX;
			float y3 = sizeY;
			
			x0 += paddingleft;
			x1 += paddingleft;
			x2 += paddingleft;
			y0 += paddingtop;
			y1 += paddingtop;
			y2 += paddingtop;
			y3 += paddingtop;
			
			p.moveTo(x1, y0);
			p.lineTo(x0, y1);
			p.lineTo(x0, y3);
			p.lineTo(x1, y2);
			p.lineTo(x2, y3);
			p.lineTo(x2, y1);
			p.lineTo(x1, y0);
			canvas.drawPath(p, paint);
			
			paint.setColor(Color.WHITE);
			float CirR = 0.168f * sizeX;
			p.reset();
			p.addArc(circRect(x1, y1, CirR), 0, 360);
			canvas.drawPath(p, paint);
			
			paidSymbol = new BitmapDrawable(resources, bm);
			return paidSymbol;
		}
	}
	public static void drawPaidSymbol(ImageView iv, Resources resources, int sizeY) {
		iv.setImageDrawable(makePaidSymbol(resources, sizeY));
	}
	
	private static BitmapDrawable transparentImgWithSizeOfPaidSymbol = null;
	/**
	 * Empty bitmap with the same dimensions the paid symbol gets for the same sizeY, cached the
	 * same way; nothing is drawn onto it.
	 */
	private static BitmapDrawable makeTransparentImgWithSizeOfPaidSymbol(Resources resources, int sizeY) {
		if(transparentImgWithSizeOfPaidSymbol != null) {
			return transparentImgWithSizeOfPaidSymbol;
		} else {
			int sizeX = (int) Math.round(sizeY * paidSymbolAspect);
			Bitmap bm = Bitmap.createBitmap(sizeX + paidSymbolPaddingLeft + 1, sizeY + paidSymbolPaddingTop + 1, Bitmap.Config.ARGB_8888);
			transparentImgWithSizeOfPaidSymbol = new BitmapDrawable(resources, bm);
			return transparentImgWithSizeOfPaidSymbol;
		}
	}
	public static void drawTransparentImgWithSizeOfPaidSymbol(ImageView iv, Resources resources, int sizeY) {
		iv.setImageDrawable(makeTransparentImgWithSizeOfPaidSymbol(resources, sizeY));
	}
	
	/**
	 * Draws a pill-shaped on/off switch whose knob position follows value from 0 (left) to 1
	 * (right).
	 */
	public static class Switch {
		
		static final int red = 79;
		static final int green = 196;
		static final int blue = 242;
		static final int gray = 234;

		/**
		 * The distance between the two end caps' centers, as a multiple of the radius.
		 */
		static final float widthFactor = 1.3f; // total width
		static final float paddingFactor = 0.02f;
		/**
		 * Knob radius as a fraction of the track radius.
		 */
		static final float innerFactor = 0.89f;
		
		/**
		 * The shadow ring blends from blackStart at its inner edge to blackEnd at its outer edge.
		 */
		static final float blackStart = 0.84f;
		static final float blackEnd = 0.25f;
		
		public static final int animationStepDuration = 22;
		public static final int animationSteps = 7;
		
		public static void drawSwitchToImageView(Resources resources, ImageView iv, float value, float radius) {
			BitmapDrawable bmd = Switch.create(resources, value, radius);
			iv.setImageDrawable(bmd);
		}
		
		/**
		 * Builds the switch bitmap: a track filled with the red/green/blue constants, or white
		 * with a gray outline when value is under 0.01, then a white knob with a shaded ring. With
		 * radius 20 and value 1: padding 0.4, bitmap 67 by 41, cap centers at x 20.4 and 46.4,
		 * knob at x 46.4 with radius 17.8. In the off state the radius shrinks by 2 and the bitmap
		 * gains 2 pixels on each side.
		 */
		public static BitmapDrawable create(Resources resources, float value, float radius) {
	
			int expansion = 0;
			if (value < 0.01f) {
				expansion = 2;
				radius -= expansion;
			}
	
			int expa2 = 2 * expansion;
	
			Paint paint = new Paint();
			paint.setStyle(Paint.Style.FILL);
			float padding = paddingFactor * radius;
			float totalWidth = widthFactor * radius;
			int totalWidthCeil = (int) Math.ceil(totalWidth + 2 * (radius + padding));
			int totalHeightCeil = (int) Math.ceil(2 * (radius + padding));
			int expandedHeight = totalHeightCeil + expansion;
			
			paint.setARGB(0xff, red, green, blue);
			if (value < 0.01) {
				paint.setARGB(0xff, 255, 255, 255);
			}
	
			Path path = new Path();
	
			Bitmap bm = Bitmap.createBitmap(totalWidthCeil + expa2, totalHeightCeil + expa2, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bm);
	
			float x0 = expansion + padding + radius;
			// x0 also serves as y0 because the cap centers sit the same expansion, padding and
			// radius in from the top as from the left.
			float y0 = x0;
			float x1 = x0 + totalWidth;
	
			float y10 = y0 + radius;
			float y11 = y0 - radius;
	
			float x2m = x0;
			float y2m = y0;
	
			// The track outline is the right cap from top to bottom, a line along the bottom, the
			// left cap from bottom to top, then a line along the top.
			path.addArc(circRect(x1, y0, radius), 270, 180);
			path.lineTo(x2m, y10);
			path.addArc(circRect(x0, y0, radius), 90, 180);
			path.lineTo(x1, y11);
	
			canvas.drawPath(path, paint);
	
			float innerRadius = innerFactor * radius;
	
			// Linear interpolation of the knob center between the two cap centers; value 0.5 puts
			// it halfway.
			float x = value * x1 + (1.0f - value) * x0;
	
			float r = 1.0f - innerFactor;
			// r is 1 minus innerFactor here, the gap between knob and track; for radius 20 it
			// rounds to 2, so strokeInc is 1 and strokeDec 2.
			int strokeInc = Math.max(Math.round(r * radius) - 2, 1);
			int strokeDec = Math.max(Math.round(r * radius), 2);
	
			// color of outer circle
			if (value < 0.01) {
				path.reset();
				paint.setARGB(0xff, gray, gray, gray);
				paint.setStyle(Paint.Style.STROKE);
				
				paint.setStrokeWidth(strokeDec);
	
				path.addArc(circRect(x1, y0, radius), 270, 180);
				path.lineTo(x0, y10);
				path.addArc(circRect(x0, y0, radius), 90, 180);
				path.lineTo(x1, y11);
	
				canvas.drawPath(path, paint);
			}
	
			// interior circle
			paint.setARGB(0xff, 255, 255, 255);
	
			// The product is negative only for values strictly between 0.01 and 0.99; during a
			// move, the part of the track right of the knob center is then painted white out to
			// radius plus padding.
			if ((value - 0.01f) * (value - 0.99f) < 0) {
				path.reset();
				path.moveTo(x, y2m);
				path.lineTo(x, expandedHeight);
		
				path.lineTo(x1, expandedHeight);
				path.addArc(circRect(x1, y0, radius + padding), 90, -180);
				path.lineTo(x, expansion);
				path.lineTo(x, y2m);
				canvas.drawPath(path, paint);
			}
			
			path.reset();
			path.addArc(circRect(x, y2m, innerRadius), 0, 360);
			canvas.drawPath(path, paint);
			
			// shadow circle inside
			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(2);
			float alpha;
	
			int R = red;
			int G = green;
			int B = blue;
			if (value < 0.01) {
				R = gray;
				G = gray;
				B = gray;
			}
	
			// Each half-pixel step draws a ring just outside the knob, its color the base color
			// scaled by 1 minus r squared plus 0.0625, at alpha 0x40. With strokeInc 1, i 0 gives
			// r 0.84 and a scale near 0.36, and i 1 gives r 0.25 and a scale of 1, so the ring is
			// darkest against the knob.
			for(float i=0; i <= strokeInc; i += 0.5) {
				float radi = 0.5f + innerRadius + i;
				float fraction = i / strokeInc;
				float _fraction = 1.0f - fraction;
				r = blackEnd * fraction + _fraction * blackStart;
				alpha = 1.0f - r*r;
				alpha += 0.0625f;
				int _red   = Math.round(R * alpha);
				int _green = Math.round(G * alpha);
				int _blue  = Math.round(B * alpha);
				paint.setARGB(0x40, _red, _green, _blue);
				path.reset();
				path.addArc(circRect(x, y2m, radi), 0, 360);
				canvas.drawPath(path, paint);
			}
			
			BitmapDrawable bmd = new BitmapDrawable(resources, bm);
			return bmd;
	
		}
	}
}
