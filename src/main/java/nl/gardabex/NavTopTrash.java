/*
 * Provides the top navigation bar fragment: a drawn menu symbol, the navigation title and a
 * wheelchair indicator, all sized as fractions of the screen pixel size held by main. setMain must
 * supply the activity and parent fragment before onCreateView, which otherwise logs an error and
 * returns no view. Tapping the menu symbol swaps in a fresh MenuTrash sliding from the right.
 * Tapping the wheelchair icon posts an AvoidEvent carrying the negated wheelchair mode instead of
 * changing it directly, and setWheelChairMode switches the icon image. The remaining lifecycle
 * overrides only log.
 */
package nl.gardabex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.greenrobot.event.EventBus;

import nl.gardabex.fragment.BaseFragment;
import nl.gardabex.fragment.NavigationFragment;
import nl.gardabex.utils.AvoidEvent;
import nl.gardabex.utils.LL;
import nl.gardabex.utils.UiText;
import nl.gardabex.utils.Util;

public class NavTopTrash extends BaseFragment {

	private static final String TAG="NavTopTrash";
	/**
	 * Assigned in onCreateView, so setWheelChairActive, setWheelChairInactive and
	 * setWheelChairMode may only be called after the view exists.
	 */
	ImageView ivWheelChair;
	
	View menuSymbolView;
	RelativeLayout rlNavi;
	TextView tv;
	

	// constant values for dimensions of divide controls
	// relative to the size of the whole screen
	private final static double navBarHeightRelativeToWholeScreenHeight = 0.058;
	private final static double menuSymbolWidthRelativeToWholeScreenWidth = 0.091;
	private final static double menuSymbolAspectRatio = 0.45; // height / width
	private final static double textSizeRelativeToScreenWidth = 0.043;
	private final static double wheelChairSymbolHeightRelativeToWholeScreenHeight = 0.047;
	
	//Parent activity.
	public MainActivity main; 
	//Parent fragment
	public NavigationFragment parent;
	
	
	public NavTopTrash() {
		Log.i(TAG, "constructor");
	}
	/**
	 * White symbol drawn in code: numRows rows, each a square bullet followed by a bar inset top
	 * and bottom so it is thinner than the bullet, all scaled to the view's current size.
	 */
	public static class MenuSymbolView extends View {
		private static final String TAG = "menu symbol view";
		Paint paint = new Paint();
		
		// dimensions, relative to drawn item's height (resp. width)
		private static final float bulletHeight = 0.15364268f; 
		private static final float verticalBulletGap = 0.19953597f; 
		private static final float lineThinnerAsBullet_epsilon = 0.2f; // relative to bullet height
		private static final float bulletGapHeightRatio = 0.77f; // ratio to bulletHeight
		private static final float padLeft = 0.02f; // multiplied to drawn item's width 
		private static final float padRight = 0.02f; // multiplied to drawn item's width 
		
		private static final int numRows = 3;
		private static final float padTop = 0.07f;
		private static final float padBot = 0.07f;

		
		public MenuSymbolView(Context context) {
			super(context);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.WHITE);

		}

