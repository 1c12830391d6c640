/*
 * Builds the settings menu screen as a fragment that MainActivity supplies through setMain, which
 * must be called before onCreateView because every size and switch state is read from main.
 * onCreateView inflates the menu layout and scales all text, padding and dividers as fractions of
 * the screen's pixel diagonal, width or height. Three switch images mirror flags in main.data and
 * redraw after each toggle. The language row opens the chooser, the navigation header pops back to
 * the first entry, and three search rows only show a toast. The lifecycle overrides log their
 * names and do nothing else.
 */
package nl.gardabex;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import nl.gardabex.fragment.BaseFragment;
import nl.gardabex.utils.UiText;
import nl.gardabex.utils.Util;

public class MenuTrash extends BaseFragment implements ContentFragment {
	private static final String TAG = "MenuTrash";
	
	@Override
	public String getName() {
		return TAG;
	}
	
	/**
	 * Set by setMain and read by every config helper and click listener, so onCreateView would
	 * throw if it were still null.
	 */
	MainActivity main;

	// Layout
	static final double textSize_RSD = 0.026; // relative to screen diagonal
	/**
	 * Footer text uses a smaller fraction of the diagonal than the rows (0.02 against 0.026), so
	 * it comes out at about three quarters of the row size.
	 */
	static final double powerdByTextSize_RSD = 0.02;
	static final double dividerHorizonatalPadding_RSW = 0.045; // relative to screen width
	static final double dividerVerticalPadding_RSH = 0.0135; // relative to screen height
	static final double leftPadding_RSW = 0.075;
	static final double rightPadding_RSW = 0.075; 
	static final double switchSize_RSD = 0.023; // relative to screen diagonal

	TextView tvStairs;
	ImageView ivStairs;
	TextView tvScanTut;
	ImageView ivScanTut;
	TextView tvOnboardTut;
	ImageView ivOnboardTut;
	TextView tvLanguage;
	TextView tvMenu;
	TextView tvNav;
	TextView tvPoweredBy;
	TextView tvGardabexIndoorNav;

	ImageView menuDivider1;
	ImageView menuDivider2;
	ImageView menuDivider3;
	ImageView menuDivider4;
	ImageView menuDivider5;
	ImageView menuDivider6;
	ImageView menuDivider7;
	
	TextView tvProductSearch;
	TextView tvEmployeeSearch;
	TextView tvMultiplePOI;

	@Override
	public void setMain(MainActivity _main) {
		main = _main;
	}
	
	@Override
	public MainActivity getMain() {
		return main;
	}
	/**
	 * Enlarges the default short toast's text by casting its view to a LinearLayout whose first
	 * child is the TextView; setTextSize(int) here uses scaled pixels, not raw pixels.
	 */
	@Override
	public void showToast(String text, int fontSize) {
		Toast toast=Toast.makeText(getActivity(), text, Toast.LENGTH_SHORT);  
		LinearLayout toastLayout = (LinearLayout)toast.getView();
		TextView toastTV = (TextView) toastLayout.getChildAt(0);
		toastTV.setTextSize(fontSize);  
		toast.show();  
	}
	
	/**
	 * Height scales with the screen diagonal: a 2000 px diagonal gives round(0.023 × 2000) = 46
	 * px; the flag becomes 1.0 for on and 0.0 for off.
	 */
	private void drawSwitch(ImageView iv, boolean on) {
		// Draws the switch into the given image view.
		int switchHeight = (int)Math.round(switchSize_RSD * main.screenDiagonalPixels);
		Util.Switch.drawSwitchToImageView(getResources(), iv, on? 1.0f:0.0f, switchHeight);
	}


