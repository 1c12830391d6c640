/*
 * Shows a help tutorial as a swipeable pager. onCreateView sets the static page count to 3 or 2,
 * depending on whether the selected building uses QR search. It then attaches an adapter that
 * creates one slide fragment per index and passes that index through the fragment's arguments.
 * Each slide uses its index to pick an image, a heading and a text from parallel arrays. Only the
 * last slide shows the don't-show-again toggle and the start button. The close button leaves the
 * help screen through the base class.
 */
package nl.gardabex.fragment;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.SpannableString;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import nl.gardabex.ContentFragment;
import nl.gardabex.MainActivity;
import nl.gardabex.R;
import nl.gardabex.model.Data;
import nl.gardabex.utils.Font;
import nl.gardabex.utils.FontCache;
import nl.gardabex.utils.Memory;
import nl.gardabex.utils.ResizeUtils;
import nl.gardabex.utils.Util;
import nl.gardabex.view.ViewPagerIndicator;

public class HelpFragment extends BaseFragment implements ContentFragment {
    public static final String TAG = HelpFragment.class.getSimpleName();

    @Override
    public String getName() {
        return TAG;
    }


    MainActivity main;

    @Override
    public void setMain(MainActivity _main) {
        main = _main;
    }

    @Override
    public MainActivity getMain() {
        return main;
    }


