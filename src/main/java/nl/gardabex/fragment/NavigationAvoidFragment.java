/*
 * Shows the avoid-stairs row on the navigation screen: a label, a stairs icon, a Switch and a
 * drawn switch image. Their sizes come from public pixel fields that must be filled before
 * onCreateView runs. Toggling either the Switch or the image flips wheelChairMode in the shared
 * data. It then refreshes the summary's first-step distance and time when both a start and a
 * destination are chosen, and updates the top bar's wheelchair state; the image also plays a frame
 * animation. The fragment is registered on the default EventBus between onStart and onStop, so
 * AvoidEvents from the menu update the Switch.
 */
package nl.gardabex.fragment;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import de.greenrobot.event.EventBus;

import nl.gardabex.R;
import nl.gardabex.model.Data;
import nl.gardabex.utils.AvoidEvent;
import nl.gardabex.utils.Font;
import nl.gardabex.utils.FontCache;
import nl.gardabex.utils.ResizeUtils;
import nl.gardabex.utils.UiText;
import nl.gardabex.utils.Util;

public class NavigationAvoidFragment extends BaseFragment {
	/**
	 * Must be set before onCreateView. Its main data, navigationSummaryFragment and
	 * parent.navTopTrash are all reached from the handlers.
	 */
	public NavigationMainFragment parent;
	
	/**
	 * Pixel sizes read only in onCreateView, so changes made later do not affect an existing view.
	 */
	public int leftSpacerWidth;
	public int rightSpacerWidth;
	public int centerSpacerWidth;
	public int stairsUpHeightPixels;
	public int textHeightPixels;
	public int totalWidthPixels;
	public int innerVerticalPadding;
	
	/**
	 * Chooses the black icon and black text when true, and the gray icon and semi-light-gray text
	 * when false.
	 */
	public boolean active;
	
	/**
	 * Set in onCreateView to the stairs icon height times 0.48, rounded. For example, a 100px icon
	 * gives 48. Every switch frame is drawn at this height.
	 */
	public float switchHeight;

	@InjectView(R.id.stairsSwitch)
	Switch stairsSwitch;

	ImageView switchIV;
	/**
	 * Holds the most recently started animation.
	 */
	AnimationDrawable runningAnimation = null;
	private static final String TAG = "avoid stairs";

	public NavigationAvoidFragment() {
		Log.i(TAG, "constructor");
	}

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
		// onEvent uses stairsSwitch, which onCreateView assigns, and onCreateView runs before
		// onStart. Unregistering in onStop keeps the bus from delivering to a stopped fragment.
		EventBus.getDefault().register(this);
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
		EventBus.getDefault().unregister(this);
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
	/**
	 * Changes the width directly on the existing layout params. This takes effect without a
	 * relayout call because it runs before the view is attached.
	 */
	private void setSpacerWidth(View v, int resourceId, int width) {
		View spacerView = v.findViewById(resourceId);		
        spacerView.getLayoutParams().width = width;
	}

	/**
	 * Builds eight frames for i = 0..7, with the switch position going 0, 1/7, ..., 1. addFrame
	 * takes a duration in milliseconds, so each frame lasts 22 ms, about 176 ms in total.
	 */
	private void showTurnSwitch_ON_anim() {
		AnimationDrawable anim = new AnimationDrawable();
		int fps = 22;
		for (int i = 0; i <= 7; ++i) {
			BitmapDrawable frame = Util.Switch.create(getResources(), (float) i / 7.0f, switchHeight);
			anim.addFrame(frame, fps);
		}

		switchIV.setImageDrawable(anim);
		anim.start();
		runningAnimation = anim;
	}

	/**
	 * Mirrors the ON animation: the frames run from position 1 down to 0.
	 */
	private void showTurnSwitch_OFF_anim() {
		AnimationDrawable anim = new AnimationDrawable();
		int N = 7;
		int fps = 22;
		for (int i = 0; i <= N; ++i) {
			BitmapDrawable frame = Util.Switch.create(getResources(), (float) (N - i) / (float) N, switchHeight);
			anim.addFrame(frame, fps);
		}
		switchIV.setImageDrawable(anim);
		anim.start();
		runningAnimation = anim;
	}


