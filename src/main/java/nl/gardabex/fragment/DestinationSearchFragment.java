/*
 * Shows a searchable destination list that can be ordered alphabetically or by distance. setParent
 * must run before onCreateView, which reads the parent's mode, the screen size and the shared
 * data. onCreateView then builds a two-tab order switch, a drawn sorting chooser and an alphabet
 * strip, and creates or reuses a child DestinationListFragment with an adapter for the current
 * order. The field alphabeticalOrdering is shared by the tab listener, the chooser click handler,
 * setSorting and the search callbacks. In GOING_TO mode each change is also written to main.data,
 * so the choice is remembered.
 */
package nl.gardabex.fragment;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import nl.gardabex.MainActivity;
import nl.gardabex.R;
import nl.gardabex.utils.EmptyTabFactory;
import nl.gardabex.utils.Font;
import nl.gardabex.utils.FontCache;
import nl.gardabex.utils.UiText;

public class DestinationSearchFragment extends BaseFragment implements SearchView.OnQueryTextListener{
	private static final String TAG="DestinationSearch";
	public SearchView searchView;
	DestinationListFragment  destinationListFragment;
	public DestinationFragment parent;
	/**
	 * alphabetIV is the A–Z strip for jumping to a letter; sortingOrderIV shows the bitmap drawn
	 * by drawSortingChooser.
	 */
	ImageView alphabetIV,sortingOrderIV;
	

	TabHost tabHost;
	boolean alphabeticalOrdering=true;	//otherwise its by distance
	MainActivity main;
	int screenWidthPixels,screenHeightPixels;
	/**
	 * Set by each drawSortingChooser call and read by the chooser's click handler to find the
	 * middle of the drawn switch.
	 */
	int widthPixels,paddingPixels;

	/**
	 * Last touch-down x on the sorting chooser, recorded by its touch listener before the click
	 * fires.
	 */
	float touchX;
	/**
	 * Last touch y on the alphabet strip, used by its click handler to pick a letter.
	 */
	float alphaTouchY;
	
	/**
	 * Converts a fraction of the screen width into rounded pixels, e.g. 0.075 on a 1000-pixel-wide
	 * screen gives 75.
	 */
	private int W(double x){
		return (int)Math.round(screenWidthPixels*x);
	}
	
	private int H(double x){
		return (int)Math.round(screenHeightPixels*x);
	}
	
	/**
	 * Sizes for the sorting chooser, as fractions of screen width passed through W, so the height
	 * also scales with width.
	 */
	private static class SortingChooserOptions{
		static final double height_RSW=0.075;
		static final double padding_RSW=0.017;
		static final double textHeight_RSW=0.035;
	}
	
