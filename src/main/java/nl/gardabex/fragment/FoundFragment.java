/*
 * Builds a confirmation screen from the place already stored as data.chosenStart. The text comes
 * from UiText, and the OK button pops the back stack to the start screen.
 */
package nl.gardabex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import nl.gardabex.R;
import nl.gardabex.utils.UiText;

/**
 * Shown after a QR code set the start: names the place found, and its button goes back to the
 * navigation screen, where row A shows it.
 */
public class FoundFragment extends BaseFragment {

    public static FoundFragment newInstance() {
        return new FoundFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.found, container, false);
        ((TextView) v.findViewById(R.id.foundText)).setText(UiText.weFoundYou());
        ((TextView) v.findViewById(R.id.foundName)).setText(mActivity.data.chosenStart.getName());
        Button button = (Button) v.findViewById(R.id.foundButton);
        button.setText(UiText.OK());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Returns to the navigation screen instead of the QR screen, which sits below on
                // the back stack.
                popBackStackToStart();
            }
        });
        return v;
    }
}