	/**
	 * Draws a still image of the switch, fully on or fully off, from the current wheelChairMode.
	 * switchHeight must already be set.
	 */
	public void drawSwitch() {
		Util.Switch.drawSwitchToImageView(getResources(), switchIV,
				parent.main.data.wheelChairMode ? 1.0f : 0.0f, 
				switchHeight);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v;
		// Without a parent the fragment logs and returns no view, so none of the fields below are
		// set.
		if (parent == null) {
			Log.wtf(TAG, "parent is null");
			v = null;
		} else {

			Log.i(TAG, "onCreateView");

			v = inflater.inflate(R.layout.avoid, container, false);

			ButterKnife.inject(this, v);

			TextView tv = (TextView)v.findViewById(R.id.avoidText);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textHeightPixels);
			tv.setText(UiText.avoidStairs());
			FontCache.setFont(tv, Font.HN);

			RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) stairsSwitch.getLayoutParams();
			// The right margin is 30/1080 of the screen width. For example, a 720px-wide screen
			// gives 20px.
			lp.rightMargin = (int) (getScreenWidth() * 30f / 1080f);
			stairsSwitch.setLayoutParams(lp);
			stairsSwitch.setSwitchMinWidth((int)(200f * getWidthAspect()));
			stairsSwitch.setThumbTextPadding((int) (getScreenWidth()*40/1080f - ResizeUtils
					.getTextWidthInPixels("Off",
							(23f * getHeightAspect()))/2f));
			// The checked state is set before the listener is attached, so this first sync does
			// not toggle the mode.
			stairsSwitch.setChecked(parent.main.data.wheelChairMode);
			stairsSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
					// Toggles the mode instead of using b, so this relies on the Switch and
					// wheelChairMode already agreeing. A setChecked from onEvent that changes the
					// state also lands here.
					parent.main.data.toggleWheelChairMode();
					if((parent.main.data.chosenStart != null) &&
							(parent.main.data.chosenDestination != null)) {
						Data.PathStep[] pathSteps = parent.main.data.getPathSteps();
						if (pathSteps != null && pathSteps.length > 0) {
							parent.navigationSummaryFragment.setText1(
									pathSteps[0].distAndTime());
						}
					}
					parent.navigationSummaryFragment.updateWheelChairText();
					parent.parent.navTopTrash.setWheelChairMode(parent.main.data.wheelChairMode);
				}
			});
			Drawable trackSwitch = getResources().getDrawable(R.drawable.switch_background);
			if(UiText.on()!=null) {
				stairsSwitch.setTextOn(UiText.on());
			}
			if(UiText.off()!=null) {
				stairsSwitch.setTextOff(UiText.off());
			}
			stairsSwitch.setTrackDrawable(ResizeUtils.resizeDrawable(getActivity(), trackSwitch,
					(int) (90f * getHeightAspect()), (int) (200f * getWidthAspect())));
			ImageView stairsUpIV = (ImageView) v.findViewById(R.id.stairsUpSymbol);

			double stairsAspect = Util.aspectRatioOfResourceWithId(getResources(), R.drawable.stairs_up_black);

			// Width follows the drawable's aspect ratio. For example, a 60px height with an aspect
			// of 1.5 gives 90px.
			int stairsUpWidthPixels = (int) Math.round(stairsUpHeightPixels * stairsAspect);

			stairsUpIV.getLayoutParams().width = stairsUpWidthPixels;
			stairsUpIV.getLayoutParams().height = stairsUpHeightPixels;

			RelativeLayout avoidRL = (RelativeLayout) v.findViewById(R.id.avoidRL);
			// Row height is the icon height plus 2 plus the inner padding. For example, 60 + 2 +
			// 10 = 72px.
			avoidRL.getLayoutParams().height = stairsUpHeightPixels + 2 + innerVerticalPadding;
			avoidRL.getLayoutParams().width = totalWidthPixels;
			setSpacerWidth(v, R.id.avoidLeftSpacer, leftSpacerWidth);
			setSpacerWidth(v, R.id.avoidCenterSpacer, centerSpacerWidth);
			switchIV = (ImageView)v.findViewById(R.id.switchSymbol);
			switchIV.setPadding(0, 0, rightSpacerWidth, 0);
			
			// Computed before drawSwitch, which draws the image at this height.
			switchHeight = (float)Math.round(stairsUpHeightPixels * 0.48f);

			Resources res = getResources();

			if (active) {
				stairsUpIV.setImageDrawable(res.getDrawable(R.drawable.stairs_up_black));
				tv.setTextColor(res.getColor(R.color.black));
			} else {
				stairsUpIV.setImageDrawable(res.getDrawable(R.drawable.stairs_up_gray));
				tv.setTextColor(res.getColor(R.color.semiLightGray));
			}

			drawSwitch();

			// Runs the same data and summary update as the Switch listener. It then plays the ON
			// or OFF animation and sets the top bar's wheelchair state active or inactive.
			View.OnClickListener switchListener = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					parent.main.data.toggleWheelChairMode();
					Log.i(TAG, "avoid stairs set to " + parent.main.data.wheelChairMode);
					if ((parent.main.data.chosenStart != null) && (parent.main.data.chosenDestination != null)) {
						Data.PathStep[] pathSteps = parent.main.data.getPathSteps();
						if (pathSteps != null && pathSteps.length > 0) {
							parent.navigationSummaryFragment.setText1(pathSteps[0].distAndTime());
						}
					}
					parent.navigationSummaryFragment.updateWheelChairText();
					if (parent.main.data.wheelChairMode) {
						showTurnSwitch_ON_anim();
						parent.parent.navTopTrash.setWheelChairActive();
					} else {
						showTurnSwitch_OFF_anim();
						parent.parent.navTopTrash.setWheelChairInactive();
					}
				}
			};
			switchIV.setOnClickListener(switchListener);
		}

		return v;
	}

	/**
	 * Called by EventBus with the menu's AvoidEvent. setChecked starts the Switch listener above
	 * only when the state actually changes.
	 */
	public void onEvent(AvoidEvent message) {
        stairsSwitch.setChecked(message.mChecked);
	}
}
