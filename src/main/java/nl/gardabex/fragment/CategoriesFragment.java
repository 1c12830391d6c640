/*
 * List screen from which the user picks a category. In coming-from mode it also offers popular
 * starting points. The list adapter must be a CatAdapter; setFilterText forwards search text to
 * it. Clicking a category records the destination list, category and mode in the activity's shared
 * data and opens a DestinationFragment. In coming-from mode, clicking a popular item instead sets
 * it as the start node and returns to the start of the back stack. The remaining lifecycle
 * overrides only log.
 */
package nl.gardabex.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListView;

import java.util.ArrayList;

import nl.gardabex.MainActivity;
import nl.gardabex.adapter.CatAdapter;
import nl.gardabex.adapter.CatAdapter_ComingFrom;
import nl.gardabex.adapter.CatAdapter_GoingTo;
import nl.gardabex.model.Data;
import nl.gardabex.utils.UiText;

public class CategoriesFragment extends BaseListFragment
{

    /**
     * Row model for the coming-from list: itemType says which of the three payload fields is set,
     * and each factory method leaves the other two null.
     */
    public static class Item
    {
        public static int HEADER = 0;
        public static int POPULAR = 1;
        public static int CAT = 2;

        int itemType;

        String headerTitle;
        Data.NodeListItem popular;
        Data.Category cat;

        private Item(int _itemType, String _headerTitle, Data.NodeListItem _popular, Data.Category _cat)
        {
            itemType = _itemType;
            headerTitle = _headerTitle;
            popular = _popular;
            cat = _cat;
        }

        public static Item makeHeader(String _headerTitle)
        {
            return new Item(HEADER, _headerTitle, null, null);
        }

        public static Item makePopular(Data.NodeListItem _popular)
        {
            return new Item(POPULAR, null, _popular, null);
        }

        public static Item makeCat(Data.Category _cat)
        {
            return new Item(CAT, null, null, _cat);
        }

        public int getItemType()
        {
            return itemType;
        }

        public String getHeaderTitle()
        {
            return headerTitle;
        }


        public Data.NodeListItem getPopular()
        {
            return popular;
        }


        public Data.Category getCat()
        {
            return cat;
        }

    }

    private static final String TAG = "CategoriesFragment";

    public static final double textHeight_RSW = 0.046;

    /**
     * The same activity as mActivity, but assigned from the onAttach argument; the later code
     * reads main.data through it.
     */
    MainActivity main;
    CategorySearchFragment parent;
    /**
     * The current filter text, null while the list is unfiltered.
     */
    String search = null;


    /**
     * Null clears the filter; any other string, including an empty one, goes to the adapter as a
     * filter.
     */
    public void setFilterText(String filterText)
    {
        CatAdapter adap = (CatAdapter) getListAdapter();
        if (filterText == null)
        {
            search = null;
            adap.setUnFiltered();
        }
        else
        {
            search = filterText;
            adap.setFilterText(filterText);
        }
    }


    public CategoriesFragment()
    {
        super();
        Log.i(TAG, "empty constructor call");
    }

    public void setParent(CategorySearchFragment _parent)
    {
        parent = _parent;
    }


    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);

        Log.i(TAG, "onAttach");
        main = (MainActivity) activity;
    }


    /**
     * In going-to mode the already chosen start node is passed when destinations are built, so
     * data.chosenStart must be set before this runs; in coming-from mode null is passed. The same
     * list is stored in the new fragment and in main.data, together with the category and mode,
     * before the fragment is started.
     */
    private void showDestList(Data.Category cat, int mode)
    {
        // Popular destinations are never omitted from lists built here.
        boolean omitPopular = false;
        Data.Node node = (mode == CategoryPickerFragment.Mode.GOING_TO) ?  main.data.chosenStart.node : null;
        ArrayList<Data.NodeListItem> destinationList = main.data.getDestinationsForCategory(cat.id, omitPopular, node);
        DestinationFragment destinationFragment = new DestinationFragment();
        destinationFragment.chosenCat = cat;
        destinationFragment.mode = mode;
        destinationFragment.contentItems = destinationList;
        main.data.lastShownItemList = destinationList;
        main.data.chosenCategory = cat;
        main.data.chosenMode = mode;

        destinationFragment.setMain(mActivity);
        startFragment(destinationFragment, destinationFragment.getClass().getSimpleName());
    }


    @Override
    public void onListItemClick(ListView l, View v, int position, long id)
    {
        CatAdapter _adap = (CatAdapter) getListAdapter();
        // The adapter's mode decides which concrete adapter class to cast to, so the adapter type
        // must match its mode.
        int mode = _adap.getMode();
        if (mode == CategoryPickerFragment.Mode.COMING_FROM)
        {
            CatAdapter_ComingFrom adap = (CatAdapter_ComingFrom) _adap;
            Item clicked = adap.getItem(position);
            // Header rows match neither branch, so clicking one does nothing.
            if (clicked.itemType == Item.CAT)
            {
                Data.Category clickedCat = clicked.cat;
                Log.i(TAG, "you clicked category " + clickedCat.getName());
                showDestList(clickedCat, mode);
            }
            else
            if (clicked.itemType == Item.POPULAR)
            {
                // Nodes are compared by reference, not with equals.
                if (main.data.chosenDestination != null && clicked.popular.node == main.data.chosenDestination.node)
                {
                    /* user has chosen a start-node that has also been chosen as destination; display diagnostics */
                    showToast(UiText.chooseOtherStartWithDest());
                }
                else
                {
                    /* user has chosen a start node that differs from any destination;
                        display destinations for this start node */
                    main.data.setStartNode(clicked.popular);
                    // Once the start node is set, returning to the start of the back stack leaves
                    // the picker.
                    popBackStackToStart();
                }
            }
        }
        else if (mode == CategoryPickerFragment.Mode.GOING_TO)
        {
            CatAdapter_GoingTo adap = (CatAdapter_GoingTo) _adap;
            // In going-to mode every row is a category, so the adapter item is the category
            // itself.
            Data.Category clicked = adap.getItem(position);
            Log.i(TAG, "you clicked " + clicked.getName() + " position " + position + " id " + id);
            showDestList(clicked, mode);
        }
        else if (1 / 0 == 42) {} // unknown mode: deliberately fails with an ArithmeticException
    }


    /**
     * The lifecycle overrides from here to the end only log each transition.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");
    }

    @Override
    public void onStart()
    {
        super.onStart();
        Log.v(TAG, "onStart");
    }

    @Override
    public void onResume()
    {
        super.onResume();
        Log.v(TAG, "onResume");
    }

    @Override
    public void onPause()
    {
        super.onPause();
        Log.v(TAG, "onPause");
    }

    @Override
    public void onStop()
    {
        super.onStop();
        Log.v(TAG, "onStop");
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Log.v(TAG, "onDestroy");
    }

    @Override
    public void onDetach()
    {
        super.onDetach();
        Log.v(TAG, "onDetach");
    }

}
