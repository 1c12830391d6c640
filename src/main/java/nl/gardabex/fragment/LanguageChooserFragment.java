/*
 * Lists languages whose labels come from Data's UI text table, and on a tap passes the chosen
 * entry's text id to the activity through languageClick. The back button and the title are set
 * once in onCreate. The remaining lifecycle overrides call super and write a verbose log line.
 */
package nl.gardabex.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.util.ArrayList;

import nl.gardabex.ContentFragment;
import nl.gardabex.MainActivity;
import nl.gardabex.model.Data;
import nl.gardabex.utils.UiText;

public class LanguageChooserFragment extends BaseListFragment implements ContentFragment {

    /**
     * Wraps a UI text id. toString looks the label up in Data on every call instead of storing it.
     */
    public static class Language {
        int id;

        @Override
        public String toString() {
            return Data.getUiText(id);
        }

        public Language(int _id) {
            this.id = _id;
        }
    }

    /**
     * Builds one Language per id, in the same order; an empty array gives an empty result.
     */
    public static Language[] makeLanguages(int[] ids) {
        Language[] result = new Language[ids.length];
        for (int i = 0; i < ids.length; i++) {
            result[i] = new Language(ids[i]);
        }
        return result;
    }

    public static final String TAG = "LanguageChooserFragment";

    public LanguageChooserFragment() {
        super();
        Log.i(TAG, "LanguageChooserFragment constructor call");
    }

    public ArrayList<Language> items;

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        ListAdapter adap = getListAdapter();
        // The cast assumes the list adapter holds Language objects, and position indexes the
        // adapter directly.
        Language item = (Language) adap.getItem(position);
        String str = item.toString();
        Log.i(TAG, "you clicked " + str);
        // Passes the UI text id wrapped by the entry, not the list position.
        mActivity.languageClick(item.id);
    }

    @Override
    public String getName() {
        return TAG;
    }

    private MainActivity main;

    @Override
    public void setMain(MainActivity _main) {
        main = _main;
    }

    @Override
    public MainActivity getMain() {
        return main;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        Log.v(TAG, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");

        // Set in onCreate, so this runs once per instance rather than on each view creation.
        useBackButton();
        setTitle(UiText.Language());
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
