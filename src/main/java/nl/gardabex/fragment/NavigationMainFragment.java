/*
 * Builds the route-planning screen: two prompt child fragments for start A and destination B, an
 * option fragment, a summary fragment with a divider and a start button. All of them are placed by
 * paddings computed as fractions of the screen size. A translucent drop-shadow bitmap marks the
 * current step. It sits under A, animates to B once a start is chosen, and animates to the start
 * button once both ends are chosen and the path has steps. Selections and the computed path live
 * in the shared main.data. setMain must run before onCreateView so that the pixel sizes are not
 * zero.
 */
package nl.gardabex.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbetra.quick_response_code.QRMain;

import nl.gardabex.MainActivity;
import nl.gardabex.R;
import nl.gardabex.model.Data;
import nl.gardabex.model.Path;
import nl.gardabex.utils.Font;
import nl.gardabex.utils.FontCache;
import nl.gardabex.utils.LL;
import nl.gardabex.utils.Memory;
import nl.gardabex.utils.UiText;

public class NavigationMainFragment extends BaseFragment {
    private static final String TAG = "NavigationMainFragment";


    /**
     * Constants ending in _RSH are fractions of the screen height and those ending in _RSW are
     * fractions of the screen width; H and W turn them into pixels.
     */
    private static final double topPadding_RSH = 0.035;
    private static final double goingToTopPadding_RSH = 0.234;
    private static final double avoidStairsTopPadding_RSH = 0.376;
    private static final double startButtonTopPadding_RSH = 0.670;
    private static final double dividerLineTopPadding_RSH = 0.522;
    private static final double qrExtraTopPadding_RSH = 0.014;
    private static final double qrExtraRightPadding_RSW = 0.015;
    private static final double innerVerticalPadding_RSH = 0.047;
    public static final double textHeight_RSW = 0.046;
    private static final double startButtonTextHeight_RSW = textHeight_RSW;
    private static final double qrTextHeight_RSW = 0.036;
    private static final double destSymbolWidth_RSW = 0.075;
    private static final double contentWidth_RSW = 0.910;
    private static final double leftSpacerWidth_RSW = 0.027;
    private static final double centerSpacerWidth_RSW = 0.037;
    private static final double avoidStairsLeftSpacerWidth_RSW = 0.022;
    private static final double avoidStairsCenterSpacerWidth_RSW = 0.029;
    private static final double avoidStairsRightSpacerWidth_RSW = 0.040;
    private static final double startButtonHeight_RSH = 0.070;
    private static final double dropShadowSize_RSW = 0.010;

    /**
     * Horizontal (long) and vertical (short) offsets of the rectangular shadow, both relative to
     * the screen width.
     */
    private static final double dropShadowLongDelta_RSW = 0.0125;
    private static final double dropShadowShortDelta_RSW = 0.0035;

    public MainActivity main;
    public NavigationFragment parent;
    
    public NavigationAvoidFragment navigationAvoidFragment;
	private FrameLayout dividerLayout;

    public NavigationSummaryFragment navigationSummaryFragment;

	private FrameLayout startButtonLayout;

    /**
     * Copied from MainActivity in setMain; until then they are 0, and every W or H result is 0.
     */
    public int screenWidthPixels;
    public int screenHeightPixels;

	private int destSymbolWidth;
	private int destSymbolHeight;
	private int innerVerticalPadding;
	private int iAmAt_pixelsFromTop;
	private int goingTo_pixelsFromTop;
	private int startButton_pixelsFromTop;
	private int avoid_pixelsFromTop;
	private int paddingLeft;
	private int paddingRight;
	private int startButtonHeight;


	// drop shadow:

	private int dropShadowWidth;
	private int dropShadowHeight;
	private int dropShadowDX;
	private int dropShadowDY;
	private int dropShadowSize;
	/**
	 * Usable width inside the rectangular shadow, as returned by drawDropShadowToImageView; the
	 * prompts, the option row, the summary and the start button are all sized to it.
	 */
	private int innerWidth;

