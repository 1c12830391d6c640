/*
 * Shows the destinations found by the category search and turns a tap on an item row into the
 * chosen start or destination. setMain must be called before clicks or filtering, because the
 * data, the search box and the picker mode are all reached through the activity and parent it
 * stores.
 */
package nl.gardabex.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import nl.gardabex.MainActivity;
import nl.gardabex.model.Data;
import nl.gardabex.utils.UiText;

public class CategorySearchResultFragment extends BaseListFragment {
	private static final String TAG = "CategorySearchResult";
	private MainActivity main;
	private CategorySearchFragment parent;
	
	/**
	 * A null text clears the filter; any other text is stored on data and then applied to the
	 * adapter, which must implement AdapterWithFilter.
	 */
	public void setFilterText(String filterText) {
		DestinationListFragment.AdapterWithFilter adap = (DestinationListFragment.AdapterWithFilter) getListAdapter();
		if (filterText == null) {
			adap.setUnFiltered();
		} else {
			main.data.setSearchString(filterText);
			adap.setFilterText(filterText);
		}
	}
	
	public void setMain(MainActivity _main, CategorySearchFragment _parent) {
		Log.i(TAG,"setMain");
		main = _main;
		parent = _parent;
	}
	
	public CategorySearchResultFragment() {
		Log.i(TAG,"constructor call");
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		Data.NodeListItem clickedItem = null;
		DestinationListFragment.AlphaAdapter adap = (DestinationListFragment.AlphaAdapter) getListAdapter();
		DestinationListFragment.AlphaItem clicked = adap.getItem(position);
		// Only ITEM and PAIDITEM rows carry a node item; a click on any other row type does
		// nothing.
		if (clicked.itemType == DestinationListFragment.AlphaItem.ITEM ||
			clicked.itemType == DestinationListFragment.AlphaItem.PAIDITEM) {
			clickedItem = clicked.item;
		}
		if (clickedItem != null) {
			Log.i(TAG,"you clicked " + clickedItem.toString(true, true));
			// The mode is read from the picker, which is the parent of the search fragment.
			int mode = parent.parent.mode;
			parent.searchView.clearFocus();
			performClick(clickedItem,mode);
		}
		
	}
	
	/**
	 * In GOING_TO mode the item becomes the destination without being checked against the chosen
	 * start.
	 */
	private void performClick(Data.NodeListItem item, int mode) {
		// In COMING_FROM mode a start equal to the chosen destination is refused with a toast and the screen
		// stays open.
		if (mode == CategoryPickerFragment.Mode.COMING_FROM) {
			if (main.data.chosenDestination != null &&
					item.node == main.data.chosenDestination.node) {
				showToast(UiText.chooseOtherStartWithDest());
			} else {
				main.data.setStartNode(item);
				popBackStackToStart();
			}
		} else if (mode == CategoryPickerFragment.Mode.GOING_TO) {
			main.data.chosenDestination = item;
			popBackStackToStart();
		} else if (1 / 0 == 42) {
			// an unknown mode deliberately throws an ArithmeticException
		}
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Removes the separator lines between rows.
		getListView().setDivider(null);
	}
	

}