		/* (non-Javadoc)
		 * @see android.view.View#onDraw(android.graphics.Canvas)
		 */
		@Override
		protected void onDraw(Canvas canvas) {
			super.onDraw(canvas);
			// Example at 98 × 44 px: bullet round(0.1536 × 44) = 7, x1 = 2, x2 = 9, gap round(7 ×
			// 0.85) = 6 so x3 = 15, x4 = round(0.98 × 98) = 96, row gap 9, first top 3, inset 1.
			// Rows start at y 3, 19 and 35, and the last ends at 42, inside the 44 px height.
			int width = getWidth();
			int height = getHeight();
			int iBulletHeight = Math.round(bulletHeight*height);
			int iBulletWidth = iBulletHeight;
			int x1 = Math.round(padLeft*width);
			int x2 = x1 + iBulletWidth;
			int gapWidth = (int)Math.round(iBulletWidth*0.85);
			int x3 =  x2 + gapWidth;
			int x4 = Math.round((1-padRight)*width);
			
			int yBulletGap = Math.round(verticalBulletGap*height);
			int yBulletTop = Math.round(padTop*height);
			int lineThinner = Math.round(lineThinnerAsBullet_epsilon*iBulletHeight);
			Log.i(TAG, "bullet height "+iBulletHeight+
					" bullet gap "+yBulletGap+
					" line thinner "+lineThinner);
			// Each pass draws one bullet and its bar, then moves down by one bullet height plus
			// the gap.
			for (int i=0; i < numRows; i++) {
				
				canvas.drawRect(x1, yBulletTop, x2, yBulletTop+iBulletHeight, paint);
				canvas.drawRect(x3, yBulletTop + lineThinner, x4, yBulletTop+iBulletHeight - lineThinner, paint);
				// go for the next bullet
				yBulletTop += iBulletHeight + yBulletGap;
			}
				
		}
		
	}


	/**
	 * Must be called before the fragment's view is created, since onCreateView needs main for
	 * sizes and data.
	 */
	public void setMain(MainActivity _main, NavigationFragment _parent) {
		Log.i(TAG, "setMain");
		main = _main;
		parent = _parent;
	}
	
	public void setWheelChairActive() {
		ivWheelChair.setImageResource(R.drawable.wheelchair_active);
	}
	
	public void setWheelChairInactive() {
		ivWheelChair.setImageResource(R.drawable.wheelchair_inactive);
	}
	
	
	public void setWheelChairMode(boolean mode) {
		if (mode)
			setWheelChairActive();
		else
			setWheelChairInactive();
	}
	
	

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without main no size can be computed, so no view is returned.
		if (main == null) { // main, the parent activity, has not yet been set
			Log.wtf(TAG, "main is null.");
			return null;
		}
		
		Log.i(TAG, "onCreateView");
		View v = inflater.inflate(R.layout.navtop, container, false);
		int sw = main.screenWidthPixels;
		int sh = main.screenHeightPixels;
		
		rlNavi = (RelativeLayout)v.findViewById(R.id.rlNavi);
		rlNavi.getLayoutParams().height = (int)Math.round(navBarHeightRelativeToWholeScreenHeight*sh);
		
		
		LinearLayout menuSymbolLayout = (LinearLayout)v.findViewById(R.id.menuSymbol);
		// On a 1080 px wide screen the symbol box is round(1080 × 0.091) = 98 px wide and round(98
		// × 0.45) = 44 px high.
		int menuSymbolWidthPixels = (int)Math.round(sw*menuSymbolWidthRelativeToWholeScreenWidth); 
		int menuSymbolHeightPixels = (int)Math.round(menuSymbolWidthPixels * menuSymbolAspectRatio);
		menuSymbolLayout.getLayoutParams().width = menuSymbolWidthPixels;
		menuSymbolLayout.getLayoutParams().height = menuSymbolHeightPixels;
		// The symbol view uses main as its Context and fills the sized layout, so its onDraw sees
		// the 98 × 44 box.
		menuSymbolView = new MenuSymbolView(main);
		menuSymbolLayout.addView(menuSymbolView, 
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		
		tv = (TextView)v.findViewById(R.id.navigationText);
		// Text size is a fraction of screen width in raw pixels: 1080 px gives round(46.44) = 46
		// px.
		int tvPixelSize = (int)Math.round(sw*textSizeRelativeToScreenWidth);
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, tvPixelSize);
		tv.setText(UiText.Navigation());
		
		ivWheelChair = (ImageView)v.findViewById(R.id.ivWheelChairIndicator);
		double _wcHeight = sh*wheelChairSymbolHeightRelativeToWholeScreenHeight;
		
		// Width is the height multiplied by the drawable's aspect ratio, taken from the active
		// image, so both icon images are given the same box; at 1920 px tall the height is
		// round(90.24) = 90 px, and a ratio of 0.8 would give round(72.19) = 72 px.
		double wheelchairAspect = Util.aspectRatioOfResourceWithId(this.getResources(), R.drawable.wheelchair_active);
		int wcHeight = (int)(Math.round(_wcHeight));
		int wcWidth = (int)Math.round(_wcHeight*wheelchairAspect);
		ivWheelChair.getLayoutParams().height = wcHeight;
		ivWheelChair.getLayoutParams().width = wcWidth;
		Log.i(TAG, "wheel chair width x height "+wcWidth+" x "+wcHeight);
		// The icon starts from the stored mode, so it matches main.data when the bar is recreated.
		setWheelChairMode(main.data.wheelChairMode);
		View.OnClickListener menuListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap builds a new MenuTrash rather than reusing one.
				main.setContentFragment(new MenuTrash(), LL.SlideMode.RIGHT);
			}
		};
		menuSymbolView.setOnClickListener(menuListener);
		
		View.OnClickListener wheelChairListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// As the drawer's switch does: the avoid row's switch follows the event, and its
				// listener toggles the mode and refreshes the summary and this icon.
				EventBus.getDefault().post(new AvoidEvent(!main.data.wheelChairMode));
			}
		};
		ivWheelChair.setOnClickListener(wheelChairListener);
		
		
		return v;
	}
	
	/**
	 * These lifecycle overrides only call through to the superclass and log the callback name.
	 */
	@Override
	public void onAttach (Activity activity) {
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
}