	/**
	 * Alpha (out of 255) of the rectangular shadow, and the gray channel values its bands fade
	 * between; the animation duration is in milliseconds.
	 */
	private static final int dropShadowTransparency = 70;
	private static final int dropShadowLightest = 255;
	private static final int dropShadowDarkest = 128;
	private static final int dropShadowAnimationDuration = 750;

	/**
	 * Kept in a field so that onStop, startButtonClick and the end listener can cancel whichever
	 * move is running.
	 */
	private TranslateAnimation dropShadowMoveAnimation;


	/**
	 * Scales a width fraction to pixels with rounding, e.g. a screen 1080 wide gives W(0.075) =
	 * round(81.0) = 81.
	 */
	private int W(double d)
	{
		return (int)Math.round(screenWidthPixels * d);
	}
	/**
	 * Scales a height fraction to pixels, e.g. a screen 1920 high gives H(0.035) = round(67.2) =
	 * 67.
	 */
	private int H(double d)
	{
		return (int)Math.round(screenHeightPixels * d);
	}

    public NavigationMainFragment()
    {
    	Log.i(TAG,"constructor");
    }
    
    /**
     * Must be called before the view is created, because screenWidthPixels and screenHeightPixels
     * are read only here.
     */
    public void setMain(MainActivity _main, NavigationFragment _parent)
    {
    	Log.i(TAG,"setMain");
    	main = _main;
    	parent = _parent;
        screenWidthPixels = main.screenWidthPixels;
        screenHeightPixels = main.screenHeightPixels;
    }
    
    /**
     * Works only after incarnateHLine and incarnateStartButton have run, since they are the only
     * places that set these two layouts.
     */
    public void showLowerPart()
    {
    	dividerLayout.setVisibility(View.VISIBLE);
    	startButtonLayout.setVisibility(View.VISIBLE);
    }



	ImageView ivDropShadow;
	TextView scanQR;
	

	/**
	 * Paints a soft shadow along the bottom and the right edge by stacking size translucent
	 * rectangles per edge, each lighter and larger one under a darker, smaller one. Overlaps add
	 * up, so the shadow darkens toward the content. For a 1080-wide screen: xWidth 983, dx 14, dy
	 * 4, size 11 gives iw = 983 - 4 - 11 = 968. The band gray runs from (10*255 + 128)/11 = 243 at
	 * i=1 down to 128 at i=11. Returns iw as the width left for content.
	 */
	private int drawDropShadowToImageView(ImageView iv, int xWidth, int xHeight, int dx, int dy, int size)
	{
	    Paint paint = new Paint();
	    Bitmap bm = Bitmap.createBitmap(xWidth, xHeight, Bitmap.Config.ARGB_8888);
	    Canvas canvas = new Canvas(bm);
	    int iw = xWidth - dy - size;
	    int ih1 = xHeight - size;
	    int ih2 = ih1 - dy;
	    int transpa = dropShadowTransparency;
	    int lightest = dropShadowLightest;
	    int darkest  = dropShadowDarkest;
	    Rect r = new Rect();
	    r.top = ih2;
	    r.right = iw;
	    int i, color;
	    for (i=1; i<=size; ++i)
	    {
	    	// Linear blend from lightest toward darkest as i rises; integer division drops the
	    	// fraction.
	    	color = ((size - i) * lightest + i * darkest) / size;
	    	paint.setARGB(transpa, color, color, color);
	    	r.left = dx + i - size;
	    	r.bottom = ih1 + size + 1 - i;
	    	canvas.drawRect(r, paint);
	    }
	    // Second pass for the right edge: the left side stays at iw while the right side and the
	    // top shrink inward with each step.
	    r.left = iw;
	    for (i=1; i<=size; ++i)
	    {
	    	color = ((size - i) * lightest + i * darkest) / size;
	    	paint.setARGB(transpa, color, color, color);
	    	r.right = xWidth - i;
	    	r.bottom = ih1 + size + 1 - i;
	    	r.top = dx + i - size;
	    	canvas.drawRect(r, paint);
	    }
	    iv.setImageDrawable(new BitmapDrawable(getResources(), bm));
	    return iw;
	}

