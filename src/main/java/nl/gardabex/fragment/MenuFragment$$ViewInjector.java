/*
 * Binds the views of the menu layout to a MenuFragment's package-private fields and attaches
 * listeners to its three switches. inject looks up each id in source through the Finder, casts the
 * view to the field's type where that type is narrower than View, and assigns it. findRequiredView
 * fails when the id is absent, and the description string names the field in that error. Each
 * switch gets a checked-change listener that calls the fragment method bound to it. reset sets to
 * null every field that inject assigns, so the fragment holds no views after they go away.
 */
package nl.gardabex.fragment;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import butterknife.ButterKnife;

import nl.gardabex.R;

public class MenuFragment$$ViewInjector<T extends MenuFragment> implements ButterKnife.Injector<T> {
  /**
   * Each listener is attached right after its field is assigned, so a callback can already read
   * the switch through the field.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.menu_title, "field 'title'");
    target.title = (TextView) finder.castView(view, R.id.menu_title, "field 'title'");
    view = (View) finder.findRequiredView(source, R.id.menu_navigation, "field 'navigation'");
    target.navigation = (TextView) finder.castView(view, R.id.menu_navigation, "field 'navigation'");
    view = (View) finder.findRequiredView(source, R.id.menu_change_building, "field 'changeBuilding'");
    target.changeBuilding = (TextView) finder.castView(view, R.id.menu_change_building, "field 'changeBuilding'");
    view = (View) finder.findRequiredView(source, R.id.menu_change_building_divider, "field 'changeBuildingDivider'");
    // The divider field is a plain View, so it needs no castView step.
    target.changeBuildingDivider = view;
    view = (View) finder.findRequiredView(source, R.id.menu_avoid, "field 'avoid'");
    target.avoid = (TextView) finder.castView(view, R.id.menu_avoid, "field 'avoid'");
    view = (View) finder.findRequiredView(source, R.id.menu_scan, "field 'scan'");
    target.scan = (TextView) finder.castView(view, R.id.menu_scan, "field 'scan'");
    // scanParent and scanSeparator are also plain Views and are assigned straight from
    // findRequiredView.
    target.scanParent = (View) finder.findRequiredView(source, R.id.menu_scan_parent, "field 'scanParent'");
    target.scanSeparator = (View) finder.findRequiredView(source, R.id.scan_separator, "field 'scanSeparator'");
    view = (View) finder.findRequiredView(source, R.id.menu_onboard, "field 'onBoard'");
    target.onBoard = (TextView) finder.castView(view, R.id.menu_onboard, "field 'onBoard'");
    view = (View) finder.findRequiredView(source, R.id.menu_language, "field 'lang'");
    target.lang = (TextView) finder.castView(view, R.id.menu_language, "field 'lang'");
    view = (View) finder.findRequiredView(source, R.id.menu_privacy_policy, "field 'privacy'");
    target.privacy = (TextView) finder.castView(view, R.id.menu_privacy_policy, "field 'privacy'");
    // This description names both a field and a method because the same view is bound and also
    // listened to.
    view = (View) finder.findRequiredView(source, R.id.menu_switch_avoid, "field 'avoidSwitch' and method 'avoidStairs'");
    target.avoidSwitch = (Switch) finder.castView(view, R.id.menu_switch_avoid, "field 'avoidSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        // The checked flag p1 is ignored. avoidStairs reads avoidSwitch.isChecked() itself, and
        // that gives the same value.
        @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.avoidStairs();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.menu_switch_scan, "field 'scanSwitch' and method 'showScanTut'");
    target.scanSwitch = (Switch) finder.castView(view, R.id.menu_switch_scan, "field 'scanSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.showScanTut();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.menu_switch_onboard, "field 'onBoardSwitch' and method 'showNavigationTut'");
    target.onBoardSwitch = (Switch) finder.castView(view, R.id.menu_switch_onboard, "field 'onBoardSwitch'");
    ((CompoundButton) view).setOnCheckedChangeListener(
      new CompoundButton.OnCheckedChangeListener() {
        @Override public void onCheckedChanged(CompoundButton p0, boolean p1) {
          target.showNavigationTut();
        }
      });
    view = (View) finder.findRequiredView(source, R.id.menu_credentials, "field 'credentials'");
    target.credentials = (TextView) finder.castView(view, R.id.menu_credentials, "field 'credentials'");
  }

  /**
   * Clears the same 15 fields that inject sets, and in the same order.
   */
  @Override public void reset(T target) {
    target.title = null;
    target.navigation = null;
    target.changeBuilding = null;
    target.changeBuildingDivider = null;
    target.avoid = null;
    target.scan = null;
    target.scanParent = null;
    target.scanSeparator = null;
    target.onBoard = null;
    target.lang = null;
    target.privacy = null;
    target.avoidSwitch = null;
    target.scanSwitch = null;
    target.onBoardSwitch = null;
    target.credentials = null;
  }
}