	/**
	 * Draws a two-part switch: the chosen half is filled, the other half is outlined, and each
	 * half carries its label. The result is set as the image of iv. It also stores widthPixels and
	 * paddingPixels for the click handler.
	 */
	private void drawSortingChooser(ImageView iv, Resources resources){
		int textHeightPixels=W(SortingChooserOptions.textHeight_RSW);
		int heightPixels=W(SortingChooserOptions.height_RSW);
		
		Paint paint = new Paint();
		
		paint.setTextSize(textHeightPixels);
		paint.setTextAlign(Paint.Align.CENTER);
		
		String text1=UiText.sortByAlphabet();
		String text2=UiText.sortByDistance();
		
		float temp=paint.measureText(text1)+paint.measureText(text2);
		// Width grows with the two label widths. For example, labels of 100 and 120 pixels on a
		// 1000-pixel screen give ceil(1.8*220 + 90) = 486.
		widthPixels=(int) Math.ceil(1.8*temp+0.09*screenWidthPixels);
		paddingPixels=(int) Math.ceil(SortingChooserOptions.padding_RSW*screenWidthPixels);
		
		float rx=(float) 0.0083*screenWidthPixels;
		float ry=rx;
		float strokeWidth=(float) 0.0033*screenWidthPixels;
		
		int foregroundColor=resources.getColor(R.color.destinationB);
		int backgroundColor=resources.getColor(R.color.iAmAtBackground);
		
		Bitmap bm = Bitmap.createBitmap(widthPixels+2*paddingPixels, heightPixels+2*paddingPixels, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bm);

	
		RectF leftRect=new RectF();
		leftRect.left=paddingPixels;
		// Each half reaches rx+ry past the middle, so its inner rounded corners lie under the
		// overlap. With width 486, padding 17 and rx 8.3, the left half ends at 276.6 and the
		// right half starts at 243.4.
		leftRect.right=paddingPixels+widthPixels/2+rx+ry;
		leftRect.top=paddingPixels;
		leftRect.bottom=paddingPixels+heightPixels;
		
		RectF rightRect=new RectF();
		rightRect.left=paddingPixels+widthPixels/2-rx-ry;
		rightRect.right=paddingPixels+widthPixels;
		rightRect.top=leftRect.top;
		rightRect.bottom=leftRect.bottom;
		
		// Inset by the stroke width so that painting over the overlap leaves the outline's top and
		// bottom lines in place.
		RectF repairRect=new RectF();
		repairRect.top=paddingPixels+strokeWidth;
		repairRect.bottom=paddingPixels+heightPixels-strokeWidth;
		
		RectF choosenRect, notChoosenRect;
		int leftTextColor, rightTextColor;
		
		if (alphabeticalOrdering){
			choosenRect=leftRect;
			notChoosenRect=rightRect;
			leftTextColor=backgroundColor;
			rightTextColor=foregroundColor;
			
			// Covers from the middle to just past the filled half's right end, 260 to 278.6 in the
			// example, so the filled part ends in a straight edge at the middle.
			repairRect.left=paddingPixels+widthPixels/2;
			repairRect.right=paddingPixels+widthPixels/2+rx+ry+2;
		}else{
			choosenRect=rightRect;
			notChoosenRect=leftRect;
			leftTextColor=foregroundColor;
			rightTextColor=backgroundColor;
			
			repairRect.right=paddingPixels+widthPixels/2;
			repairRect.left=paddingPixels+widthPixels/2-rx-ry-2;
		}
		
		// Pulled in by half a stroke so the outline is drawn fully inside the same band as the
		// filled half.
		notChoosenRect.top+=0.5*strokeWidth;
		notChoosenRect.bottom-=0.5*strokeWidth;


		//chosen half, filled
		paint.setColor(foregroundColor);
		canvas.drawRoundRect(choosenRect, rx, ry, paint);
		
		//other half, outlined
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(strokeWidth);
		canvas.drawRoundRect(notChoosenRect, rx, ry, paint);
		
		//cover the overlap between the two halves
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(backgroundColor);
		canvas.drawRect(repairRect, paint);
		
		//left label
		paint.setColor(leftTextColor);
		// Labels are centred on the quarter and three-quarter points of the width, with the
		// baseline at 65% of the height.
		canvas.drawText(text1, paddingPixels+widthPixels*0.25F, paddingPixels+(int) Math.round(heightPixels*0.65D), paint);
		
		//right label
		paint.setColor(rightTextColor);
		canvas.drawText(text2, paddingPixels+widthPixels*0.75F, paddingPixels+(int) Math.round(heightPixels*0.65D), paint);
		
		
		iv.setImageDrawable(new BitmapDrawable(resources,bm));
	}

	
	/**
	 * The system uses this no-argument constructor when it recreates the fragment, so setParent
	 * must be called again before the view is built.
	 */
	public DestinationSearchFragment(){
		Log.i(TAG,"empty constructor call");
	}
	
	public void setParent(DestinationFragment _parent){
		Log.i(TAG,"setParent");
		parent=_parent;
		main=parent.getMain();
		screenWidthPixels=main.screenWidthPixels;
		screenHeightPixels=main.screenHeightPixels;
	}
	
	/**
	 * Reuses a list fragment already held in the container, for example after recreation, and adds
	 * a new one only if there is none. setMain runs in both cases so the fragment points at this
	 * instance. setSorting then installs an adapter, so alphabetIV must already be assigned.
	 */
	public void incarnateDestList(FragmentManager fm){
		int layoutId=R.id.destListContainer;
		destinationListFragment=(DestinationListFragment)fm.findFragmentById(layoutId);
		boolean fragmentWasNull=destinationListFragment ==null;
	
		if (fragmentWasNull){
			destinationListFragment=new DestinationListFragment();
		}
		destinationListFragment.setMain(main,this);
		
		
		if (fragmentWasNull){
			FragmentTransaction ft=fm.beginTransaction();
			ft.add(layoutId,  destinationListFragment, "destinationListFragment").commit();
		}
		
		setSorting();
	}

	/**
	 * Only alphabetical order shows the A–Z strip, because its click handler casts the list
	 * adapter to AlphaAdapter.
	 */
	public void setSorting(){
		if (alphabeticalOrdering){
			alphabetIV.setVisibility(View.VISIBLE);
			setAlphaSorting();
		}else{
			alphabetIV.setVisibility(View.GONE);
			setDistanceSorting();
		};
	}
	
	public void setAlphaSorting(){
		DestinationListFragment.AlphaAdapter adapter=parent.makeAlphaAdapter();
	
		
		// Passes the current search text to the new adapter so an active filter survives the
		// change of order.
		if (destinationListFragment.search !=null) adapter.setFilterText(destinationListFragment.search);
		destinationListFragment.alphabeticalMode=true;
		destinationListFragment.setListAdapter(adapter);

	}
	