	/**
	 * Draws the rounded shadow used behind the start button. The bitmap is widened by xw =
	 * round(0.7 * size) and deepened by size, for the shadow that extends right and down. Rounded
	 * rectangles are stacked with alpha rising quadratically from 10. For size 18: xw = 13, alpha
	 * at i=0 is 10 and at i=17 is round(95*289/324)+10 = 95. Each step insets the left/top by 0.5
	 * and pulls the right in by 1.5, and the bottom moves up by 1.5.
	 */
	private void drawRoundDropShadowToImageView(ImageView iv, int xWidth, int xHeight, int size)
	{
		// Same corner radii as the start button fragment gets in incarnateStartButton, so the
		// shadow's corners match the button's.
		float rx = (float) (dropShadowSize_RSW * screenWidthPixels);
		float ry = (float) (dropShadowSize_RSW * 0.75 * screenWidthPixels);
		Paint paint = new Paint();
		int xw = (int)Math.round(size * 0.7);
		Bitmap bm = Bitmap.createBitmap(xWidth + xw, xHeight + size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);
		int lightest = dropShadowLightest;
		int darkest  = dropShadowDarkest;
		float transpaDifference = 255 - 160;
		RectF rect = new RectF();

		for (int i=0; i<size; ++i)
		{
			int color = ((size - i - 1) * lightest + (i+1) * darkest) / size;
			int transpa = Math.round(transpaDifference * i*i / (size*size)) + 10;
			paint.setARGB(transpa, color, color, color);
			rect.left   = 0.5f * i;
			rect.right  = xWidth + xw - 1.5f*i;
			rect.top    = 0.5f * i;
			rect.bottom = xHeight + 1.5f*(size - i);
			canvas.drawRoundRect(rect, rx, ry, paint);
		}
		iv.setImageDrawable(new BitmapDrawable(getResources(), bm));
	}


	/**
	 * Slides the shadow down from prompt A to prompt B. fillAfter keeps it drawn at B after the
	 * animation ends. For a 1920-high screen the shift is H(0.234) - H(0.035) = 449 - 67 = 382 px.
	 */
	private void moveDropShadow_a2b()
	{
		float fromXDelta = 0;
		float toXDelta = 0;
		float fromYDelta = 0;
		float toYDelta = goingTo_pixelsFromTop - iAmAt_pixelsFromTop;
		dropShadowMoveAnimation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
		dropShadowMoveAnimation.setDuration(dropShadowAnimationDuration);
		dropShadowMoveAnimation.setFillAfter(true);
		ivDropShadow.startAnimation(dropShadowMoveAnimation);
	}


    /**
     * Slides the shadow from B to the start button, then swaps it for the rounded shadow drawn in
     * place. The animation starts at B's offset because the shadow is presumed already shown
     * there.
     */
    private void moveDropShadow_b2StartButton()
    {
    	showLowerPart();
        // move the drop shadow from B down to the start button
    	float fromXDelta = 0;
		float toXDelta = 0;
		float fromYDelta = goingTo_pixelsFromTop - iAmAt_pixelsFromTop;
		int shadowH = destSymbolHeight + innerVerticalPadding + W(0.0025);
		// Aligns the bottom of the moving shadow, whose height is shadowH, with the bottom of the
		// start button.
		float toYDelta = startButton_pixelsFromTop - iAmAt_pixelsFromTop + startButtonHeight - shadowH;

		dropShadowMoveAnimation = new TranslateAnimation(fromXDelta, toXDelta, fromYDelta, toYDelta);
    	dropShadowMoveAnimation.setDuration(dropShadowAnimationDuration);
    	dropShadowMoveAnimation.setFillAfter(true);
    	// Create and set Animation Listener
    	Animation.AnimationListener animListener = new Animation.AnimationListener() {
    		@Override
    		public void onAnimationStart(Animation animation) {}
    		@Override
    		public void onAnimationRepeat(Animation animation) {}
    		@Override
    		public void onAnimationEnd(Animation animation) {
    			if (dropShadowMoveAnimation != null)
    				dropShadowMoveAnimation.cancel();
    			ivDropShadow.clearAnimation();
    			ivDropShadow.invalidate();
    			ivDropShadow.setPadding(paddingLeft, startButton_pixelsFromTop, 0, 0);
    			int size = (int)Math.round(dropShadowSize * 1.6);
    			drawRoundDropShadowToImageView(ivDropShadow,dropShadowWidth,startButtonHeight,size);
    		}
    	};
    	dropShadowMoveAnimation.setAnimationListener(animListener);
    	ivDropShadow.startAnimation(dropShadowMoveAnimation);
    }


