/*
 * Binds seven view fields of a help slide fragment to views found by id in an inflated layout, and
 * sets them back to null on reset.
 */
package nl.gardabex.fragment;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import nl.gardabex.R;

public class HelpFragment$HelpAdaptersFragment$$ViewInjector<T extends HelpFragment.HelpAdaptersFragment> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView fails if the id is not in the layout, and the quoted field description
        // is used in its error message.
        view = finder.findRequiredView(source, R.id.tutMain, "field 'mainIV'");
        // castView converts the found view to the field's declared type, with the same id and
        // description for its error report.
        target.mainIV = finder.castView(view, R.id.tutMain, "field 'mainIV'");
        view = finder.findRequiredView(source, R.id.bigText, "field 'bigText'");
        target.bigText = finder.castView(view, R.id.bigText, "field 'bigText'");
        view = finder.findRequiredView(source, R.id.smallText, "field 'smallText'");
        target.smallText = finder.castView(view, R.id.smallText, "field 'smallText'");
        view = finder.findRequiredView(source, R.id.lowerPartLL, "field 'lowerPartLL'");
        target.lowerPartLL = finder.castView(view, R.id.lowerPartLL, "field 'lowerPartLL'");
        view = finder.findRequiredView(source, R.id.dontShowAgain_IV, "field 'dontShow_IV'");
        target.dontShow_IV = finder.castView(view, R.id.dontShowAgain_IV, "field 'dontShow_IV'");
        view = finder.findRequiredView(source, R.id.dontShowAgain_TV, "field 'dontShow_TV'");
        target.dontShow_TV = finder.castView(view, R.id.dontShowAgain_TV, "field 'dontShow_TV'");
        view = finder.findRequiredView(source, R.id.help_start_btn, "field 'startButton'");
        target.startButton = finder.castView(view, R.id.help_start_btn, "field 'startButton'");
    }

    @Override
    public void reset(T target) {
        // Clears every field that inject sets, so the target no longer holds views from the old
        // layout.
        target.mainIV = null;
        target.bigText = null;
        target.smallText = null;
        target.lowerPartLL = null;
        target.dontShow_IV = null;
        target.dontShow_TV = null;
        target.startButton = null;
    }
}
