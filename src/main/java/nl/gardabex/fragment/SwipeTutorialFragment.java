/*
 * Shows a full-screen tutorial dialog with a frame animation, a caption, a check circle that
 * records whether the tutorial should appear again, and a button that closes it. onCreateDialog
 * removes the title and dimming and sizes the window. onCreateView binds the views, starts the
 * animation, and sets every margin, height and text size from fixed pixel figures scaled by
 * getWidthAspect or getHeightAspect. Tapping the circle flips mChecked, stores its inverse under
 * KEY_SHOW and redraws the circle.
 */
package nl.gardabex.fragment;

import android.app.Dialog;
import android.content.res.Resources;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import nl.gardabex.R;
import nl.gardabex.model.Data;
import nl.gardabex.utils.Font;
import nl.gardabex.utils.FontCache;
import nl.gardabex.utils.Memory;
import nl.gardabex.utils.ResizeUtils;
import nl.gardabex.utils.Util;

public class SwipeTutorialFragment extends BaseDialog {
    /**
     * The circle listener writes this preference key. It holds true while the box is unchecked and
     * false once it is checked.
     */
    public static final String KEY_SHOW = "swipe_tut_show";
    @InjectView(R.id.swipe_tut_desc)
    TextView descriptionView;
    @InjectView(R.id.swipe_tut_image)
    ImageView imageView;
    @InjectView(R.id.swipe_tut_check_area)
    LinearLayout checkArea;
    @InjectView(R.id.swipe_tut_check)
    ImageView checkView;
    @InjectView(R.id.swipe_tut_check_text)
    TextView checkTextView;
    @InjectView(R.id.swipe_tut_ok)
    Button okButton;
    /**
     * Starts false, so the plain circle is drawn first.
     */
    private boolean mChecked = false;

