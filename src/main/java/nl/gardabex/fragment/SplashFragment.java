/*
 * Displays the splash layout with the action bar hidden, hiding it first in onCreateView. The
 * fragment keeps no state of its own and sets up no clicks or other interaction.
 */
package nl.gardabex.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import nl.gardabex.R;

public class SplashFragment extends BaseFragment {

	private static final String TAG = "SplashFragment";

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		hideActionBar();
		Log.i(TAG, "oncreateView");
		return inflater.inflate(R.layout.splash, container, false);
	}// onCreateView
}
