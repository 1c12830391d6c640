/*
 * Puts a search box in the options menu and swaps the child in catListContainer between the
 * category list and a filtered list of destinations from every category. onCreateView asks the
 * stored flag which child to show and reuses a child already in the container. Otherwise it adds a
 * new one. The first typed character swaps in the result list, and after that each change of text
 * only updates its filter. An empty query swaps the category list back. The parent picker must be
 * set before the view is built, because data, the chosen start and both flags are all reached
 * through parent.main.
 */
package nl.gardabex.fragment;

import android.app.Activity;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.LinearLayout;

import java.util.ArrayList;

import nl.gardabex.R;
import nl.gardabex.adapter.CatAdapter;
import nl.gardabex.model.Data;
import nl.gardabex.utils.Font;
import nl.gardabex.utils.FontCache;
import nl.gardabex.utils.UiText;

/**
 * Shows either the category list or the search result over all categories in catListContainer.
 * COMING_FROM picks the start and any other mode the destination. Which of the two is showing is kept
 * in a per-mode flag on data, so it survives rebuilding the view.
 */
public class CategorySearchFragment extends BaseFragment implements SearchView.OnQueryTextListener {
	private static final String TAG = "CategoriesFragment";
	CategoriesFragment categoriesFragment;
	CategorySearchResultFragment catSearchResult;
	CatAdapter catAdapter;
	/**
	 * Must be set before onCreateView, and it is also used by the query callbacks and by the
	 * result fragment through this fragment.
	 */
	public CategoryPickerFragment parent;
	/**
	 * Compared with CategoryPickerFragment.Mode constants: it picks the searching flag, the title
	 * and whether the chosen start node filters the search.
	 */
	int mode;
	/**
	 * Stays null until onCreateOptionsMenu finds the action view, and the query callbacks do
	 * nothing while it is null; the result fragment also clears its focus on a click.
	 */
	public SearchView searchView;
	DestinationListFragment.AlphaAdapter catSearchAdapter;
	
	public CategorySearchFragment() {
		Log.i(TAG,"constructor");
	}

