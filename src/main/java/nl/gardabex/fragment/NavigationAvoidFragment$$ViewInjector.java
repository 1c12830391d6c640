/*
 * Binds the stairsSwitch view of a NavigationAvoidFragment's layout, fails if that id is absent,
 * and clears the field again on reset.
 */
package nl.gardabex.fragment;

import android.view.View;
import android.widget.Switch;

import butterknife.ButterKnife;

import nl.gardabex.R;

public class NavigationAvoidFragment$$ViewInjector<T extends NavigationAvoidFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.stairsSwitch, "field 'stairsSwitch'");
    target.stairsSwitch = (Switch) finder.castView(view, R.id.stairsSwitch, "field 'stairsSwitch'");
  }

  @Override public void reset(T target) {
    target.stairsSwitch = null;
  }
}