	/**
	 * Does nothing unless both A and B are chosen, as computed in onCreateView. While the
	 * onboarding flag read from Memory holds, it opens the help screen instead of the path screen.
	 */
	public void startButtonClick()
	{
		Log.i(TAG,"start button click");
		if (startAndDestSelected)
		{
			if (dropShadowMoveAnimation != null)
				dropShadowMoveAnimation.cancel();
			if (Memory.remindBoolean(MenuFragment.KEY_ONBOARD, true))
			{
				HelpFragment helpFragment = new HelpFragment();
				startFragment(helpFragment, HelpFragment.class.getSimpleName());
			}
			else
				main.showPathFragment();
		}
	}

	
	/**
	 * B may be picked only after A; otherwise a toast is shown. The picker is added first and its
	 * adapter initialised after. The mode is also stored in main.data so that it can be read back
	 * later.
	 */
	public void destPromptClick(NavigationDestinationPromptFragment clicked)
	{
		Log.i(TAG,"click on " + clicked.text);
			if (clicked.destSymbolText.equals("B") && main.data.chosenStart == null)
				showToast(UiText.chooseStartB4Dest(), 30);
			else
			{
				CategoryPickerFragment catPick = new CategoryPickerFragment();
				catPick.setMain(main);
				// COMING_FROM picks the start (A) and GOING_TO the destination (B).
				int mode;
				if (clicked.destSymbolText.equals("A"))
				{
					Log.i(TAG,"calling CategoryPickerFragment constructor - coming from");
					mode = CategoryPickerFragment.Mode.COMING_FROM;
				}
				else
				{
					Log.i(TAG,"calling CategoryPickerFragment constructor - going to");
					mode = CategoryPickerFragment.Mode.GOING_TO;
				}
				startFragment(catPick, CategoryPickerFragment.class.getSimpleName());
				catPick.initAdapter(mode, LL.SlideMode.LEFT);
				main.data.catPickMode = mode;// keep track of the mode
			}
	}


	/**
	 * Shared pattern of the incarnate methods: pad the container, reuse the child fragment already
	 * in it (as after a view rebuild) or create one, assign all its fields, and add it with the
	 * tag only when it is new, so that no duplicate is added.
	 */
	private void incarnateDestPrompt(View v, FragmentManager fm,
			int fragmentContainerId, String tag,
			int paddingTop, int color, String symbolText, String text,
			boolean userHasSelectedLocation)
	{
        FrameLayout fralay = (FrameLayout)v.findViewById(fragmentContainerId);
        fralay.setPadding(paddingLeft, paddingTop, paddingRight, 0);
        
        boolean fragmentWasNull = false;
    	NavigationDestinationPromptFragment fgmt =
	        		(NavigationDestinationPromptFragment)fm.findFragmentById(fragmentContainerId);
        if (fgmt == null)
        {
        	Log.i(TAG,"calling DestPrompt constructor");
        	fgmt = new NavigationDestinationPromptFragment();
        	fragmentWasNull = true;
        }
        
        fgmt.destSymbolWidth = destSymbolWidth;
        fgmt.destSymbolColor = color;
        fgmt.destSymbolText  = symbolText;
    	fgmt.leftSpacerWidth = W(leftSpacerWidth_RSW);
    	fgmt.spacerWidth     = W(centerSpacerWidth_RSW);
    	fgmt.text = text;
    	fgmt.userHasSelectedLocation = userHasSelectedLocation;
    	fgmt.textHeightPixels = W(textHeight_RSW);
    	fgmt.totalWidthPixels = innerWidth;
    	fgmt.innerVerticalPadding = innerVerticalPadding;
    	fgmt.parent = this;
    	if (fragmentWasNull)
    	{
        	FragmentTransaction ft = fm.beginTransaction();
        	ft.add(fragmentContainerId, fgmt, tag).commit();
    	}
    	else
    	{
    		Log.i(TAG,tag + " was not null");
    	}
	}
	