    /**
     * Creates a new instance of this fragment.
     *
     * @return A new instance of fragment SwipeTutorialFragment.
     */
    public static SwipeTutorialFragment newInstance() {
        SwipeTutorialFragment fragment = new SwipeTutorialFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog, so the window is resized
        // only when one exists.
        Dialog d = getDialog();
        if(d != null){
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            d.getWindow().setLayout(width, height);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Copying the window's own attributes keeps every other setting and changes only width and
        // height, here to the screen size.
        lp.copyFrom(dialog.getWindow().getAttributes());

        lp.width = getScreenWidth();
        lp.height = getScreenHeight();

        dialog.getWindow().setAttributes(lp);


        // Removes the title bar. setLayout below then replaces the screen-size width and height
        // with MATCH_PARENT.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.bg_done)));
        dialog.getWindow().setLayout(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);

        // Clearing FLAG_DIM_BEHIND leaves the content behind undarkened, so the bg_done background
        // is the only tint.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_swipe_tutorial, container, false);
        ButterKnife.inject(this, view);

        // The image's drawable must be an AnimationDrawable or this cast throws. setCallback ties
        // frame changes to imageView, setVisible(true, true) restarts from the first frame, and
        // start runs it.
        AnimationDrawable frameAnimation
                = (AnimationDrawable) imageView.getDrawable();
        frameAnimation.setCallback(imageView);
        frameAnimation.setVisible(true, true);
        frameAnimation.start();

        // This cast, like the ones below, needs the view's parent to be a LinearLayout. Sizes are
        // fixed figures, some divided by 4.32 and rounded, then scaled by an aspect and truncated.
        // For example, with an aspect of 1.0, 1202 / 4.32 is about 278.2, which gives a 278 px
        // left margin.
        LinearLayout.LayoutParams imageViewLayout = (LinearLayout.LayoutParams) imageView.getLayoutParams();

        imageViewLayout.leftMargin = (int) (Math.round(1202 / 4.32) * getWidthAspect());
        imageViewLayout.height = (int) (1115 * getHeightAspect());
        imageViewLayout.width = (int) (Math.round(2921/4.32) * getWidthAspect());
        imageViewLayout.topMargin = (int) (130 * getHeightAspect());
        imageView.setLayoutParams(imageViewLayout);

        LinearLayout.LayoutParams descriptionViewLayout = (LinearLayout.LayoutParams) descriptionView.getLayoutParams();
        // Text sizes are computed in pixels and converted to sp, because one-argument setTextSize
        // reads its value as sp.
        int dpHeight = (int) (Math.round(410/4.32) * getHeightAspect());
        descriptionViewLayout.topMargin = dpHeight;
        descriptionView.setLayoutParams(descriptionViewLayout);
        // set font size
        descriptionView.setTextSize(ResizeUtils.convertPixelsToSp(getActivity(),
                Float.valueOf(Math.round(233/4.32) * getHeightAspect())));

        descriptionView.setText(Data.getUiText(118));

        FontCache.setFont(descriptionView, Font.HN_LIGHT);

        LinearLayout.LayoutParams checkAreaLayout = (LinearLayout.LayoutParams) checkArea.getLayoutParams();
        checkAreaLayout.topMargin = (int) (Math.round(267/4.32) * getHeightAspect());
        checkArea.setLayoutParams(checkAreaLayout);

        drawDontShowCircle();

        checkView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mChecked = !mChecked;
                // The stored value is the inverse of mChecked: checking saves false and unchecking
                // saves true. Nothing is stored before the first tap.
                Memory.rememberBoolean(KEY_SHOW, !mChecked);
                drawDontShowCircle();
            }
        });

        LinearLayout.LayoutParams dontShowViewLayout = (LinearLayout.LayoutParams) checkTextView.getLayoutParams();
        dontShowViewLayout.leftMargin = (int) (Math.round(130/4.32) * getWidthAspect());
        checkTextView.setLayoutParams(dontShowViewLayout);

        // upd text size
        checkTextView.setTextSize(ResizeUtils.convertPixelsToSp(getActivity(),
                Float.valueOf(Math.round(143/4.32) * getHeightAspect())));

        checkTextView.setText(Data.getUiText(33));

        FontCache.setFont(checkTextView, Font.HN_MEDIUM);

        LinearLayout.LayoutParams okButtonlayout = (LinearLayout.LayoutParams) okButton.getLayoutParams();
        okButtonlayout.topMargin = (int) (Math.round(244/4.32) * getHeightAspect());
        okButtonlayout.height = (int) (Math.round(546/4.32) * getHeightAspect());
        okButtonlayout.leftMargin = okButtonlayout.rightMargin =  (int) (Math.round(246/4.32) * getWidthAspect());
        okButton.setLayoutParams(okButtonlayout);

        // set font size
        okButton.setTextSize(ResizeUtils.convertPixelsToSp(getActivity(),
                Float.valueOf(Math.round(164/4.32) * getHeightAspect())));
        okButton.setText(Data.getUiText(119));

        FontCache.setFont(okButton, Font.HN_BOLD);

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });



        return view;
    }

    private void drawDontShowCircle() {
        Resources resources = getResources();
        // The radius follows the height aspect, while the stroke is 0.4% of the screen width, e.g.
        // 4 px on a 1000 px wide screen. mChecked chooses the crossed circle over the plain one;
        // both use the same colors and stroke.
        int circleRadius = (int)(Math.round(150/4.32) * getHeightAspect());
        float strokeWidth = 0.004f * getScreenWidth();
        if(mChecked) {
            checkView.setImageDrawable(Util.circleWithCross(resources, circleRadius, 3, resources.getColor(R.color.white),
                    resources.getColor(android.R.color.transparent), strokeWidth, 1));
        } else {
            checkView.setImageDrawable(Util.circle(resources, circleRadius, 3, resources.getColor(R.color.white),
                    resources.getColor(android.R.color.transparent), strokeWidth, 1));
        }
    }
}