	/**
	 * Reuses a categories fragment already in the container, or adds a new one, and in both cases
	 * gives it this parent and the adapter again, because those are plain fields that a restored
	 * instance does not carry.
	 */
	private void incarnateCats(FragmentManager fm) {
		boolean fragmentWasNull = false;
		categoriesFragment = (CategoriesFragment) fm.findFragmentById(R.id.catListContainer);
		if (categoriesFragment == null) {
			Log.i(TAG,"calling CategoriesFragment constructor");
			categoriesFragment = new CategoriesFragment();
			fragmentWasNull = true;
		}
		categoriesFragment.setParent(this);
	
		if (fragmentWasNull) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.catListContainer, categoriesFragment, "categoriesFragment").commit();
		}
		else {
			Log.i(TAG,"categoriesFragment still exists");
		}
		
		// Set on the fragment object right away, even though the add transaction is committed
		// asynchronously.
		categoriesFragment.setListAdapter(catAdapter);
	}
	
	/**
	 * Builds the alphabetic adapter over the destinations of all categories, with popular ones
	 * kept, and stores the same item list on data and on the parent picker.
	 */
	private DestinationListFragment.AlphaAdapter makeCatSearchResultAdapter() {
		Data.Node n = null;
		boolean omitPopular = false;
		
		// GOING_TO needs a chosen start, otherwise this throws; COMING_FROM passes a null node.
		if (mode == CategoryPickerFragment.Mode.GOING_TO) n = parent.main.data.chosenStart.node;
		ArrayList<Data.NodeListItem> items = 
				parent.main.data.getDestinationsForCategory(Data.ALL_CATEGORIES,omitPopular,n);
		DestinationListFragment.AlphaAdapter result = new DestinationListFragment.AlphaAdapter(parent.main,true);
		result.addEntries(items);
		parent.main.data.searchInAllCatsResultItemList = items;
		parent.searchInAllCatsResultContentItems = items;  // should be same as above
		return result;
	}
	
	/**
	 * Follows the same reuse-or-add pattern as incarnateCats, but always rebuilds the adapter, so
	 * the list reflects the current data and chosen start.
	 */
	private void incarnateCatSearchResult(FragmentManager fm) {
		boolean fragmentWasNull = false;
		catSearchResult = (CategorySearchResultFragment) fm.findFragmentById(R.id.catListContainer);
		if (catSearchResult == null) {
			Log.i(TAG,"calling CategorySearchResultFragment constructor");
			catSearchResult = new CategorySearchResultFragment();
			fragmentWasNull = true;
		}
		catSearchResult.setMain(parent.main, this);
	
		if (fragmentWasNull) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(R.id.catListContainer, catSearchResult, "categoriesFragment").commit();
		}
		else {
			Log.i(TAG,"catSearchResult still exists");
		}
		
			catSearchAdapter = makeCatSearchResultAdapter();
			catSearchResult.setListAdapter(catSearchAdapter);
	}
	
	/**
	 * Always replaces the container with a fresh result fragment, then sets the flag. This lets
	 * onCreateView restore search mode and stops later characters from switching again.
	 */
	private void switchToSearchResult(FragmentManager fm) {
		FragmentTransaction ft = fm.beginTransaction();
			catSearchResult = new CategorySearchResultFragment();
			catSearchResult.setMain(parent.main, this);
			ft.replace(R.id.catListContainer, catSearchResult, "categoriesFragment").commit();
		    catSearchAdapter = makeCatSearchResultAdapter();
			catSearchResult.setListAdapter(catSearchAdapter);
		setSearchingFlag(true);
	}

	/**
	 * Runs for every empty query, including each preparation of the options menu, so it replaces
	 * the child even when the category list is already showing.
	 */
	private void switchToCats(FragmentManager fm) {
		FragmentTransaction ft = fm.beginTransaction();
		categoriesFragment = new CategoriesFragment();
		categoriesFragment.setParent(this);
		ft.replace(R.id.catListContainer, categoriesFragment, "categoriesFragment").commit();
		categoriesFragment.setListAdapter(catAdapter);
		setSearchingFlag(false);
	}
	
	/**
	 * COMING_FROM mode uses the COMING_FROM flag and every other mode uses GOING_TO; getSearchingFlag must
	 * keep the same split.
	 */
	private void setSearchingFlag(boolean value) {
		if (mode == CategoryPickerFragment.Mode.COMING_FROM) {
			parent.main.data.searchingInCategory_COMING_FROM = value;
		} else {
			parent.main.data.searchingInCategory_GOING_TO = value;
		}
	}

	private boolean getSearchingFlag() {
		return mode == CategoryPickerFragment.Mode.COMING_FROM ? 
				parent.main.data.searchingInCategory_COMING_FROM
				: parent.main.data.searchingInCategory_GOING_TO;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Without a parent there is no mode, data or flag to read, so no view is inflated and no
		// child is added.
		if (parent == null) {
			Log.wtf(TAG,"parent is null.");
			return null;
		} else {
			useBackButton();
			setHasOptionsMenu(true);
		}
		Log.i(TAG,"onCreateView");
		View view = inflater.inflate(R.layout.catpick_outer, container, false);
		FragmentManager fm = getChildFragmentManager();

		// The flag lives on data, not on this fragment, so a rebuilt view shows the same child as
		// before.
		if (getSearchingFlag()) {
			incarnateCatSearchResult(fm);
		} else {
			incarnateCats(fm);
		}
		
		if (mode == CategoryPickerFragment.Mode.COMING_FROM) {
	    	setTitle(UiText.iAmAt());
	    } else {
	    	setTitle(UiText.goingTo());
	    }

		return view;
	}

	// ---- handle searchview ----
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
    	// Removes items other fragments or the activity added, so the menu holds only the search
    	// item.
    	menu.clear();
    	inflater.inflate(R.menu.search_view, menu);
    	searchView = (SearchView) MenuItemCompat.getActionView(menu.findItem(R.id.search_view));
    	if (searchView != null) {
          searchView.setOnQueryTextListener(this);
          
          // reach the underlying AutoCompleteTextView through the SearchView's
          // child layouts to change its typeface
          LinearLayout linearLayout1 = (LinearLayout) searchView.getChildAt(0);
          LinearLayout linearLayout2 = (LinearLayout) linearLayout1.getChildAt(2);
          LinearLayout linearLayout3 = (LinearLayout) linearLayout2.getChildAt(1);
          AutoCompleteTextView searchTextView = (AutoCompleteTextView) linearLayout3.getChildAt(0);
          // Sets the typeface on the text field reached through the nested layouts.
          searchTextView.setTypeface(FontCache.getFont(Font.HN_ITALIC));
    	  Log.d(TAG, "SearchView not null");
    	} else {
    	  Log.d(TAG, "SearchView is null");
    	}
    	super.onCreateOptionsMenu(menu, inflater);
    }
    
    @Override
    public void onPrepareOptionsMenu(Menu menu) {
    	super.onPrepareOptionsMenu(menu);
    	// an empty query switches back to the category list
    	onQueryTextChange("");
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

	public boolean onQueryTextSubmit(String query) {
		// Only drops focus, so the results already filtered by onQueryTextChange stay in place.
		// Returning false leaves the default submit handling to the SearchView.
		if (searchView != null) searchView.clearFocus();
		return false;
	}

	/**
	 * Non-empty text switches only while the flag is false. For example, typing "ab" switches on
	 * "a" and filters by "a", and then filters by "ab" without switching. Empty text switches
	 * back, but only while attached to an activity, because getChildFragmentManager needs that.
	 */
	public boolean onQueryTextChange(String newText) {
		if (searchView != null) {
			if (TextUtils.isEmpty(newText)) {
				Log.v(TAG, "empty search text");
				searchView.clearFocus();
				if (getActivity() != null) {
					switchToCats(getChildFragmentManager());
				}
			} else {
				Log.v(TAG, newText);
				if (!getSearchingFlag()) {
					switchToSearchResult(getChildFragmentManager());
				}
				catSearchResult.setFilterText(newText);
			}
		}
		return false;
	}

}