	/**
	 * Same reuse-or-add pattern as incarnateDestPrompt. The option row is active only when both
	 * ends are chosen, and the fragment is kept in navigationAvoidFragment.
	 */
	private void incarnateAvoidStairs(View v, FragmentManager fm,
			int fragmentContainerId, String tag,
			int paddingTop, boolean active)
	{
        FrameLayout fralay = (FrameLayout)v.findViewById(fragmentContainerId);
        fralay.setPadding(paddingLeft, paddingTop, paddingRight, 0);
        
        boolean fragmentWasNull = false;
        NavigationAvoidFragment fgmt =
        		(NavigationAvoidFragment)fm.findFragmentById(fragmentContainerId);
        if (fgmt == null)
        {
        	Log.i(TAG,"calling Avoid constructor");
        	fgmt = new NavigationAvoidFragment();
        	fragmentWasNull = true;
        }
        fgmt.parent = this;

    	// Sized 5% taller than the destination symbol.
    	fgmt.stairsUpHeightPixels = (int)Math.round(1.05 * destSymbolHeight);
    	fgmt.textHeightPixels = W(textHeight_RSW);
    	fgmt.totalWidthPixels = innerWidth;
    	fgmt.innerVerticalPadding = innerVerticalPadding;
    	fgmt.leftSpacerWidth   = W(avoidStairsLeftSpacerWidth_RSW);
    	fgmt.centerSpacerWidth = W(avoidStairsCenterSpacerWidth_RSW);
    	fgmt.rightSpacerWidth  = W(avoidStairsRightSpacerWidth_RSW);
    	fgmt.active = active;
        if (fragmentWasNull)
        {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(fragmentContainerId, fgmt, tag).commit();
        }
        else
        {
            Log.i(TAG,tag + " was not null");
        }
        navigationAvoidFragment = fgmt;
	}
	
	/**
	 * Keeps the container as dividerLayout for showLowerPart and the fragment as
	 * navigationSummaryFragment, which onCreateView updates with path text. vis is passed in as
	 * the start-and-destination flag.
	 */
	private void incarnateHLine(View v, FragmentManager fm,
			int fragmentContainerId, String tag, int paddingTop, boolean vis)
	{
        FrameLayout fralay = (FrameLayout)v.findViewById(fragmentContainerId);
        dividerLayout = fralay;
        fralay.setPadding(paddingLeft, paddingTop, paddingRight, 0);
        
        boolean fragmentWasNull = false;
    	NavigationSummaryFragment fgmt = (NavigationSummaryFragment)
    			                               fm.findFragmentById(fragmentContainerId);
        if (fgmt == null)
        {
        	Log.i(TAG,"calling HLine constructor");
        	fgmt = new NavigationSummaryFragment();
        	fragmentWasNull = true;
        }
    	fgmt.totalWidth = innerWidth;
    	fgmt.textHeightPixels1 = W(0.039);
    	fgmt.textHeightPixels2 = W(0.039);
    	fgmt.vGapUnderHLinePixels = H(0.040);
    	fgmt.vGapBetweenTextsPixels = H(0.0006);
    	
    	fgmt.parent = this;
    	fgmt.visible = vis;
        if (fragmentWasNull)
        {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(fragmentContainerId, fgmt, tag).commit();
        }
        else
        {
            Log.i(TAG,tag + " was not null");
        }
        navigationSummaryFragment = fgmt;
	}
	
