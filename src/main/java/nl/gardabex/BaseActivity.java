/*
 * Base activity with fragment navigation inside R.id.contentFragment and drawer and action-bar
 * switches. A non-null tag puts a transaction on the back stack under that tag and, for a
 * BaseFragment, records it in mFragment; a null tag swaps the screen with no back-stack entry and
 * leaves mFragment as it was. popBackStackToStart depends on those tags to find the first screen
 * again. mDrawerLayout and mDrawerToggle are read but never assigned here, so they must be set
 * before useMenuButton or useBackButton is called.
 */
package nl.gardabex;

import android.support.annotation.IdRes;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.app.ActionBarDrawerToggle;

import nl.gardabex.fragment.BaseFragment;
import nl.gardabex.fragment.BaseListFragment;
import nl.gardabex.model.Data;

public class BaseActivity extends ActionBarActivity {
    protected DrawerLayout mDrawerLayout;
    protected ActionBarDrawerToggle mDrawerToggle;
    public Data data;
    protected BaseFragment mFragment;

    public void setCurrentFragment(BaseFragment fragment) {
        mFragment = fragment;
    }

    /**
     * replace removes whatever fragments are in the container before adding this one.
     */
    public void startFragment(BaseFragment fragment, String byTag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.contentFragment, fragment, byTag);
        if (byTag != null) {
            mFragment = fragment;
            ft.addToBackStack(byTag);
        }
        ft.commit();
    }

    /**
     * A list fragment is not a BaseFragment, so this overload never updates mFragment even when
     * tagged.
     */
    public void startFragment(BaseListFragment fragment, String byTag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(R.id.contentFragment, fragment, byTag);
        if (byTag != null) {
            ft.addToBackStack(byTag);
        }
        ft.commit();
    }

    public void addFragment(BaseFragment fragment, String byTag) {
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // add, unlike replace, keeps the current fragment in the container beneath the new one.
        ft.add(R.id.contentFragment, fragment, byTag);
        if (byTag != null) {
            mFragment = fragment;
            ft.addToBackStack(byTag);
        }
        ft.commit();
    }

    /**
     * Pops from the second back-stack entry on, inclusive, leaving only the first, whose
     * fragment (the entry name is its tag) becomes mFragment. With one entry or none it does
     * nothing.
     */
    public void popBackStackToStart() {
        if (getSupportFragmentManager().getBackStackEntryCount() > 1) {
            int id = getSupportFragmentManager().getBackStackEntryAt(1).getId();
            // The first entry's tagged fragment must be a BaseFragment or absent; a missing tag
            // gives null.
            mFragment = (BaseFragment) getSupportFragmentManager().findFragmentByTag(getSupportFragmentManager().getBackStackEntryAt(0).getName());
            getSupportFragmentManager().popBackStack(id, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }

    public void includeFragment(BaseFragment fragment, @IdRes int viewId) {
    }

    public void useMenuButton() {
        // Menu mode: the home icon shows the drawer indicator and the drawer may be swiped open.
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    public void useBackButton() {
        mDrawerToggle.setDrawerIndicatorEnabled(false);
        // Back mode: the drawer is locked closed so it cannot be swiped open while home acts as
        // back.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
    }

    public void showActionBar() {
        getSupportActionBar().show();
    }

    public void hideActionBar() {
        getSupportActionBar().hide();
    }
}
