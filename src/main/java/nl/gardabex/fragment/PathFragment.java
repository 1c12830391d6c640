/*
 * Walks the route held in data.pathFrag_pathSteps, with data.pathFrag_index as the shared cursor.
 * The buttons and the photo swipe all change that cursor only through moveBy, and every change
 * ends in showStep, which redraws the photo, texts and next button. The caller must fill the label
 * texts through the setters before the view is built, because onCreateView reads them only once.
 * Next on the last step calls endRoute, which opens the survey or makes the destination the new
 * start.
 */
package nl.gardabex.fragment;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

import nl.gardabex.ContentFragment;
import nl.gardabex.Lay;
import nl.gardabex.MainActivity;
import nl.gardabex.R;
import nl.gardabex.model.Data;
import nl.gardabex.utils.FileManager;
import nl.gardabex.utils.Memory;
import nl.gardabex.utils.Util;

/**
 * The route, step by step: the photo of data.pathFrag_pathSteps[data.pathFrag_index] with its
 * turn or level text, the distance and time still to go, and the texts of its connection and,
 * at the end, of the destination. Previous and next, or a swipe on the photo, move one step.
 */
public class PathFragment extends BaseFragment implements ContentFragment {
    private static final String TAG = "PathFgmt";

    /**
     * Two lines drawn over the last step's photo. They must be set before that step is shown.
     */
    public String txtOnImg1;
    public String txtOnImg2;

    private MainActivity main;
    /**
     * Read only in onCreateView, so a later setter call shows up only after the view is rebuilt.
     */
    private String txt_fromLabel, txt_toLabel, txt_fromValue, txt_toValue, txt_previous, txt_lost, txt_next;

    private ImageView photoView, nextIV;
    private TextView stepText, distAndTimeText, edgeText, nodeText, nextText;

    @Override
    public String getName() {
        return TAG;
    }

    @Override
    public void setMain(MainActivity main) {
        this.main = main;
    }

    @Override
    public MainActivity getMain() {
        return main;
    }

    public void setTxt_fromLabel(String s) { txt_fromLabel = s; }

    public void setTxt_toLabel(String s) { txt_toLabel = s; }

    public void setTxt_fromValue(String s) { txt_fromValue = s; }

    public void setTxt_toValue(String s) { txt_toValue = s; }

    public void setTxt_previous(String s) { txt_previous = s; }

    public void setTxt_lost(String s) { txt_lost = s; }

    public void setTxt_next(String s) { txt_next = s; }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The fragment's own activity replaces any value given earlier through setMain.
        main = mActivity;
        showActionBar();
        useBackButton();
        View v = inflater.inflate(R.layout.path, container, false);
        ((TextView) v.findViewById(R.id.pathFromLabel)).setText(txt_fromLabel);
        ((TextView) v.findViewById(R.id.pathFromValue)).setText(txt_fromValue);
        ((TextView) v.findViewById(R.id.pathToLabel)).setText(txt_toLabel);
        ((TextView) v.findViewById(R.id.pathToValue)).setText(txt_toValue);
        ((TextView) v.findViewById(R.id.pathPreviousText)).setText(txt_previous);
        nextText = (TextView) v.findViewById(R.id.pathNextText);
        nextText.setText(txt_next);
        TextView lost = (TextView) v.findViewById(R.id.pathLost);
        lost.setText(txt_lost);
        photoView = (ImageView) v.findViewById(R.id.pathPhoto);
        stepText = (TextView) v.findViewById(R.id.pathStepText);
        distAndTimeText = (TextView) v.findViewById(R.id.pathDistAndTime);
        edgeText = (TextView) v.findViewById(R.id.pathEdgeText);
        nodeText = (TextView) v.findViewById(R.id.pathNodeText);
        nextIV = (ImageView) v.findViewById(R.id.pathNextIV);

        int buttonSize = buttonSize();
        // The back arrow gets a third and a fifth of the button size. With a 1080-pixel screen
        // that is 36, 12 and 7.
        Util.drawBackButton(getResources(), (ImageView) v.findViewById(R.id.pathPreviousIV), buttonSize / 3, buttonSize, Color.BLACK, buttonSize / 5);