	/**
	 * Keeps the container as startButtonLayout. The corner radii are the same ones
	 * drawRoundDropShadowToImageView uses.
	 */
	private void incarnateStartButton(View v, FragmentManager fm,
			int fragmentContainerId, String tag, int paddingTop, String text,
			int width, int height, int textHeight, int color, int textColor)
	{
        FrameLayout fralay = (FrameLayout)v.findViewById(fragmentContainerId);
        startButtonLayout = fralay;
        fralay.setPadding(paddingLeft, paddingTop, paddingRight, 0);

        boolean fragmentWasNull = false;
        NavigationStartBtnFragment fgmt =
        		(NavigationStartBtnFragment)fm.findFragmentById(fragmentContainerId);
        if (fgmt == null)
        {
        	Log.i(TAG,"calling StartButton constructor");
        	fgmt = new NavigationStartBtnFragment();
        	fragmentWasNull = true;
        }
    	fgmt.widthPixels = width;
    	fgmt.heightPixels = height;
    	fgmt.textHeightPixels = textHeight;
    	fgmt.text = text;
    	fgmt.color = color;
    	fgmt.textColor = textColor;
    	fgmt.rx = (float) (dropShadowSize_RSW * screenWidthPixels);
    	fgmt.ry = (float) (dropShadowSize_RSW * 0.75 * screenWidthPixels);
    	fgmt.parent = this;
        if (fragmentWasNull)
        {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(fragmentContainerId, fgmt, tag).commit();
        }
        else
        {
            Log.i(TAG,tag + " was not null");
        }
	}

	ImageView startButton;
    
	boolean startAndDestSelected;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // main comes from onAttach or setMain; without it no view is built.
        if (main == null)
        {
            Log.wtf(TAG, "main is null.");
            return null;
        }

		main.showActionBar();
		
		main.setTitle(UiText.Navigation());
        main.changeActionBarBackgroundColor(R.color.actionbar_background_1);
        main.useMenuButton();
        main.getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME
       		 | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		main.useMenuButton();
    	
		Log.i(TAG,"onCreateView");
        
		Resources res = getResources();
        View v = inflater.inflate(R.layout.navmain, container, false);
        
    	destSymbolWidth = W(destSymbolWidth_RSW);
		destSymbolHeight = NavigationDestinationPromptFragment.calcDestSymbolHeight(destSymbolWidth);
        innerVerticalPadding = H(innerVerticalPadding_RSH);
        ivDropShadow = (ImageView)v.findViewById(R.id.dropShadow);
        
        // Splits the margin left outside the content width between both sides. Floor on the left
        // and ceil on the right, so that for 1080 px the 0.045 share (48.6) gives 48 + 49.
        double horizontalPaddingRelative = 0.5 * (1.0 - contentWidth_RSW);
        paddingLeft = (int)Math.floor(horizontalPaddingRelative * screenWidthPixels);
        paddingRight = (int)Math.ceil(horizontalPaddingRelative * screenWidthPixels);

        iAmAt_pixelsFromTop = H(topPadding_RSH);
        goingTo_pixelsFromTop = H(goingToTopPadding_RSH);
        startButton_pixelsFromTop = H(startButtonTopPadding_RSH);
		avoid_pixelsFromTop = H(avoidStairsTopPadding_RSH);

