/*
 * Builds the side-menu drawer. It inflates the layout, injects the views, scales margins, text
 * sizes and switches by BaseFragment's width and height aspect factors, fills the labels from
 * UiText, and adds click handlers that close the drawer and call into the host activity. The
 * avoid-stairs switch starts from the activity data's wheelChairMode, and the scan and onboarding
 * switches start from Memory with a default of true. On change, the scan and onboarding switches
 * store their state under KEY_SCAN or KEY_ONBOARD, and the avoid switch posts an AvoidEvent on the
 * default EventBus. The navigation item closes the drawer through the DrawerLayout given to
 * setDrawerLayout.
 */
package nl.gardabex.fragment;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnCheckedChanged;

import de.greenrobot.event.EventBus;

import nl.gardabex.MainActivity;
import nl.gardabex.R;
import nl.gardabex.model.Buildings;
import nl.gardabex.model.Data;
import nl.gardabex.utils.AvoidEvent;
import nl.gardabex.utils.Font;
import nl.gardabex.utils.FontCache;
import nl.gardabex.utils.Memory;
import nl.gardabex.utils.ResizeUtils;
import nl.gardabex.utils.UiText;

public class MenuFragment extends BaseFragment {

    public static final String KEY_AVOID = "avoid";
    /**
     * Memory keys under which the scan and onboarding tutorial switches keep their checked state.
     */
    public static final String KEY_SCAN = "scan";
    public static final String KEY_ONBOARD = "on board";

    /**
     * These fields are package-private so that the generated MenuFragment$$ViewInjector can assign
     * them. They stay null until ButterKnife.inject runs.
     */
    @InjectView(R.id.menu_title)
    TextView title;
    @InjectView(R.id.menu_navigation)
    TextView navigation;
    @InjectView(R.id.menu_change_building)
    TextView changeBuilding;
    @InjectView(R.id.menu_change_building_divider)
    View changeBuildingDivider;
    @InjectView(R.id.menu_avoid)
    TextView avoid;
    @InjectView(R.id.menu_scan)
    TextView scan;
    @InjectView(R.id.menu_scan_parent)
    View scanParent;
    @InjectView(R.id.scan_separator)
    View scanSeparator;
    @InjectView(R.id.menu_onboard)
    TextView onBoard;
    @InjectView(R.id.menu_language)
    TextView lang;
    @InjectView(R.id.menu_privacy_policy)
    TextView privacy;
    @InjectView(R.id.menu_switch_avoid)
    Switch avoidSwitch;
    @InjectView(R.id.menu_switch_scan)
    Switch scanSwitch;
    @InjectView(R.id.menu_switch_onboard)
    Switch onBoardSwitch;

    @InjectView(R.id.menu_credentials)
    TextView credentials;

    /**
     * Set only through setDrawerLayout. The navigation item's click handler calls closeDrawers on
     * it.
     */
    private DrawerLayout mDrawerLayout;

    /**
     * The arguments Bundle is empty. Nothing in onCreateView reads it.
     */
    public static MenuFragment newInstance() {
        MenuFragment fragment = new MenuFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_menu, container, false);
        // Injection must come before any use of the view fields below, and it attaches the switch
        // listeners at this point.
        ButterKnife.inject(this, view);

