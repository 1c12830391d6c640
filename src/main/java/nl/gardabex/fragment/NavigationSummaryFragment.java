/*
 * Shows two texts under a horizontal rule: a distance-and-time line and a wheelchair-mode line.
 * Texts can be set before or after the view exists. The setters always store the string and also
 * push it to the TextView once onCreateView has bound it, and onCreateView applies whatever was
 * stored. Width, text sizes, gaps and visibility come from public fields the parent fills in
 * before creation. The parent itself must be set first, since both view creation and
 * updateWheelChairText depend on it.
 */
package nl.gardabex.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import nl.gardabex.R;
import nl.gardabex.utils.Font;
import nl.gardabex.utils.FontCache;
import nl.gardabex.utils.UiText;

public class NavigationSummaryFragment extends BaseFragment {

	private static final String TAG = "hline";
	/**
	 * Read only in onCreateView; changing it later does not hide or show texts already displayed.
	 */
	public boolean visible;
	public NavigationMainFragment parent;
	String text1 = "";
	String text2 = "";
	public int totalWidth;
	TextView tv1;
	TextView tv2;
	public int textHeightPixels1;
	public int textHeightPixels2;
	public int vGapUnderHLinePixels;
	public int vGapBetweenTextsPixels;
	
	public final static double textHeight1_RSW = 0.039;
	public final static double textHeight2_RSW = 0.039;

	public NavigationSummaryFragment() {
		super();
		Log.i(TAG, "constructor");
	}

	public void setText1(String text) {
		text1 = text;
		// Shortens the unit word, e.g. "12 minutes" becomes "12 min". A null text throws here.
		text1 = text1.replace("minutes", "min");
		if (tv1 != null) {
			tv1.setText(text1);
		}
	}

	public void setText2(String text) {
		text2 = text;
		if (tv2 != null) {
			tv2.setText(text2);
		}
	}

	/**
	 * Reads the current mode from the parent's shared data, so parent and its main reference must
	 * already be set. The boolean overload below skips that lookup.
	 */
	public void updateWheelChairText() {
		boolean wheel = parent.main.data.wheelChairMode;
		setText2(wheel ? UiText.enableWheelChairLong()
				: UiText.disableWheelChairLong());
	}

	public void updateWheelChairText(boolean wheel) {

		setText2(wheel ? UiText.enableWheelChairLong()
				: UiText.disableWheelChairLong());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v;
		// Without a parent no view is inflated and null is returned, so the fragment shows no UI.
		if (parent == null) {
			Log.wtf(TAG, "parent is null");
			v = null;
		} else {
			Log.i(TAG, "onCreateView");
			v = inflater.inflate(R.layout.hline, container, false);

			LinearLayout ll = (LinearLayout) v.findViewById(R.id.hLineLL);
			ll.getLayoutParams().width = totalWidth;

			tv1 = (TextView) v.findViewById(R.id.distanceAndTimeTV);
			tv2 = (TextView) v.findViewById(R.id.wheelChairRant);
			tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeightPixels1);
			tv2.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeightPixels2);

			// Top padding alone makes the vertical gaps: below the rule for the first text, and
			// between the two texts for the second.
			tv1.setPadding(0, vGapUnderHLinePixels, 0, 0);
			tv2.setPadding(0, vGapBetweenTextsPixels, 0, 0);

			tv1.setText(text1);
			tv2.setText(text2);
			
			FontCache.setFont(tv1, Font.HN);
			FontCache.setFont(tv2, Font.HN);

			if (visible) {
				tv1.setVisibility(View.VISIBLE);
				tv2.setVisibility(View.VISIBLE);
			} else {
				tv1.setVisibility(View.GONE);
				tv2.setVisibility(View.GONE);
			}
		}
		return v;
	}// onCreateView

	/**
	 * Each lifecycle override from here on calls through to the superclass and then logs, with no
	 * other behavior.
	 */
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		Log.v(TAG, "onAttach");
	}// onAttach

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.v(TAG, "onCreate");
	}// onCreate

	@Override
	public void onStart() {
		super.onStart();
		Log.v(TAG, "onStart");
	}// onStart

	@Override
	public void onResume() {
		super.onResume();
		Log.v(TAG, "onResume");
	}// onResume

	@Override
	public void onPause() {
		super.onPause();
		Log.v(TAG, "onPause");
	}// onPause

	@Override
	public void onStop() {
		super.onStop();
		Log.v(TAG, "onStop");
	}// onStop

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "onDestroy");
	}// onDestroy

	@Override
	public void onDetach() {
		super.onDetach();
		Log.v(TAG, "onDetach");
	}// onDetach

}// fragment klasse