    ViewPager viewPager;
    HelpPagerAdapter helpPagerAdapter;
    /**
     * Static so the nested static slide class can read it. It is written here before the adapter
     * is set, and read by getCount and by each slide's last-page check, so the host's onCreateView
     * must run first.
     */
    public static int helpPages;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.help_viewp, container, false);

        hideActionBar();
        useBackButton();

        // Replaces any value set through setMain with the activity held by BaseFragment.
        main = mActivity;

        Data data = main.data;
        boolean isQrSearch = Data.selectedBuilding.isQrSearch();
        // QR-search buildings get a third slide. With 3 pages, indices 0 to 2 are shown; with 2
        // pages, the third entry of each slide array is never reached.
        helpPages = isQrSearch ? 3 : 2;

        viewPager = (ViewPager) v.findViewById(R.id.helpPager);
        helpPagerAdapter = new HelpPagerAdapter(getFragmentManager(), main);
        viewPager.setAdapter(helpPagerAdapter);

        ViewPagerIndicator pagerIndicator = (ViewPagerIndicator) v.findViewById(R.id.help_pager_indicator);
        // The indicator follows the pager's current page.
        pagerIndicator.setViewPager(viewPager);

        Button closeButton = (Button) v.findViewById(R.id.help_pager_close);

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popBackStackToStart();
            }
        });


        return v;
    }

    /**
     * One tutorial slide. Its page index selects from three-entry arrays, so the index must stay
     * below 3, which helpPages guarantees.
     */
    public static class HelpAdaptersFragment extends BaseFragment {
        final String TAG = HelpAdaptersFragment.class.getSimpleName();
        /**
         * Indexed by pageIdx, in the same order as headingText and text.
         */
        final int[] screenIds = new int[]{R.drawable.onboard_tut_1,
                R.drawable.onboard_tut_2,
                R.drawable.onboard_tut_3};

        /**
         * Built when the instance is created, from Data's UI text table. The second entry contains
         * " # " as a marker that setText replaces with the flag image.
         */
        final String[] text = new String[]{Data.getUiText(111),
                Data.getUiText(120) + " # " + Data.getUiText(121),
                Data.getUiText(96)};

        final String[] headingText = new String[]{Data.getUiText(110),
                Data.getUiText(94),
                Data.getUiText(95)};


        @InjectView(R.id.tutMain)
        ImageView mainIV;

        @InjectView(R.id.bigText)
        TextView bigText;

        @InjectView(R.id.smallText)
        TextView smallText;

        @InjectView(R.id.lowerPartLL)
        LinearLayout lowerPartLL;

        @InjectView(R.id.dontShowAgain_IV)
        ImageView dontShow_IV;

        @InjectView(R.id.dontShowAgain_TV)
        TextView dontShow_TV;

        @InjectView(R.id.help_start_btn)
        Button startButton;

        /**
         * Starts false and is flipped on each tap of the circle. The stored preference is always
         * its inverse.
         */
        private boolean dontShowAgain;

        /**
         * Draws the toggle circle, with a cross when withCross is true. The radius is 35 scaled by
         * the height aspect, so an aspect of 2.0 gives 70.
         */
        private void drawDontShowCircle(boolean withCross) {
            Resources res = getResources();

            int backgroundColor = res.getColor(R.color.splashBackground);

            int circleRadius = (int) (35.0f * getHeightAspect());
            int padding = 3;
            float strokeWidth = 2;
            float angle = 1;

            if (withCross) {
                dontShow_IV.setImageDrawable(Util.circleWithCross(res,
                        circleRadius,
                        padding,
                        backgroundColor,
                        strokeWidth,
                        angle));
            } else {
                dontShow_IV.setImageDrawable(Util.circle(res,
                        circleRadius,
                        padding,
                        backgroundColor,
                        strokeWidth,
                        angle));

            }
        }


        /**
         * Set by HelpPagerAdapter.getItem, and read again from the arguments when the view is made.
         * It selects the slide content.
         */
        private int pageIdx;
        static final String KEY_PAGE_IDX = "pageIdx";

        MainActivity main;

        /**
         * Fragments need a no-argument constructor so the system can recreate them.
         */
        public HelpAdaptersFragment() {
            dontShowAgain = false;
        }


        /**
         * Needs pageIdx set and the views injected, so it is called only from onViewCreated.
         */
        private void setText() {
            bigText.setText(headingText[pageIdx]);

            String txt = text[pageIdx];
            // a '#' in the text is replaced by the flag image
            int imgInd = txt.indexOf("#");
            // Only the first "#" gets the image, because the span covers the single character at
            // imgInd. For "ab # cd", imgInd is 3 and the span covers [3, 4).
            if (imgInd != -1) {
                // Height and width are scaled by separate aspects. setBounds is required because
                // ImageSpan draws the drawable at its bounds.
                int height = (int) (68.0f * getHeightAspect());
                int width = (int) (63.0f * getWidthAspect());
                Drawable drawable = ResizeUtils.resizeDrawable(getActivity(), getResources().getDrawable(R.drawable.flag), height, width);
                drawable.setBounds(0, 0, width, height);
                ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
                SpannableString text = new SpannableString(txt);
                text.setSpan(imageSpan, imgInd, imgInd + 1, 0);
                smallText.setText(text);
            } else {
                smallText.setText(txt);
            }
        }


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View v = inflater.inflate(R.layout.help, container, false);
            // Fills the @InjectView fields through the generated injector; before this call they
            // are null.
            ButterKnife.inject(this, v);

            return v;
        }

        @Override
        public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
            // Read from the arguments rather than the field, so a slide the system recreates
            // without calling getItem still gets its index.
            pageIdx = getArguments().getInt(KEY_PAGE_IDX);
            FontCache.setFont(bigText, Font.HN_LIGHT);
            FontCache.setFont(smallText, Font.HN);
            FontCache.setFont(dontShow_TV, Font.HN_MEDIUM);
            FontCache.setFont(startButton, Font.HN_BOLD);

            setText();
            dontShow_TV.setText(Data.getUiText(33));

            drawDontShowCircle(false);
            int screenId = screenIds[pageIdx];
            mainIV.setImageResource(screenId);

            // With helpPages 3 the last slide is index 2; with 2 it is index 1.
            boolean isLastSlide = pageIdx == helpPages - 1;

            lowerPartLL.setVisibility(isLastSlide ? View.VISIBLE : View.GONE);

            dontShow_IV.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The inverse is stored, so ticking "don't show again" writes false under the
                    // onboarding key.
                    dontShowAgain = !dontShowAgain;
                    Memory.rememberBoolean(MenuFragment.KEY_ONBOARD, !dontShowAgain);
                    drawDontShowCircle(dontShowAgain);
                }
            });
            startButton.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    mActivity.showPathFragment();
                }
            });

        }

    }

    /**
     * Inner class that reads the host's static helpPages. FragmentStatePagerAdapter may destroy
     * pages and restore them from saved state, which is why slides rely on their arguments.
     */
    public class HelpPagerAdapter extends FragmentStatePagerAdapter

    {
        MainActivity main;

        public HelpPagerAdapter(FragmentManager fm, MainActivity _main) {
            super(fm);
            this.main = _main;
        }


        @Override
        public Fragment getItem(int pageIdx) {
            HelpFragment.HelpAdaptersFragment frag = new HelpFragment.HelpAdaptersFragment();
            // These direct assignments serve only this fresh instance. main is not put in the
            // arguments, so a restored slide has main null.
            frag.pageIdx = pageIdx;
            frag.main = main;
            // Arguments come back with a page that the system restores.
            Bundle args = new Bundle();
            args.putInt(HelpAdaptersFragment.KEY_PAGE_IDX, pageIdx);
            frag.setArguments(args);

            return frag;
        }

        @Override
        public int getCount() {
            return helpPages;
        }
    }
}
