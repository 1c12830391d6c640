/*
 * Shows a one-step scanning tutorial: an image, a step label, a description, a check control and
 * an OK button that starts the scan. All sizes and margins are design pixel values multiplied by
 * the base fragment's width or height aspect, so the layout scales with the screen. The check
 * control flips mChecked, redraws its circle and stores a preference under MenuFragment.KEY_SCAN.
 */
package nl.gardabex.fragment;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import nl.gardabex.R;
import nl.gardabex.model.Data;
import nl.gardabex.utils.Font;
import nl.gardabex.utils.FontCache;
import nl.gardabex.utils.Memory;
import nl.gardabex.utils.ResizeUtils;
import nl.gardabex.utils.UiText;
import nl.gardabex.utils.Util;

public class ScanTutorialFragment extends BaseFragment {

	@InjectView(R.id.scan_tut_image) ImageView image;
	@InjectView(R.id.scan_tut_step) TextView stepView;
	@InjectView(R.id.scan_tut_description) TextView descriptionView;
	@InjectView(R.id.scan_tut_check_area) LinearLayout checkArea;
	@InjectView(R.id.scan_tut_check_text) TextView checkTextView;
	@InjectView(R.id.scan_tut_check) ImageView checkView;
	@InjectView(R.id.scan_tut_ok) Button okButton;

	/**
	 * False on each new instance, so the control always starts unchecked; it is not read back from
	 * the stored preference.
	 */
	private boolean mChecked = false;

	/**
	 * Attaches an empty argument bundle, so getArguments is non-null, but no values are passed.
	 */
	public static ScanTutorialFragment newInstance() {

		final ScanTutorialFragment fragment = new ScanTutorialFragment();
		Bundle args = new Bundle();
		fragment.setArguments(args);
		return fragment;
	}

	public ScanTutorialFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (getArguments() != null) {

		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_scan_tutorial,
				container, false);
		useBackButton();
		changeActionBarColor(R.color.destinationA);
		mActivity.getSupportActionBar().setDisplayOptions(
				ActionBar.DISPLAY_SHOW_HOME
						| ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
		setTitle(Data.getUiText(101));

		// The annotated fields are bound only here, so every use of image, stepView and the rest
		// must come after this call.
		ButterKnife.inject(this, view);

		RelativeLayout.LayoutParams imageParams = (RelativeLayout.LayoutParams) image.getLayoutParams();
		// Width and height scale separately. For example, a width aspect of 0.5 gives 380.5, which
		// the int cast truncates to 380 pixels.
		imageParams.width = (int) (761 * getWidthAspect());
		imageParams.height = (int) (761 * getHeightAspect());
		imageParams.topMargin = (int) (108 * getHeightAspect());

		RelativeLayout.LayoutParams stepParams = (RelativeLayout.LayoutParams) stepView.getLayoutParams();
		stepParams.topMargin = (int) (77 * getHeightAspect());
		// setTextSize with one argument takes sp, so the scaled pixel size is converted to sp
		// first.
		stepView.setTextSize(ResizeUtils.convertPixelsToSp(getActivity(), 71.5f * getHeightAspect()));
		stepView.setText(UiText.step() + " 1");

		RelativeLayout.LayoutParams descParams = (RelativeLayout.LayoutParams) descriptionView.getLayoutParams();
		descParams.topMargin = (int) (55 * getHeightAspect());
		descriptionView.setTextSize(ResizeUtils.convertPixelsToSp(getActivity(), 46.8f * getHeightAspect()));
		descriptionView.setPadding((int) (90 * getWidthAspect()), 0, (int) (90 * getWidthAspect()), 0);
		descriptionView.setText(Data.getUiText(30));

		RelativeLayout.LayoutParams checkAreaParams = (RelativeLayout.LayoutParams) checkArea.getLayoutParams();
		checkAreaParams.topMargin = (int) (88 * getHeightAspect());

		// Drawn once before any click, so the control shows its initial unchecked state.
		drawDontShowCircle();
		checkView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mChecked = !mChecked;
				drawDontShowCircle();
				// Stores the inverse of the check on each toggle: true while unchecked, false once
				// checked.
				Memory.rememberBoolean(MenuFragment.KEY_SCAN, !mChecked);
			}
		});

		LinearLayout.LayoutParams checkTextParams = (LinearLayout.LayoutParams) checkTextView.getLayoutParams();
		checkTextParams.leftMargin = (int) (27 * getWidthAspect());
		checkTextView.setLayoutParams(checkTextParams);
		checkTextView.setTextSize(ResizeUtils.convertPixelsToSp(getActivity(), 44.2f * getHeightAspect()));
		checkTextView.setText(Data.getUiText(109));

		RelativeLayout.LayoutParams okParams = (RelativeLayout.LayoutParams) okButton.getLayoutParams();
		okParams.height = (int) (129 * getHeightAspect());
		okParams.topMargin = (int) (70 * getHeightAspect());
		okParams.leftMargin = okParams.rightMargin = (int) (59 * getWidthAspect());
		okButton.setTextSize(ResizeUtils.convertPixelsToSp(getActivity(), 46.8f * getHeightAspect()));
		okButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startScan(true);
			}
		});
		okButton.setText(Data.getUiText(116));

		FontCache.setFont(stepView, Font.HN_LIGHT);
		FontCache.setFont(descriptionView, Font.HN);
		FontCache.setFont(checkTextView, Font.HN_MEDIUM);
		FontCache.setFont(okButton, Font.HN_BOLD);

		return view;
	}

	/**
	 * Rebuilds the drawable from the current mChecked on every call. When checked it uses the
	 * circle with a cross, otherwise a plain circle; both use the same colors and a fixed 3-pixel
	 * padding.
	 */
	private void drawDontShowCircle() {
		Resources resources = getResources();
		int padding = 3;
		int circleColor = resources.getColor(R.color.white);
		int crossColor = resources.getColor(R.color.black);

		int sizePixels = (int) (35f * getHeightAspect());
		// The stroke is 0.4% of the screen width, e.g. a 1080-pixel screen gives 4.32 pixels.
		float circleStrokeWidthPixels = 0.004f * getScreenWidth();
		float circleStrokeGray = 1f;

		if (mChecked) {
			checkView.setImageDrawable(Util.circleWithCross(resources,
					sizePixels, padding, crossColor, circleColor,
					circleStrokeWidthPixels, circleStrokeGray));
		} else {
			checkView.setImageDrawable(Util.circle(resources, sizePixels,
					padding, crossColor, circleColor, circleStrokeWidthPixels,
					circleStrokeGray));
		}
	}

}
