/*
 * List-based counterpart of BaseFragment. onAttach caches the hosting MainActivity and its support
 * action bar, and the navigation, title, action-bar and toast helpers all act through those
 * references, so they work only after attach. Unlike BaseFragment, it enables no options menu, its
 * back handling only pops the back stack without telling the activity which fragment is current,
 * and its toast keeps the default text size.
 */
package nl.gardabex.fragment;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.ListFragment;
import android.support.v7.app.ActionBar;
import android.widget.Toast;

import nl.gardabex.MainActivity;

public class BaseListFragment extends ListFragment
{
    protected MainActivity mActivity;

    private ActionBar mActionBar;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        // The cast requires the host to be a MainActivity.
        mActivity = (MainActivity) getActivity();
        mActionBar = mActivity.getSupportActionBar();
    }

    /**
     * Pops synchronously; the activity's current fragment is not updated here.
     */
    public void onBackPressed()
    {
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStackImmediate();
    }

    /**
     * Targets are BaseFragment instances, so a list screen hands off to a regular fragment through
     * the activity.
     */
    protected void startFragment(BaseFragment fragment, String tag)
    {
        mActivity.startFragment(fragment, tag);
    }

    protected void popBackStackToStart()
    {
        mActivity.popBackStackToStart();
    }

    /**
     * A null title is shown as an empty title.
     */
    protected void setTitle(String title)
    {
        if (title != null)
        {
            mActionBar.setTitle(title);
        }
        else
        {
            mActionBar.setTitle("");
        }
    }

    protected void setTitle(@StringRes int titleRes)
    {
        mActionBar.setTitle(titleRes);
    }

    protected void showActionBar()
    {
        mActionBar.show();
    }

    protected void hideActionBar()
    {
        mActionBar.hide();
    }

    protected void showActionBar(boolean show)
    {
        if (show)
        {
            showActionBar();
        }
        else
        {
            hideActionBar();
        }
    }

    protected void useBackButton()
    {
        mActivity.useBackButton();
    }

    protected void useMenuButton()
    {
        mActivity.useMenuButton();
    }

    protected void changeActionBarColor(@ColorRes int colorRes)
    {
        mActionBar.setBackgroundDrawable(new ColorDrawable(getResources().getColor(colorRes)));
    }

    public void showToast(String text)
    {
        Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT).show();
    }


}
