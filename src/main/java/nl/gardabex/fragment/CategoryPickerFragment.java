/*
 * Screen that hosts two child fragments: a ListTopFragment bar at the top and a
 * CategorySearchFragment holding the category list. Callers must call setMain and then initAdapter
 * before the view is created. onCreateView returns no view while main is null, and the search
 * fragment receives the adapter that initAdapter built. The mode chooses the adapter contents, the
 * action-bar colour and the top bar's caption and colour. Child fragments that still exist in
 * their containers are reused and reconfigured, and only new ones are added.
 */
package nl.gardabex.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import nl.gardabex.ContentFragment;
import nl.gardabex.MainActivity;
import nl.gardabex.R;
import nl.gardabex.adapter.CatAdapter;
import nl.gardabex.adapter.CatAdapter_ComingFrom;
import nl.gardabex.adapter.CatAdapter_GoingTo;
import nl.gardabex.model.Data;
import nl.gardabex.utils.UiText;

public class CategoryPickerFragment extends BaseFragment implements ContentFragment, ListTopFragment.BackButtonListener
{
    /**
     * Plain int mode values shared by this fragment, its adapters and CategoriesFragment.
     */
    public static class Mode
    {
        public static final int COMING_FROM = 0;
        public static final int GOING_TO = 1;
    }

    public ArrayList<Data.NodeListItem> searchInAllCatsResultContentItems = null;

    private static final String TAG = "CategoryPickerFragment";



    // member variable
    public int mode;

    // member variables
    public MainActivity main;
    ListTopFragment listTop;
    CategorySearchFragment catSearch;
    /**
     * Built by initAdapter and handed to catSearch; null until initAdapter has run.
     */
    CatAdapter adapter;


    public
    CategoryPickerFragment()
    {
        Log.i(TAG, "constructor");
    }



    /**
     * implementing method from interface ContentFragment
     */
    public String getName()
    {
        return TAG;
    }


    /**
     * implementing method from interface ContentFragment
     */
    public void setMain(MainActivity _main)
    {
        Log.i(TAG, "setMain");
        main = _main;
    }


    /**
     * implementing method from interface ContentFragment
     */
    public MainActivity getMain()
    {
        return main;
    }


    /**
     * Called from the top bar's back button. It clears focus from the search field before
     * returning to the start of the back stack, so catSearch must already exist.
     */
    @Override
    public void listTopBackButtonClick()
    {
        Log.i(TAG,"list top back button click, handled by CategoryPickerFragment");
        catSearch.searchView.clearFocus();
        popBackStackToStart();
    }


    /**
     * Categories come from main.data in rank order. In coming-from mode the adapter gets a popular
     * section, then a section of all categories, each under its own header text; in going-to mode
     * it gets only the categories. The mode is stored for the incarnate methods that read it.
     */
    public void initAdapter(int _mode, int slideMode)
    {
        this.mode = _mode;

        List<Data.Category> theCats = Arrays.asList(main.data.categoriesOrderedByRank);
        if (_mode == Mode.COMING_FROM)
        {
            CatAdapter_ComingFrom adap = new CatAdapter_ComingFrom(this);
            ArrayList<Data.NodeListItem> pops = main.data.getPopularStartingPoints();
            adap.addPopular(UiText.popular(), pops);
            adap.addCats(UiText.selectOther(), theCats);

            adapter = adap;

            main.changeActionBarBackgroundColor(R.color.actionbar_background_2);
        }
        else if (_mode == Mode.GOING_TO)
        {
            CatAdapter_GoingTo adap = new CatAdapter_GoingTo(this);
            adap.addItems(theCats);
            adapter = adap;

            main.changeActionBarBackgroundColor(R.color.actionbar_background_1);
        }
        else if (1 / 0 == 42) {} // unknown mode: deliberately fails with an ArithmeticException
    }


    /**
     * Reuses the ListTopFragment already in listTopFL, or creates one. Either way its parent,
     * caption, colour and the static screen size are refreshed, but only a new instance is added,
     * so the container never gets a second copy.
     */
    private void incarnateTop(FragmentManager fm)
    {
        int layoutId = R.id.listTopFL;
        boolean fragmentWasNull = false;
        listTop =  (ListTopFragment) fm.findFragmentById(layoutId);
        if (listTop == null)
        {
            Log.i(TAG, "calling ListTop constructor");
            listTop = new ListTopFragment();
            fragmentWasNull = true;
        }
        listTop.parent = this;

        // Any mode other than COMING_FROM gets the going-to caption and colour.
        if (mode == Mode.COMING_FROM)
        {
            listTop.centerText = UiText.iAmAt();
            listTop.color = getResources().getColor(R.color.destinationA);
        }
        else
        {
            listTop.centerText = UiText.goingTo();
            listTop.color = getResources().getColor(R.color.destinationB);
        }
        // Static fields, so the size is shared by every ListTopFragment instance.
        ListTopFragment.screenWidthPixels = main.screenWidthPixels;
        ListTopFragment.screenHeightPixels = main.screenHeightPixels;


        if (fragmentWasNull)
        {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(layoutId, listTop, "listTop").commit();
        }
        else
        {
            Log.i(TAG, "listTop still exists");
        }
    }


    /**
     * Same reuse-or-create pattern as incarnateTop, applied to the search list. It must run after
     * initAdapter, because it passes along the current adapter and mode.
     */
    private void incarnateCatSearch(FragmentManager fm)
    {
        int layoutId = R.id.SearchFL;
        boolean fragmentWasNull = false;
        catSearch =  (CategorySearchFragment) fm.findFragmentById(layoutId);
        if (catSearch == null)
        {
            Log.i(TAG, "calling OuterCatList constructor");
            catSearch = new CategorySearchFragment();
            fragmentWasNull = true;
        }

        catSearch.parent = this;
        catSearch.catAdapter = adapter;
        catSearch.mode = mode;


        if (fragmentWasNull)
        {
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(layoutId, catSearch, "catSearch").commit();
        }
        else
        {
            Log.i(TAG, "catSearch still exists");
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {

        // Without main from setMain, no view is created and the child fragments are not set up.
        if (main == null)
        {
            Log.wtf(TAG, "main is null.");
            return null;
        } else
        {
            Log.i(TAG, "onCreateView");
            View view = inflater.inflate(R.layout.list, container, false);
            // The child fragment manager keeps the top bar and search list inside this fragment's
            // view.
            FragmentManager fm = getChildFragmentManager();
            incarnateTop(fm);
            incarnateCatSearch(fm);

            return view;
        }

    }


}
