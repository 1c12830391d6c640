/*
 * Binds the seven view fields of ScanTutorialFragment to views in its layout through ButterKnife's
 * Injector interface, and clears them again. inject looks each view up by id, casts it to the
 * field's type and assigns it. reset nulls the same fields so the views can be released.
 */
package nl.gardabex.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import nl.gardabex.R;

public class ScanTutorialFragment$$ViewInjector<T extends nl.gardabex.fragment.ScanTutorialFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
		View view;
		// findRequiredView fails with an error naming the field when the id is absent, so every
		// one of these ids must exist in the inflated layout.
		view = finder.findRequiredView(source, R.id.scan_tut_image, "field 'image'");
		target.image = finder.castView(view, R.id.scan_tut_image, "field 'image'");
		view = finder.findRequiredView(source, R.id.scan_tut_step, "field 'stepView'");
		target.stepView = finder.castView(view, R.id.scan_tut_step, "field 'stepView'");
		view = finder.findRequiredView(source, R.id.scan_tut_description, "field 'descriptionView'");
		target.descriptionView = finder.castView(view, R.id.scan_tut_description, "field 'descriptionView'");
		view = finder.findRequiredView(source, R.id.scan_tut_check_area, "field 'checkArea'");
		target.checkArea = finder.castView(view, R.id.scan_tut_check_area, "field 'checkArea'");
		view = finder.findRequiredView(source, R.id.scan_tut_check_text, "field 'checkTextView'");
		target.checkTextView = finder.castView(view, R.id.scan_tut_check_text, "field 'checkTextView'");
		view = finder.findRequiredView(source, R.id.scan_tut_check, "field 'checkView'");
		target.checkView = finder.castView(view, R.id.scan_tut_check, "field 'checkView'");
		view = finder.findRequiredView(source, R.id.scan_tut_ok, "field 'okButton'");
		target.okButton = finder.castView(view, R.id.scan_tut_ok, "field 'okButton'");
	}

    @Override
    public void reset(T target) {
		// Must clear exactly the fields inject sets; a field added to one method needs adding to
		// the other.
		target.image = null;
		target.stepView = null;
		target.descriptionView = null;
		target.checkArea = null;
		target.checkTextView = null;
		target.checkView = null;
		target.okButton = null;
	}
}
