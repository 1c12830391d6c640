/*
 * LinearLayout that exposes its horizontal position as a fraction of its own width, plus SlideMode
 * constants and a static, mutable sliding switch.
 */
package nl.gardabex.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class LL extends LinearLayout{
	
	public static class SlideMode
	{
		public static boolean SLIDING_ENABLED = false;
		public static final int RIGHT = 0;
		public static final int LEFT = 1;
		public static final int NONE = 2;
		public static final int NO_TRANSITION_FRAGMENT_ALREADY_PRESENT = 4;
	}
	
	public LL(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LL(Context context) {
		super(context);
	}
	
	  public float getXFraction() {
	    final int width = getWidth();
	    // With width 0 the raw x is returned rather than dividing by zero.
	    return width != 0 ? getX() / getWidth() : getX();
	  }

	  public void setXFraction(float xFraction) {
	    final int width = getWidth();
	    // Before layout the width is 0, so the view is parked far off screen at x -9999; e.g.
	    // width 400 and fraction 0.5 give x 200.
	    setX((width > 0) ? (xFraction * width) : -9999);
	  }

}