        v.findViewById(R.id.pathPrevious).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                moveBy(-1);
            }
        });
        v.findViewById(R.id.pathNext).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // On the last step Next ends the route instead of moving, because moveBy would
                // ignore an index past the end.
                if (main.data.pathFrag_index == main.data.pathFrag_pathSteps.length - 1) {
                    endRoute();
                } else {
                    moveBy(+1);
                }
            }
        });
        lost.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popBackStackToStart();
            }
        });
        // A swipe to the left shows the next photo, to the right the previous one.
        photoView.setOnTouchListener(new View.OnTouchListener() {
            // The x where the finger went down, compared on release.
            private float downX;

            @Override
            public boolean onTouch(View view, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    downX = event.getX();
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    float dx = event.getX() - downX;
                    // The finger must travel more than a fifth of the photo width. On a 500-pixel
                    // photo, 120 pixels to the left moves to the next step and 80 pixels does
                    // nothing.
                    if (Math.abs(dx) > view.getWidth() / 5f) moveBy(dx < 0 ? +1 : -1);
                }
                // Consuming every event keeps ACTION_UP coming to this view.
                return true;
            }
        });
        showStep();
        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Posted, because a dialog can't be shown while this fragment's own transaction runs.
        view.post(new Runnable() {
            @Override
            public void run() {
                // isAdded guards against the fragment leaving before the post runs. With no stored
                // value the tutorial is shown.
                if (isAdded() && Memory.remindBoolean(SwipeTutorialFragment.KEY_SHOW, true)) {
                    showDialogFragment(SwipeTutorialFragment.newInstance(), SwipeTutorialFragment.class.getSimpleName());
                }
            }
        });
    }

    private void moveBy(int delta) {
        int index = main.data.pathFrag_index + delta;
        // Out-of-range moves are ignored, so Previous on the first step and a swipe past the last
        // step do nothing.
        if (index < 0 || index >= main.data.pathFrag_pathSteps.length) return;
        main.data.pathFrag_index = index;
        showStep();
    }

    /**
     * The survey comes first where the building asks for it; either way the destination becomes
     * the new start, as the survey does when it returns.
     */
    private void endRoute() {
        // The building's survey setting decides, and the survey takes over the stepping into the
        // new start.
        if (Data.selectedBuilding.isShowSurvey()) {
            main.showSurveyFragment();
        } else {
            // The start is set before the destination is cleared, since the destination is the
            // value being moved.
            main.data.setStartNode(main.data.chosenDestination);
            main.data.chosenDestination = null;
            popBackStackToStart();
        }
    }

    private void showStep() {
        Data.PathStep[] steps = main.data.pathFrag_pathSteps;
        // Assumes pathFrag_index is within the steps; moveBy is the only place here that changes
        // it and checks the range.
        Data.PathStep step = steps[main.data.pathFrag_index];
        boolean last = main.data.pathFrag_index == steps.length - 1;

        Drawable photo = photoDrawable(step.photo);
        if (last) {
            // The arrival texts are laid over the top of the photo.
            int w = Math.max(1, photo.getIntrinsicWidth()), h = Math.max(1, photo.getIntrinsicHeight());
            // A tenth of the photo height, never below 8. A 600-pixel photo gives 60, and a
            // 50-pixel photo gives 8.
            int textSize = Math.max(8, h / 10);
            Drawable line1 = label(txtOnImg1, w, h, textSize);
            Drawable line2 = label(txtOnImg2, w, h, textSize);
            Lay lay = new Lay();
            lay.addEntry(photo, w, h, 0, 0);
            lay.addEntry(line1, 0, 0);
            // The second line starts where the first line's height ends.
            lay.addEntry(line2, 0, line1.getIntrinsicHeight());
            photoView.setImageDrawable(lay.make(w, h));
            nextIV.setImageDrawable(Util.getDoneButtonBMD(getResources(), Util.screenWidthPixels / 6, Util.screenWidthPixels / 14));
        } else {
            photoView.setImageDrawable(photo);
            int buttonSize = buttonSize();
            // Redrawn on every non-last step, because stepping back from the last step must
            // replace the Done picture.
            Util.drawNextButton(getResources(), nextIV, buttonSize / 3, buttonSize, Color.BLACK, buttonSize / 5);
        }

        // On the last step the Done picture replaces the next arrow, and needs no label.
        nextText.setVisibility(last ? View.GONE : View.VISIBLE);
        stepText.setText(step.text);
        String[] distAndTime = step._distAndTime();
        // The two parts joined with " - ", in the order _distAndTime returns them.
        distAndTimeText.setText(distAndTime[0] + " - " + distAndTime[1]);
        showOptional(edgeText, step.conn.getText());
        // The destination's text appears only on the last step and is hidden on the others.
        showOptional(nodeText, last ? step.conn.To.getText() : null);
    }

    /** The size of the previous and next arrows. */
    private static int buttonSize() {
        return Util.screenWidthPixels / 30;
    }

    /** One line of white text on a dark band, to lie over a photo w by h. */
    private Drawable label(String text, int w, int h, int textSize) {
        return Util.TextViewDrawable(getActivity(), getResources(), w, h, text, textSize, Color.WHITE,
                w, Util.IGNORE, getResources().getColor(R.color.destinationBDarker), 4, 4, 2, 2, 0);
    }

    private static void showOptional(TextView view, String text) {
        view.setText(text);
        // Null or empty text hides the view, so it takes up no space.
        view.setVisibility(text == null || text.isEmpty() ? View.GONE : View.VISIBLE);
    }

    /**
     * From the assets, from the photos fetched into the building's folder, or a drawable; a photo
     * found nowhere shows missing_photo.
     */
    private Drawable photoDrawable(Data.Photo photo) {
        String building = main.data.getSelectedBuildingName();
        // The resourceId decides the source: the assets marker, the does-not-exist marker for
        // fetched files, or otherwise a drawable id.
        if (photo.resourceId == Data.ASSETS_RESOURCE) {
            try {
                InputStream in = getActivity().getAssets().open(FileManager.getAssetPhotoFileName(building, photo.fileName));
                Drawable d = Drawable.createFromStream(in, photo.fileName);
                in.close();
                if (d != null) return d;
            } catch (IOException e) {
                Log.e(TAG, "asset photo unreadable " + photo.fileName, e);
            }
        } else if (photo.resourceId == Data.RESOURCE_DOES_NOT_EXIST) {
            // fileName is appended directly to the path of the building's photos folder.
            File file = new File(FileManager.getLocalDir(getActivity(), building, "photos") + photo.fileName);
            Drawable d = file.exists() ? Drawable.createFromPath(file.getPath()) : null;
            if (d != null) return d;
        } else {
            return getResources().getDrawable(photo.resourceId);
        }
        // Reached when the asset or file is missing or cannot be decoded.
        return getResources().getDrawable(R.drawable.missing_photo);
    }
}
