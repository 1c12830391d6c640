/*
 * Hosts the navigation screen: it inflates its layout and places two child fragments, a
 * NavTopTrash in the top container and a NavigationMainFragment in the bottom one, through the
 * child fragment manager. Each view creation clears the search-in-category flags. Afterwards a
 * welcome dialog may appear once per session for a building that has one. With sliding mode on,
 * onPause captures a screenshot of the view and onDestroyView sets it as the background, relying
 * on onPause having run first.
 */
package nl.gardabex.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.gardabex.NavTopTrash;
import nl.gardabex.R;
import nl.gardabex.model.Data;
import nl.gardabex.utils.LL;
import nl.gardabex.utils.Memory;
import nl.gardabex.utils.UiText;
import nl.gardabex.utils.Util;

public class NavigationFragment extends BaseFragment {
    private static final  String TAG = "NavigationFragment";

    /**
     * Prefix for the persisted flag; the building name is appended, so each building is tracked
     * separately.
     */
    private static final String KEY_WELCOME_DIALOG_SHOWN = "KEY_WELCOME_DIALOG_SHOWN";
    public NavigationMainFragment navigationMainFragment;
    public  NavTopTrash navTopTrash;

    /**
     * Set only in onPause when sliding is enabled, and read in onDestroyView.
     */
    private Bitmap screenShot = null;
    public  NavigationFragment() {  }

    @Override
    public void onPause() {
        Log.i(TAG, "onPause");
        // If sliding is enabled, keep a screenshot of the current view.
        if (LL.SlideMode.SLIDING_ENABLED) {
            screenShot = Util.screenShot(getView());
        }
        super.onPause();
    }

    @Override
    public void onDestroyView() {
        // If sliding is enabled, show the screenshot as background while the view goes away.
        if (LL.SlideMode.SLIDING_ENABLED) {
            // Keeps the last rendered frame visible behind the layout while its children are torn
            // down.
            BitmapDrawable bd = new BitmapDrawable(screenShot);
            getView().findViewById(R.id.navLL).setBackground(bd);
        }

        super.onDestroyView();
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = null;
        // With no host activity the shared data can't be reached, so no view is built and null is
        // returned.
        if (null == mActivity) {
            Log.wtf(TAG, "main is null.");
        } else {
            Log.i(TAG, "onCreateView");

            // See if we're coming back here from "search in category" and nullify searchingInCategory_COMING_FROM if necessary.
            mActivity.data.searchingInCategory_COMING_FROM = false;
            mActivity.data.searchingInCategory_GOING_TO = false;

            v = inflater.inflate(R.layout.nav, container, false);
            FragmentManager fm = getChildFragmentManager();
            // The children go through getChildFragmentManager, so they are tied to this fragment's
            // lifecycle instead of the activity's.
            incarnateTop(v, fm);
            incarnateMain(v, fm);
        }
        return v;
	}

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        int welcomeScreenId = Data.selectedBuilding.getWelcomeScreenId();

        // An id of -1 or less means the selected building has no welcome screen.
        if (welcomeScreenId > -1 && Memory.isShowWelcomeDialog) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());

            alert.setMessage(Data.getUiText(welcomeScreenId));

            alert.setPositiveButton(UiText.continueText(), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            alert.show();

            // Remember that we've shown the welcome popup for this building
            Memory.rememberBoolean(KEY_WELCOME_DIALOG_SHOWN + mActivity.data.getSelectedBuildingName(), true);
            // Don't do again this session
            Memory.isShowWelcomeDialog = false;
        }
    }

	/**
	 * Reuses the child already in the container, such as one the manager restored, and otherwise
	 * creates one. setMain runs in both cases, so the child always gets the current activity and
	 * this host. Only a new child is added, which avoids stacking duplicates in the container.
	 */
	private void incarnateMain(View v, FragmentManager fm) {
        final int layoutId = R.id.navBottom;

		boolean fragmentWasNull = false;
		navigationMainFragment = ((NavigationMainFragment) fm.findFragmentById(layoutId));
		if (null == navigationMainFragment) {
			Log.i(TAG, "calling NavigationMainFragment constructor");
			navigationMainFragment = new NavigationMainFragment();
			fragmentWasNull = true;
		}
		navigationMainFragment.setMain(mActivity, this);
		if (fragmentWasNull) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(layoutId, navigationMainFragment, "main").commit();
		}
	}

	/**
	 * Same find-or-create pattern as incarnateMain, applied to the top container.
	 */
	private void incarnateTop(View v, FragmentManager fm) {
        final int layoutId = R.id.navTop;

		boolean fragmentWasNull = false;
		navTopTrash = ((NavTopTrash) fm.findFragmentById(layoutId));
		if (null == navTopTrash) {
			Log.i(TAG, "calling NavTopTrash constructor");
			navTopTrash = new NavTopTrash();
			fragmentWasNull = true;
		} else {
			Log.i(TAG, "NavTopTrash still exists.");				
		}
		navTopTrash.setMain(mActivity, this);
		if (fragmentWasNull) {
			FragmentTransaction ft = fm.beginTransaction();
			ft.add(layoutId, navTopTrash, "top").commit();
		}
	}
}
