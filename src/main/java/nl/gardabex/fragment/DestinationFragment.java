/*
 * Hosts the destination choice: on view creation it puts a DestinationSearchFragment into the
 * SearchFL slot, reusing one already there, and points it back at this fragment. It holds the
 * content items, the mode and the chosen category that its sub-fragments read, and builds their
 * list adapters from contentItems on request. setMain must run first, because it supplies the
 * activity and copies the screen size into static fields. The list-top back button opens a new
 * category picker in the same mode.
 */
package nl.gardabex.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import nl.gardabex.ContentFragment;
import nl.gardabex.MainActivity;
import nl.gardabex.R;
import nl.gardabex.model.Data;
import nl.gardabex.utils.LL;

public class DestinationFragment extends BaseFragment implements ContentFragment, ListTopFragment.BackButtonListener {
	
	/* content items for the sub-fragments */
	public ArrayList<Data.NodeListItem> contentItems = null;
	
	/**
	 * Compared with CategoryPickerFragment.Mode values and passed on to the category picker on
	 * back.
	 */
	public int mode;
	
	/**
	 * Static, so they hold the size from the most recent setMain of any instance.
	 */
	static int screenWidthPixels;
	static int screenHeightPixels;
	
	/* subfragments */
	DestinationSearchFragment destinationSearchFragment;
	
	/* references */
	public MainActivity main;
	public Data.Category chosenCat;
	
	private static final String TAG = "DestinationFragment";
	
	public DestinationFragment() {
		Log.i(TAG,"empty constructor call");
	}
	
	@Override
	public String getName() {
		return "DestinationFragment";
	}

	@Override
	public void setMain(MainActivity _main) {
		Log.i(TAG,"setMain");
		main = _main;
		screenWidthPixels = main.screenWidthPixels;
		screenHeightPixels = main.screenHeightPixels;
	}
	
	@Override
	public MainActivity getMain() {
		return main;
	}
	
	/**
	 * Scales the screen width by a fraction and rounds it, so 0.25 of 1080 pixels gives 270.
	 */
	private int W(double portion) {
		return (int) Math.round(screenWidthPixels * portion);
	}
	
	/**
	 * Scales the screen height the same way, so 0.1 of 1920 pixels gives 192.
	 */
	private int H(double portion) {
		return (int) Math.round(screenHeightPixels * portion);
	}
	
	// back button click from ListTop
	@Override
	public void listTopBackButtonClick() {
		Log.i(TAG,"list top back button click, handled by DestinationFragment");
			destinationSearchFragment.searchView.clearFocus();
			
			CategoryPickerFragment catPick = new CategoryPickerFragment();
			catPick.setMain(main);
			startFragment(catPick, CategoryPickerFragment.class.getSimpleName());
			catPick.initAdapter(mode, LL.SlideMode.RIGHT); // back to choosing a category, level 0.
			main.data.catPickMode = mode;
	}
	
	private void incarnateTop(FragmentManager fm) {
	}
	
	/**
	 * Reuses a search fragment the child manager already holds in SearchFL, so a rebuilt view does
	 * not add a second one, and sets its parent in both cases.
	 */
	private void incarnateDestSearch(FragmentManager fm) {
		Log.i(TAG,"incarnate outer list");
		boolean fragmentWasNull = false;
		destinationSearchFragment = (DestinationSearchFragment) fm.findFragmentById(R.id.SearchFL);
		if (destinationSearchFragment == null) {
			destinationSearchFragment = new DestinationSearchFragment();
			fragmentWasNull = true;
		}
		Log.i(TAG,"destinationSearchFragment was null: " + fragmentWasNull);
		destinationSearchFragment.setParent(this);
		
		if (fragmentWasNull) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.SearchFL, destinationSearchFragment, "main").commit();
		}
	}
	
	public DestinationListFragment.DestListAdapter makeDestListAdapter() {
		DestinationListFragment.DestListAdapter result = 
				new DestinationListFragment.DestListAdapter(main);
		result.addItems(contentItems);
		return result;
	}

	/**
	 * The adapter's second argument is true in every mode except GOING_TO.
	 */
	public DestinationListFragment.AlphaAdapter makeAlphaAdapter() {
		DestinationListFragment.AlphaAdapter result = 
				new DestinationListFragment.AlphaAdapter(main, mode != CategoryPickerFragment.Mode.GOING_TO);
		result.addEntries(contentItems);
		return result;
	}
	
	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, 
			Bundle savedInstanceState) {
		Log.i(TAG,"onCreateView");
		// The search fragment is placed in SearchFL, which this layout is expected to contain.
		View v = inflater.inflate(R.layout.list,container,false);
		FragmentManager fm = getChildFragmentManager();
		incarnateTop(fm);
		incarnateDestSearch(fm);
    
		return v;
	}
	
	
	// for logging and debugging
	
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
	    
	    // ----- end logging and debugging

}