        LinearLayout.LayoutParams titleParams = (LinearLayout.LayoutParams) title.getLayoutParams();
        // Margins scale by the aspect factors. For example, with a height aspect of 0.5 the top
        // margin becomes 25px and the bottom margin 11px.
        titleParams.topMargin = (int) (50f * getHeightAspect());
        titleParams.bottomMargin = (int) (22f * getHeightAspect());
        titleParams.leftMargin = (int) (60f * getWidthAspect());
        title.setLayoutParams(titleParams);
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, 44.199997f * getHeightAspect());
        title.setPadding(0, 0, 0, 0);
        FontCache.setFont(title, Font.ROBOTO_BOLD);

        Data data = ((MainActivity) getActivity()).data;
        // The scan row and its separator are shown only when the selected building supports QR
        // search. GONE also removes their space from the layout.
        if (Data.selectedBuilding.isQrSearch()) {
            scanParent.setVisibility(View.VISIBLE);
            scanSeparator.setVisibility(View.VISIBLE);
        } else {
            scanParent.setVisibility(View.GONE);
            scanSeparator.setVisibility(View.GONE);
        }

        resizeMenu(navigation);
        resizeMenu(changeBuilding);
        // Passing true tells resizeMenu that these labels sit in a FrameLayout. The cast in
        // resizeMenu has to match the parent's LayoutParams type, or it throws ClassCastException.
        resizeMenu(avoid, true);
        resizeMenu(scan, true);
        resizeMenu(onBoard, true);
        resizeMenu(lang);
        resizeMenu(privacy);
        resizeSwitch(avoidSwitch);
        resizeSwitch(scanSwitch);
        resizeSwitch(onBoardSwitch);
        resizeMenu(credentials);

        // The listeners are already attached, so setChecked calls them whenever the state changes.
        // The avoid switch then posts an AvoidEvent, and the other two write back the value they
        // just read.
        avoidSwitch.setChecked(mActivity.data.wheelChairMode);
        scanSwitch.setChecked(Memory.remindBoolean(KEY_SCAN, true));
        onBoardSwitch.setChecked(Memory.remindBoolean(KEY_ONBOARD, true));

        title.setText(UiText.Menu());
        navigation.setText(UiText.Navigation());
        changeBuilding.setText(UiText.BuildingMenu());
        avoid.setText(UiText.avoidStairs());
        scan.setText(UiText.ScanTut());
        onBoard.setText(UiText.OnboardingTut());
        lang.setText(String.format("%s: %s", UiText.Language(), UiText.ChosenLanguage()));
        privacy.setText(UiText.PrivacyPolicy());

        // Appends the app's versionName in parentheses to the credentials text taken from the
        // layout. If the package lookup fails, the text stays as it is.
        try {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
            credentials.setText(String.format("%s(%s)", credentials.getText(), packageInfo.versionName));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        navigation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popBackStackToStart();
                // Unlike the other items, this handler closes the drawer through mDrawerLayout, so
                // it needs setDrawerLayout to have been called first.
                mDrawerLayout.closeDrawers();
            }
        });

        Buildings buildings = mActivity.data.getBuildings();

        // Change-building is shown only when more than one building exists. A null building list
        // or a list of one hides both the item and its divider.
        changeBuilding.setVisibility(buildings != null && buildings.getBuildingsList().size() > 1 ? View.VISIBLE : View.GONE);
        changeBuildingDivider.setVisibility(buildings != null && buildings.getBuildingsList().size() > 1 ? View.VISIBLE : View.GONE);
        changeBuilding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStackToStart();
                mActivity.closeDrawer();
                mActivity.showBuildingMenu();
            }
        });
        lang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.closeDrawer();
                mActivity.showLanguageChooser();
            }
        });
        privacy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mActivity.closeDrawer();
                mActivity.showPrivacyPolicy();
            }
        });
        return view;
    }

    private void resizeSwitch(Switch menuSwitch) {
        menuSwitch.setSwitchMinWidth((int) (200f * getWidthAspect()));
        // Thumb padding is 40 width units minus half the pixel width of "Off" at a 23-unit text
        // size. For example, with both aspects at 1 and "Off" measuring 30px, the padding is 40 -
        // 15 = 25px.
        menuSwitch.setThumbTextPadding((int) ((40f * getWidthAspect() - ResizeUtils.getTextWidthInPixels("Off", 23f * getHeightAspect()) / 2f)));
        // Switches are children of a FrameLayout, so their layout params are cast to the
        // FrameLayout type.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) menuSwitch.getLayoutParams();
        lp.rightMargin = (int) (33f * getWidthAspect());
        Drawable trackSwitch = getResources().getDrawable(R.drawable.switch_background);
        // The track is resized from 90 height units and 200 width units. The 200 matches the
        // minimum switch width set above.
        menuSwitch.setTrackDrawable(ResizeUtils.resizeDrawable(getActivity(), trackSwitch, (int) (90f * getHeightAspect()), (int) (200f * getWidthAspect())));
        // The on and off labels are replaced only when UiText supplies them. Otherwise the switch
        // keeps its existing labels.
        if (UiText.off() != null) {
            menuSwitch.setTextOff(UiText.off());
        }
        if (UiText.on() != null) {
            menuSwitch.setTextOn(UiText.on());
        }
    }

    private void resizeMenu(TextView textView) {
        resizeMenu(textView, false);
    }

    /**
     * Applies the same scaled margins to any menu label, choosing the LayoutParams cast by
     * frameLayout. For example, with both aspects at 2 the margins become top 112px, bottom 98px
     * and left 120px, and the text size becomes 85.8px.
     */
    private void resizeMenu(TextView textView, final boolean frameLayout) {
        final float bottomMargin = 49f * getHeightAspect();
        final float topMargin = 56f * getHeightAspect();
        final float leftMargin = 60f * getWidthAspect();
        if (frameLayout) {
            FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) textView.getLayoutParams();
            lp.topMargin = (int) topMargin;
            lp.bottomMargin = (int) bottomMargin;
            lp.leftMargin = (int) leftMargin;
            textView.setLayoutParams(lp);
        } else {
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) textView.getLayoutParams();
            lp.topMargin = (int) topMargin;
            lp.bottomMargin = (int) bottomMargin;
            lp.leftMargin = (int) leftMargin;
            textView.setLayoutParams(lp);
        }
        textView.setPadding(0, 0, 0, 0);
        FontCache.setFont(textView, Font.HN);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, 42.899998f * getHeightAspect());
    }

    public void setDrawerLayout(DrawerLayout drawerLayout) {
        mDrawerLayout = drawerLayout;
    }

    /**
     * Stores the onboarding switch state, which onCreateView reads back with a default of true.
     */
    @OnCheckedChanged(R.id.menu_switch_onboard)
    void showNavigationTut() {
        Memory.rememberBoolean(KEY_ONBOARD, onBoardSwitch.isChecked());
    }

    /**
     * Stores the scan tutorial switch state under KEY_SCAN.
     */
    @OnCheckedChanged(R.id.menu_switch_scan)
    void showScanTut() {
        Memory.rememberBoolean(KEY_SCAN, scanSwitch.isChecked());
    }

    /**
     * Broadcasts the avoid-stairs state. Any subscriber registered on the default bus, such as
     * NavigationAvoidFragment, receives it through onEvent.
     */
    @OnCheckedChanged(R.id.menu_switch_avoid)
    void avoidStairs() {
        EventBus.getDefault().post(new AvoidEvent(avoidSwitch.isChecked()));
    }
}
