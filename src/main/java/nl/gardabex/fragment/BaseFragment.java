/*
 * Common base for the app's fragments. On attach it caches the hosting MainActivity and its
 * support action bar, and every helper here works through those two references, so none may run
 * before onAttach. Navigation calls are forwarded to the activity, while the title and action-bar
 * helpers act on the cached bar directly. The screen-size helpers report the short side as width
 * and the long side as height, and scale them against a 1080 by 1920 reference. Scanning opens
 * either a tutorial fragment or the QR scanner activity under request code 2048, and
 * onActivityResult makes a known scanned code the start node.
 */
package nl.gardabex.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.ColorRes;
import android.support.annotation.StringRes;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenbetra.quick_response_code.QRMain;

import nl.gardabex.MainActivity;
import nl.gardabex.model.Data;
import nl.gardabex.utils.Memory;

public class BaseFragment extends Fragment
{
    /**
     * Assigned in onAttach by casting getActivity(), so the host must be a MainActivity or the
     * cast throws ClassCastException.
     */
    protected MainActivity mActivity;
    /**
     * Reference screen size in pixels for the aspect helpers; a device whose short side is 1080
     * gets a width aspect of exactly 1.0.
     */
    public static final float REGULAR_WIDTH = 1080;
    public static final float REGULAR_HEIGHT = 1920;
    /**
     * Fixed tag shared by showProgressDialog and hideProgressDialog so that a hide finds the
     * dialog that was shown.
     */
    private static final String TAG_PROGRESS_DIALOG = "BaseFragment.TAG_PROGRESS_DIALOG";

    private ActionBar mActionBar;

    @Override
    public void onAttach(Activity activity)
    {
        super.onAttach(activity);
        mActivity = (MainActivity) getActivity();
        mActionBar = mActivity.getSupportActionBar();
        // Lets every subclass contribute items to the options menu.
        setHasOptionsMenu(true);
    }

    /**
     * Pops synchronously so the back stack already reflects the pop, then finds the fragment
     * tagged with the new top entry's name and makes it the activity's current fragment. This
     * relies on entries being named with the fragment's tag, and at least one entry must remain
     * after the pop because index count - 1 is read.
     */
    public void onBackPressed()
    {
        FragmentManager fragmentManager = getFragmentManager();
        fragmentManager.popBackStackImmediate();
        String tag = fragmentManager.getBackStackEntryAt(fragmentManager.getBackStackEntryCount() - 1).getName();
        Log.d("Tag", tag);
        mActivity.setCurrentFragment((BaseFragment) fragmentManager.findFragmentByTag(tag));
    }

    protected void startFragment(BaseFragment fragment, String tag)
    {
        mActivity.startFragment(fragment, tag);
    }

    protected void addFragment(BaseFragment fragment, String tag)
    {
        mActivity.addFragment(fragment, tag);
    }

    protected void popBackStackToStart()
    {
        mActivity.popBackStackToStart();
    }

    /**
     * A null title is shown as an empty title instead of being passed on.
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
        if(show == true)
        {
            showActionBar();
        }
        else
        {
            hideActionBar();
        }
    }

    /**
     * Enlarges the toast text by reaching into the default toast view, which is assumed to be a
     * LinearLayout whose first child is the TextView; setTextSize reads fontSize in scaled pixels.
     */
    public void showToast(String text, int fontSize)
    {
        Toast toast = Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);
        LinearLayout toastLayout = (LinearLayout) toast.getView();
        TextView toastTV = (TextView) toastLayout.getChildAt(0);
        toastTV.setTextSize(fontSize);
        toast.show();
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

    /**
     * Takes the shorter side so the result does not depend on orientation: 1920x1080 in landscape
     * and 1080x1920 in portrait both return 1080.
     */
    protected int getScreenWidth()
    {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size.x > size.y ? size.y : size.x; //screen width shouldn't be the bigger one
    }

    /**
     * Mirror of getScreenWidth: returns the longer side, 1920 for either orientation of a
     * 1080x1920 display.
     */
    protected int getScreenHeight()
    {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);

        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        return size.x < size.y ? size.y : size.x; //screen height shouldn't be the smaller one
    }

    /**
     * Float division because REGULAR_WIDTH is a float; a 720-pixel short side gives 720 / 1080 ≈
     * 0.667.
     */
    protected float getWidthAspect()
    {
        return getScreenWidth() / REGULAR_WIDTH;
    }

    protected float getHeightAspect()
    {
        return getScreenHeight() / REGULAR_HEIGHT;
    }

    /**
     * Shows the tutorial while the remembered KEY_SCAN flag reads true, unless the call comes from
     * the tutorial itself. Otherwise it launches the scanner, whose result arrives in
     * onActivityResult under request code 2048.
     */
    protected void startScan(boolean fromTutorial)
    {
        if (Memory.remindBoolean(MenuFragment.KEY_SCAN, true) && !fromTutorial)
            startFragment(ScanTutorialFragment.newInstance(), ScanTutorialFragment.class.getSimpleName());
        else
            startActivityForResult(new Intent(mActivity, QRMain.class), 2048);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // A result without an intent is ignored, and resultCode is not checked.
        if (data != null && requestCode == 2048)
        {
            // -1 when the extra is absent; nodeExists decides whether the value is a usable node
            // index.
            int qrCode = data.getIntExtra(QRMain.RESULT_EXTRA, -1);
            if ((mActivity.data.nodeExists(qrCode)))
            {
                // The scanned code doubles as the index into data.nodes; that node becomes the
                // start node before the found screen opens.
                mActivity.data.setStartNode(Data.NodeListItem.fromQRCode(mActivity.data.nodes[qrCode]));
                startFragment(FoundFragment.newInstance(), FoundFragment.class.getSimpleName());
            }
            else
            {
                // An unknown code reopens the scanner directly, with fromTutorial set to true so
                // the tutorial is skipped.
                startScan(true);
            }
        }
    }

    protected void showProgressDialog(String message)
    {
        ProgressDialogFragment.Builder builder = new ProgressDialogFragment.Builder(getActivity());
        builder.message(message);

        showProgressDialog(builder);
    }

    private void showProgressDialog(ProgressDialogFragment.Builder builder)
    {
        showDialogFragment(builder.build(), TAG_PROGRESS_DIALOG);
    }

    protected void hideProgressDialog()
    {
        removeDialogFragment(TAG_PROGRESS_DIALOG);
    }

    /**
     * A null tag always shows the dialog; otherwise it is shown only if no fragment has that tag.
     * Executing pending transactions at once means an immediate second call already sees the
     * dialog and shows no duplicate.
     */
    protected void showDialogFragment(BaseDialog baseDialog, String tag)
    {
        if (tag == null || getActivity().getSupportFragmentManager().findFragmentByTag(tag) == null)
        {
            baseDialog.show(getActivity().getSupportFragmentManager(), tag);
            getActivity().getSupportFragmentManager().executePendingTransactions();
        }
    }

    /**
     * commitAllowingStateLoss lets the removal run even after the activity state was saved.
     * Executing pending transactions right away keeps a following showDialogFragment from still
     * finding the old dialog.
     */
    protected void removeDialogFragment(String tag)
    {
        FragmentManager fm = getActivity().getSupportFragmentManager();
        Fragment progressDialog = fm.findFragmentByTag(tag);
        if (progressDialog != null)
        {
            fm.beginTransaction().remove(progressDialog).commitAllowingStateLoss();
            fm.executePendingTransactions();
        }
    }
}
