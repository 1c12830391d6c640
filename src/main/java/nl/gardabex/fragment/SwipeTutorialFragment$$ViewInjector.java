/*
 * Binds the six views of the swipe tutorial layout to a SwipeTutorialFragment. inject finds each
 * id in the source, casts the view to the field type and assigns it. reset clears the same six
 * fields to null.
 */
package nl.gardabex.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import nl.gardabex.R;

public class SwipeTutorialFragment$$ViewInjector<T extends SwipeTutorialFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each lookup requires the id to exist. A missing view, or a view of another type, makes
    // findRequiredView or castView fail and leaves the later fields unassigned.
    view = finder.findRequiredView(source, R.id.swipe_tut_image, "field \'imageView\'");
    target.imageView = (ImageView) finder.castView(view, R.id.swipe_tut_image, "field \'imageView\'");
    view = finder.findRequiredView(source, R.id.swipe_tut_desc, "field \'descriptionView\'");
    target.descriptionView = (TextView) finder.castView(view, R.id.swipe_tut_desc, "field \'descriptionView\'");
    view = finder.findRequiredView(source, R.id.swipe_tut_check_area, "field \'checkArea\'");
    target.checkArea = (LinearLayout) finder.castView(view, R.id.swipe_tut_check_area, "field \'checkArea\'");
    view = finder.findRequiredView(source, R.id.swipe_tut_check, "field \'checkView\'");
    target.checkView = (ImageView) finder.castView(view, R.id.swipe_tut_check, "field \'checkView\'");
    view = finder.findRequiredView(source, R.id.swipe_tut_check_text, "field \'checkTextView\'");
    target.checkTextView = (TextView) finder.castView(view, R.id.swipe_tut_check_text, "field \'checkTextView\'");
    view = finder.findRequiredView(source, R.id.swipe_tut_ok, "field \'okButton\'");
    target.okButton = (Button) finder.castView(view, R.id.swipe_tut_ok, "field \'okButton\'");
  }

  /**
   * Clearing every bound field drops the fragment's references to the old layout. The fragment
   * must not touch these fields after reset until inject runs again.
   */
  @Override public void reset(T target) {
    target.imageView = null;
    target.descriptionView = null;
    target.checkArea = null;
    target.checkView = null;
    target.checkTextView = null;
    target.okButton = null;
  }
}