	public void setDistanceSorting(){
		DestinationListFragment.DestListAdapter adapter=parent.makeDestListAdapter();
		if (destinationListFragment.search !=null) adapter.setFilterText(destinationListFragment.search);
		destinationListFragment.alphabeticalMode=false;
		destinationListFragment.setListAdapter(adapter);
	}
	
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState){
		Log.i(TAG,"on create view");
		
		// Only GOING_TO uses the remembered choice; every other mode starts alphabetical.
		alphabeticalOrdering=parent.mode!=CategoryPickerFragment.Mode.GOING_TO || main.data.goingToOrderedAlphabetically;
		
		View v=inflater.inflate(R.layout.destlist_outer, container, false);

		sortingOrderIV=(ImageView) v.findViewById(R.id.sortingOrderIV);
		

		///////////////////////////
		tabHost = (TabHost) v.findViewById(android.R.id.tabhost);
		// setup() is required before tabs can be added to a TabHost found in an inflated layout.
		tabHost.setup();

		// Each tab's tag equals its label, so the change listener identifies the alphabetical tab
		// by comparing the tag with UiText.sortByAlphabet().
		TabHost.TabSpec spec = tabHost.newTabSpec(UiText.sortByAlphabet());

		spec.setIndicator(UiText.sortByAlphabet());
		spec.setContent(new EmptyTabFactory(getActivity()));
		tabHost.addTab(spec);

		spec = tabHost.newTabSpec(UiText.sortByDistance());
		spec.setIndicator(UiText.sortByDistance());
		spec.setContent(new EmptyTabFactory(getActivity()));
		tabHost.addTab(spec);		
		

	
		// This listener is attached after both tabs are added, so adding the tabs does not trigger
		// it; only the setCurrentTab calls at the end of this method and user taps do.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {  
		    @Override
		    public void onTabChanged(String tabId) {
		        Log.d("Current tab", tabId);
		        
		        alphabeticalOrdering=(tabId.equals(UiText.sortByAlphabet()));
		        
		        if (parent.mode==CategoryPickerFragment.Mode.GOING_TO) main.data.goingToOrderedAlphabetically=alphabeticalOrdering;
		        else Log.wtf(TAG, "we should have never gotten here - sorting chooser must not be visible for 'coming from' choice!");
		        
		        drawSortingChooser(sortingOrderIV,getResources());
		        setSorting();
		    }
		});
		
		for(int i=0;i<tabHost.getTabWidget().getTabCount();i++)
        {
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            FontCache.setFont(tv,Font.ROBOTO_BOLD);
        }
		
		
		///////////////////////////
		
		alphabetIV=(ImageView) v.findViewById(R.id.alphabetIV);
		
		drawSortingChooser(sortingOrderIV,getResources());
		
		
		View.OnClickListener sortingListener= new View.OnClickListener() {
			@Override
			public void onClick(View v) {				
		        // A tap on the half that is already chosen does nothing. With width 486 and
		        // padding 17, the boundary is x = 260.
		        boolean ignoreClick;
		        if (alphabeticalOrdering){
		        	ignoreClick=(touchX<widthPixels/2+paddingPixels);
		        }else{
		        	ignoreClick=(touchX>widthPixels/2+paddingPixels);
		        }
		        
		        if (ignoreClick){
		        	Log.i(TAG,"ignoring click - no change in sorting order");
		        	return;
		        }
		        
				alphabeticalOrdering=!alphabeticalOrdering;
		        if (parent.mode==CategoryPickerFragment.Mode.GOING_TO) main.data.goingToOrderedAlphabetically=alphabeticalOrdering;
		        else Log.wtf(TAG, "we should have never gotten here - sorting chooser must not be visible for 'coming from' choice!");

		        drawSortingChooser(sortingOrderIV,getResources());
		        setSorting();
			}
		};

		sortingOrderIV.setOnClickListener(sortingListener);
		
		
		View.OnTouchListener sortingTouchListener= new View.OnTouchListener(){
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				touchX=event.getX();
				// Returning false leaves the event unconsumed, so the click listener still runs
				// and can read touchX.
				return false;
			}	
		};

		sortingOrderIV.setOnTouchListener(sortingTouchListener);
		
		

		if (parent.mode==CategoryPickerFragment.Mode.COMING_FROM){
			tabHost.setVisibility(View.GONE);
			alphabetIV.setImageDrawable(getResources().getDrawable(R.drawable.alphabet_orange));
			sortingOrderIV.setVisibility(View.GONE);
		}else {
			tabHost.setVisibility(View.VISIBLE);
			alphabetIV.setImageDrawable(getResources().getDrawable(R.drawable.alphabet));
			sortingOrderIV.setVisibility(View.GONE);
		}
		

		
		//maps the touched height on the alphabet strip to a letter A-Z and scrolls to it
		View.OnClickListener alphabetListener= new View.OnClickListener() {
			

			@Override
			public void onClick(View v) {
		         
		        // Splits the strip height into 26 equal bands. On a 520-pixel strip, y = 130 gives
		        // floor(6.5) = 6, and 65 + 6 gives 'G'.
		        int index=(int)Math.floor(26*alphaTouchY/alphabetIV.getMeasuredHeight());
		        int charCode=65+index;
		        
		        Character letter=(char)charCode;
		        
		        DestinationListFragment.AlphaAdapter adap=(DestinationListFragment.AlphaAdapter) destinationListFragment.getListAdapter();
		        // A null position means no entry starts with that letter, so the list is not
		        // scrolled.
		        Integer letterStartPosition = adap.letterStartPos(letter);
		        
		        if (letterStartPosition==null){
		        	Log.i(TAG,"letter "+letter+" not present");
		        }else{
		        	destinationListFragment.getListView().smoothScrollToPositionFromTop(letterStartPosition,0);
		        }
			}
		};
		
		alphabetIV.setOnClickListener(alphabetListener);
		
		View.OnTouchListener alphaTouchListener= new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				alphaTouchY=event.getY();
				// Returning false keeps the click listener working, as for the chooser.
				return false;
			}
		};
		
		alphabetIV.setOnTouchListener(alphaTouchListener);

		
		FragmentManager fm=getChildFragmentManager();
		// This must run before the setCurrentTab calls below, because the tab listener calls
		// setSorting, which uses destinationListFragment.
		incarnateDestList(fm);
		
		

		//switching away and back makes the tab change listener fire for the tab that ends up shown
		if (main.data.chosenCategory.id==3 &&
			parent.mode==CategoryPickerFragment.Mode.GOING_TO) {
			// Moving from the default tab 0 to tab 1 fires the listener. It selects distance order
			// and, in GOING_TO mode, stores it as the remembered choice.
			tabHost.setCurrentTab(1);
		} else {
			// Ends on the tab of the order read above, so the remembered choice is kept.
			int tab = alphabeticalOrdering ? 0 : 1;
			tabHost.setCurrentTab(1 - tab);
			tabHost.setCurrentTab(tab);
		}
		
		return v;
	}
	
	@Override 
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		// Clears items added by other fragments before inflating the search menu.
		menu.clear();
		inflater.inflate(R.menu.search_view, menu);
		

		MenuItem item = menu.findItem(R.id.search_view);	
		
		searchView = (SearchView) MenuItemCompat.getActionView(item);
		if (searchView!=null){
			searchView.setOnQueryTextListener(this);
			
			// Walks the SearchView's child views at indices 0, 2, 1 and 0 to reach its text field
			// and set the italic font. It depends on that exact layout.
			LinearLayout linearLayout1 = (LinearLayout) searchView.getChildAt(0);
			LinearLayout linearLayout2 = (LinearLayout) linearLayout1.getChildAt(2);
			LinearLayout linearLayout3 = (LinearLayout) linearLayout2.getChildAt(1);
			AutoCompleteTextView autoComplete = (AutoCompleteTextView) linearLayout3.getChildAt(0);
			
			Typeface custom_font = FontCache.getFont(Font.HN_ITALIC);
			autoComplete.setTypeface(custom_font);
			
			Log.d(TAG,"SearchView not null");

		}else{
			Log.d(TAG,"SearchView is null");

		}
		


		
		super.onCreateOptionsMenu(menu, inflater);
	}

	

	@Override
	public boolean onQueryTextSubmit(String query) {
		// Clearing focus closes the input, and returning false lets the SearchView carry out its
		// default submit action.
		searchView.clearFocus();

		return false;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Empty text clears the filter and brings back the tabs (except in COMING_FROM mode) and
		// the A–Z strip (only in alphabetical order). Any other text hides every sorting control
		// while filtering.
		if (TextUtils.isEmpty(newText)) {
			Log.i(TAG,"empty search text");
			tabHost.setVisibility(parent.mode==CategoryPickerFragment.Mode.COMING_FROM ? View.GONE : View.VISIBLE);
			alphabetIV.setVisibility(alphabeticalOrdering? View.VISIBLE:View.GONE);
			destinationListFragment.setFilterText(null);
		} else {
			Log.i(TAG,newText);
			sortingOrderIV.setVisibility(View.GONE);
			tabHost.setVisibility(View.GONE);
			alphabetIV.setVisibility(View.GONE);
			destinationListFragment.setFilterText(newText);
		}
		// Returning true reports the change as handled.
		return true;
	}
	
}