		// The "don't know where you are" link appears only for buildings that support QR search.
		// It is placed just below prompt A and inset slightly more from the right than the
		// content.
		if (Data.selectedBuilding.isQrSearch())
		{
	        // QR text:
	        scanQR = (TextView)v.findViewById(R.id.scanQR);
	        scanQR.setText(UiText.dontKnowWhereUR());
	        FontCache.setFont(scanQR, Font.HN_ITALIC);
	        int qrPadTop = iAmAt_pixelsFromTop + destSymbolHeight + innerVerticalPadding + H(qrExtraTopPadding_RSH);
        	int qrPadRight = paddingRight + W(qrExtraRightPadding_RSW);
	    	FrameLayout.LayoutParams scanParams =
            		(FrameLayout.LayoutParams)scanQR.getLayoutParams();
            scanParams.setMargins(0, qrPadTop, qrPadRight, 0);
            scanQR.setLayoutParams(scanParams);
            
            scanQR.setTextSize(TypedValue.COMPLEX_UNIT_PX, W(qrTextHeight_RSW));
            
	        scanQR.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public  void onClick(View v) {
	            	Log.i(TAG,"dunno click");
	            	startScan(false);
	            }
	        });
		}

        ivDropShadow.setPadding(paddingLeft, iAmAt_pixelsFromTop, paddingRight, H(0.007));
        
        dropShadowWidth   = W(contentWidth_RSW);
        dropShadowDX      = W(dropShadowLongDelta_RSW);
        dropShadowDY      = W(dropShadowShortDelta_RSW);
        dropShadowSize    = W(dropShadowSize_RSW);
        // The bitmap height covers the symbol row, its padding, the vertical offset and the shadow
        // bands, with 2 px to spare.
        dropShadowHeight  = destSymbolHeight + dropShadowDY + dropShadowSize + 2 + innerVerticalPadding;
        innerWidth = drawDropShadowToImageView(ivDropShadow, dropShadowWidth, dropShadowHeight, dropShadowDX, dropShadowDY, dropShadowSize);
        
        FragmentManager fm = getChildFragmentManager();

        int colorA = res.getColor(R.color.destinationA);
        int colorB = res.getColor(R.color.destinationB);
        final int colorInactive = res.getColor(R.color.semiLightGray);
        final int colorInactive2 = res.getColor(R.color.navDisabledGray);
        
        String startText;
        boolean userHasSelectedStart;
		// Until a start is chosen, prompt A shows the default text and prompt B is drawn in the
		// inactive gray.
		if (main.data.chosenStart == null)
		{
			startText = UiText.iAmAt();
			userHasSelectedStart = false;
			colorB = colorInactive;
		}
		else
		{
			startText = main.data.chosenStart.toString();
			// For items that are not junctions, the text after the last space is dropped.
			if (!main.data.chosenStart.node.isJunction)
				startText = startText.substring(0, startText.lastIndexOf(" "));						
			userHasSelectedStart = true;
		}
		
		String destText;
		boolean userHasSelectedDest;
		if (main.data.chosenDestination == null)
		{
			destText = UiText.goingTo();
			userHasSelectedDest = false;
		}
		else
		{
			destText = main.data.chosenDestination.toString();
			if (!main.data.chosenDestination.node.isJunction)
				destText = destText.substring(0, destText.lastIndexOf(" "));
			userHasSelectedDest = true;
		}
		// This one flag enables the start button color, the option row, the summary visibility and
		// startButtonClick.
		startAndDestSelected = userHasSelectedStart && userHasSelectedDest;
		
		final int startButtonColor;
		if (startAndDestSelected)
		    startButtonColor = res.getColor(R.color.destinationB);
		else
			startButtonColor = colorInactive2;
        
        incarnateDestPrompt(v, fm, R.id.iAmAtFL, "iAmAt",
        		iAmAt_pixelsFromTop, colorA, "A", startText, userHasSelectedStart);
		incarnateDestPrompt(v, fm, R.id.iAmGoingToFL, "going to",
				goingTo_pixelsFromTop, colorB, "B", destText, userHasSelectedDest);
		incarnateAvoidStairs(v, fm, R.id.avoidFL, "avoidStairs",
				avoid_pixelsFromTop, startAndDestSelected);
        
        incarnateHLine(v, fm, R.id.dividerHLine, "hline",
        		                         H(dividerLineTopPadding_RSH), startAndDestSelected);
        int startButtonTextHeight = W(startButtonTextHeight_RSW);

        startButtonHeight = H(startButtonHeight_RSH);

		// This first placement is used unless a path with steps exists; in that case the button is
		// placed again below at startButton_pixelsFromTop.
		int startBtnTopMargin = (int)(1078 * getHeightAspect());
		
		incarnateStartButton(v, fm, R.id.startButtonFL, "startButton",
				startBtnTopMargin, UiText.START(),
                innerWidth, startButtonHeight, startButtonTextHeight, startButtonColor, Color.WHITE);
		
		if (userHasSelectedStart)
		{
			if (userHasSelectedDest)
			{
				final Data.PathStep[] pathSteps = main.data.getPathSteps();
	        	if (pathSteps == null)
	        	{
	        	    Log.wtf(TAG, "no path found - this should never happen (graph not connected??!");
	                int x = 1/0;
	        		if (x == 42)
	        			;
	        	}
	        	// An empty step list still has both ends chosen. The user is told, and the shadow
	        	// only moves to B.
	        	if (pathSteps.length == 0)
	        	{
					showToast("no photos found for this path", 30);
					moveDropShadow_a2b();
	        	}
	        	else
	        	{
	        		// Second call for the same container: it finds the fragment added just above
	        		// and only updates its fields, moving it to startButton_pixelsFromTop.
	        		incarnateStartButton(v, fm, R.id.startButtonFL, "startButton",
	        				                           startButton_pixelsFromTop, UiText.START(),
	        		                                   innerWidth, startButtonHeight, startButtonTextHeight, startButtonColor, Color.WHITE);
	    			
	            	final Path p = pathSteps[0].path; 
	            	Log.w(TAG,"path: ");
	            	Log.w(TAG, p.toStringShort());
	            	Log.w(TAG,"angles: ");
	            	Log.w(TAG, p.anglesInfo()); 
					navigationSummaryFragment.updateWheelChairText();
					navigationSummaryFragment.setText1(pathSteps[0].distAndTime());
					// The steps and a start index of 0 are stored in the shared data for the path
					// screen that startButtonClick opens.
					main.data.pathFrag_pathSteps = pathSteps;
					main.data.pathFrag_index = 0;
					moveDropShadow_b2StartButton();
	        	}
			}
			else
			{
				moveDropShadow_a2b();
			}
		}
		
        return v;
    }

    
    /**
     * Handles the QR scan result. A missing intent is ignored, and a missing extra reads as -1,
     * which goes through the same nodeExists check as any scanned value.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
    	if (data == null) 
    	{
    		return;
    	}
    	int qrCode = data.getIntExtra(QRMain.RESULT_EXTRA, -1);

    	Log.wtf(TAG, "scanned QR code: " + qrCode);

    	if (main.data.nodeExists(qrCode))
    	{
    		main.data.setStartNode(Data.NodeListItem.fromQRCode(main.data.nodes[qrCode]));
    		// Once a valid start is set, the back stack is popped to the start. Where nothing is
    		// to pop, this navigation screen is the start, and it is drawn anew.
    		popBackStackToStart();
    		if (main.getSupportFragmentManager().getBackStackEntryCount() <= 1)
    			parent.getFragmentManager().beginTransaction().detach(parent).attach(parent).commit();
    	}
    	else
    	{
    		showToast("invalid QR code", 25);
    	}

    }

    /**
     * Clears the menu so that this screen shows no option items.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

	/**
	 * Provides main when the fragment is attached by the system; the screen sizes still come only
	 * from setMain.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		main = (MainActivity) activity;
		Log.v(TAG,"onAttach");
	}


	/**
	 * Stops any shadow animation that is still running when the fragment leaves the screen.
	 */
	@Override
	public void onStop() {
		super.onStop();
		Log.v(TAG,"onStop");
		if (dropShadowMoveAnimation != null)
			dropShadowMoveAnimation.cancel();
	}
	
	
}
