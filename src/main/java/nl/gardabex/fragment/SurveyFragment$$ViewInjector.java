/*
 * Binds the survey screen's views to the fields of a SurveyFragment. inject looks up each of seven
 * ids in the source view, casts the view to the field's widget type and stores it. reset sets the
 * same seven fields back to null. inject must run after the layout is inflated and before any
 * field is read; reset lets the fragment drop its view references once the view is gone.
 */
package nl.gardabex.fragment;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import nl.gardabex.R;

public class SurveyFragment$$ViewInjector<T extends SurveyFragment> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent, so a layout without
    // this id stops injection here. The quoted text labels the field in that failure.
    view = finder.findRequiredView(source, R.id.tv_did_you_reach, "field \'mDidYouReachTextView\'");
    target.mDidYouReachTextView = (TextView) finder.castView(view, R.id.tv_did_you_reach, "field \'mDidYouReachTextView\'");
    view = finder.findRequiredView(source, R.id.cb_yes, "field \'mYesBtn\'");
    target.mYesBtn = (ToggleButton) finder.castView(view, R.id.cb_yes, "field \'mYesBtn\'");
    view = finder.findRequiredView(source, R.id.cb_no, "field \'mNoBtn\'");
    target.mNoBtn = (ToggleButton) finder.castView(view, R.id.cb_no, "field \'mNoBtn\'");
    view = finder.findRequiredView(source, R.id.tv_how_helpfull, "field \'mHowHopefullyTextView\'");
    target.mHowHopefullyTextView = (TextView) finder.castView(view, R.id.tv_how_helpfull, "field \'mHowHopefullyTextView\'");
    view = finder.findRequiredView(source, R.id.star_parent, "field \'mStarParent\'");
    target.mStarParent = (ViewGroup) finder.castView(view, R.id.star_parent, "field \'mStarParent\'");
    view = finder.findRequiredView(source, R.id.b_ok, "field \'mOkButton\'");
    target.mOkButton = (Button) finder.castView(view, R.id.b_ok, "field \'mOkButton\'");
    view = finder.findRequiredView(source, R.id.progress_survey, "field \'mProgress\'");
    target.mProgress = (ViewGroup) finder.castView(view, R.id.progress_survey, "field \'mProgress\'");
  }

  @Override public void reset(T target) {
    target.mDidYouReachTextView = null;
    target.mYesBtn = null;
    target.mNoBtn = null;
    target.mHowHopefullyTextView = null;
    target.mStarParent = null;
    target.mOkButton = null;
    target.mProgress = null;
  }
}