	/**
	 * The text size is in raw pixels from the diagonal, and the left inset is rounded half up: on
	 * a 1080 px wide screen, (int)(0.075 × 1080 + 0.5) = 81 px.
	 */
	private void configTextView(TextView tv) {
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(textSize_RSD*main.screenDiagonalPixels));
		int left = (int)(leftPadding_RSW*main.screenWidthPixels + .5);
		int right = 0;
		int top = 0;
		int bottom = 0;
		tv.setPadding(left, top, right, bottom);
	}

	/**
	 * Same as configTextView but adds top padding equal to a divider's vertical margin, so the
	 * header keeps the same gap above it as the divider spacing.
	 */
	private void configTextViewNav(TextView tv) {
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(textSize_RSD*main.screenDiagonalPixels));
		int left = (int)(leftPadding_RSW*main.screenWidthPixels + .5);
		int right = 0;
		int top = (int)(dividerVerticalPadding_RSH*main.screenHeightPixels + .5);
		int bottom = 0;
		tv.setPadding(left, top, right, bottom);
	}


	/**
	 * Bold header with equal top and bottom padding; on a 1920 px tall screen, (int)(0.0108 × 1920
	 * + 0.5) = 21 px each.
	 */
	private void configTextViewMenu(TextView tv) {
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(textSize_RSD*main.screenDiagonalPixels));
		tv.setTypeface(null, Typeface.BOLD);
		int left = (int)(leftPadding_RSW*main.screenWidthPixels + .5);
		int right = 0;
		int top = (int)(.0108*main.screenHeightPixels + .5);
		int bottom = top;
		tv.setPadding(left, top, right, bottom);
	}

	private void poweredByConfigTextView(TextView tv) {
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float)(powerdByTextSize_RSD*main.screenDiagonalPixels));
		int left = (int)(leftPadding_RSW*main.screenWidthPixels + .5);
		int right = 0;
		int top = 0;
		int bottom = 0;
		tv.setPadding(left, top, right, bottom);
	}

	/**
	 * Only right padding is set, using the text rows' left-padding fraction, so the switches sit
	 * as far in from the right edge as the labels do from the left.
	 */
	private void configImageView(ImageView iv) {
		int left = 0;
		int right = (int)(leftPadding_RSW*main.screenWidthPixels + .5);
		int top = 0;
		int bottom = 0;
		iv.setPadding(left, top, right, bottom);
	}

	/**
	 * The cast requires the divider's parent to be a LinearLayout. Height is 0.15% of the screen
	 * height, kept at least 1 px: 1920 px gives 3 px, while a 300 px screen would round to 0 and
	 * is raised to 1.
	 */
	private void configDivider(ImageView dividerIV) {
		LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)dividerIV.getLayoutParams();
		int left = (int)(dividerHorizonatalPadding_RSW*main.screenWidthPixels + .5);
		int right = left;
		int top = (int)(dividerVerticalPadding_RSH*main.screenHeightPixels + .5);
		int bottom = top;
		params.height = Math.max(  1, (int)(.0015*main.screenHeightPixels + .5));
		params.setMargins(left, top, right, bottom);
		dividerIV.setLayoutParams(params);

	}	

	@Override 
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The navigation screen, with the avoid row that the drawer's switch reaches, waits on the
		// back stack, so the drawer stays shut and the home button goes back.
		useBackButton();
		// attachToRoot is false because the fragment framework adds the returned view to the
		// container itself.
		View v = inflater.inflate(R.layout.menu, container, false);
		
		tvStairs = (TextView)v.findViewById(R.id.stairsText);
		ivStairs = (ImageView)v.findViewById(R.id.stairsSwitch);
		tvScanTut = (TextView)v.findViewById(R.id.scanTutText);
		ivScanTut = (ImageView)v.findViewById(R.id.scanTutSwitch);
		tvOnboardTut = (TextView)v.findViewById(R.id.onboardTutText);
		ivOnboardTut = (ImageView)v.findViewById(R.id.onboardTutSwitch);
		tvLanguage = (TextView)v.findViewById(R.id.languageText);
		tvMenu = (TextView)v.findViewById(R.id.menuText);
		tvNav = (TextView)v.findViewById(R.id.navText);
		tvProductSearch=(TextView)v.findViewById(R.id.productSearchText);
		tvEmployeeSearch=(TextView)v.findViewById(R.id.employeeSearchText);
		tvMultiplePOI=(TextView)v.findViewById(R.id.multiplePOIText);
		
		tvPoweredBy = (TextView)v.findViewById(R.id.poweredByText);
		tvGardabexIndoorNav = (TextView)v.findViewById(R.id.gardabexIndoorNavText);

		menuDivider1 = (ImageView)v.findViewById(R.id.menuDivider1);
		menuDivider2 = (ImageView)v.findViewById(R.id.menuDivider2);
		menuDivider3 = (ImageView)v.findViewById(R.id.menuDivider3);
		menuDivider4 = (ImageView)v.findViewById(R.id.menuDivider4);
		menuDivider5 = (ImageView)v.findViewById(R.id.menuDivider5);
		menuDivider6 = (ImageView)v.findViewById(R.id.menuDivider6);
		menuDivider7 = (ImageView)v.findViewById(R.id.menuDivider7);

		configDivider(menuDivider1);
		configDivider(menuDivider2);
		configDivider(menuDivider3);
		configDivider(menuDivider4);
		configDivider(menuDivider5);
		configDivider(menuDivider6);
		configDivider(menuDivider7);
		
		// Each switch gets its padding first, then is drawn from the current value in main.data so
		// the screen opens showing the stored settings.
		configImageView(ivStairs);
		drawSwitch(ivStairs, main.data.wheelChairMode);
		configImageView(ivScanTut);
		drawSwitch(ivScanTut, main.data.showScanTutorial);
		configImageView(ivOnboardTut);
		drawSwitch(ivOnboardTut, main.data.showOnboardingTutorial);

		configTextViewMenu(tvMenu);
		tvMenu.setText(UiText.Menu());
		configTextViewNav(tvNav);
		tvNav.setText(UiText.Navigation());
		// rows and texts are parallel arrays: the label at each index goes to the row at the same
		// index, so both must keep the same length and order.
		TextView[] rows = {tvStairs, tvScanTut, tvOnboardTut, tvLanguage, tvProductSearch, tvEmployeeSearch, tvMultiplePOI};
		String[] texts = {UiText.avoidStairs(), UiText.ScanTut(), UiText.OnboardingTut(), UiText.Language(),
				UiText.ProductSearch(), UiText.EmployeeSearch(), UiText.MultiplePOI()};
		for (int i = 0; i < rows.length; i++) {
			configTextView(rows[i]);
			rows[i].setText(texts[i]);
		}

		poweredByConfigTextView(tvPoweredBy);
		tvPoweredBy.setText(UiText.poweredBy());
		poweredByConfigTextView(tvGardabexIndoorNav);
		tvGardabexIndoorNav.setText(UiText.gardabexIndoorNav());
		
		// The switch is redrawn from main.data after the toggle rather than by flipping a local
		// copy, so the image always shows the stored value.
		ivStairs.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				main.data.toggleWheelChairMode();
				drawSwitch(ivStairs, main.data.wheelChairMode);
			}
		});

		ivScanTut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				main.data.toggleScanTutorial();
				drawSwitch(ivScanTut, main.data.showScanTutorial);
			}
		});

		ivOnboardTut.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				main.data.toggleOnboardingTutorial();
				drawSwitch(ivOnboardTut, main.data.showOnboardingTutorial);
			}
		});

		tvLanguage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				main.showLanguageChooser();
			}
		});

		// Tapping the navigation header unwinds the back stack to its start, leaving this menu.
		tvNav.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				popBackStackToStart();
			}
		});
		
 		// One listener shared by the three search rows; it shows the not-implemented text at size
 		// 25.
 		View.OnClickListener notImp = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showToast(UiText.NotImplemented(), 25);
			}
		};
		tvProductSearch.setOnClickListener(notImp);
		tvEmployeeSearch.setOnClickListener(notImp);
		tvMultiplePOI.setOnClickListener(notImp);
		return v;
	}	

	/**
	 * These lifecycle overrides only call through to the superclass and log the callback name
	 * under TAG.
	 */
	@Override
	public void onAttach (Activity activity) {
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


}
