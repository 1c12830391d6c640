/*
 * Builds a top navigation bar whose sizes are fractions of screen dimensions kept in static
 * fields. It has a chevron image, a back label and a centre title. Bar height is a share of screen
 * height, while text sizes and paddings are shares of screen width. A tap on the back row casts
 * parent to BackButtonListener and calls it. parent, color, centerText and the static screen sizes
 * must be set before the view is made, and a null parent yields no view.
 */
package nl.gardabex.fragment;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import nl.gardabex.ContentFragment;
import nl.gardabex.R;
import nl.gardabex.utils.UiText;
import nl.gardabex.utils.Util;

public class ListTopFragment extends BaseFragment {
    /**
     * Must also implement BackButtonListener, or the cast in backButtonClick throws
     * ClassCastException.
     */
    ContentFragment parent;
    /**
     * Background colour applied to the bar when the view is created.
     */
    int color;

    public interface BackButtonListener {
        public void listTopBackButtonClick();
    }

    public ListTopFragment() {
        Log.i(TAG, "constructor");
    }

    public void backButtonClick() {
        BackButtonListener _parent = (BackButtonListener) parent;
        _parent.listTopBackButtonClick();
    }


    RelativeLayout chooseDestTopRL;
    ImageView backButtonIV;
    LinearLayout backLL;
    TextView backTV;
    TextView centerTV;

    /**
     * Static and 0 until assigned, in which case every W and H result is 0.
     */
    static int screenWidthPixels;
    static int screenHeightPixels;



    /**
     * Rounds a share of screen width to whole pixels. For example, 0.04 of 1080 is 43.2, which
     * gives 43.
     */
    private static int W(double portion) {
        return (int) Math.round(screenWidthPixels * portion);
    }

    /**
     * Same as W, using screen height.
     */
    private static int H(double portion) {
        return (int) Math.round(screenHeightPixels * portion);
    }

    private static final String TAG = "List Top";

    public static final double navBarHeight_RSH = 0.058; // "Nav bar height, Relative Screen Height"
    public static final double backTextHeight_RSW = 0.04;
    public static final double centerTextHeight_RSW = 0.04;
    public static final double backLL_leftPadding_RSW = 0.018; // "back LinearLayout left padding"
    public static final double backText_leftPadding_RSW = 0.012;

    /**
     * Chevron dimensions in pixels, derived from screen-width fractions.
     */
    static class BackButton {

        static final double size_RSW = 0.024;
        static final double strokeWidth_RSW = 0.007;

        static int size() {
            return W(size_RSW);
        }

        static int strokeWidth() {
            return W(strokeWidth_RSW);
        }

        /**
         * Two pixels plus half the stroke, truncated, keeps the stroke inside the bitmap. At width
         * 1080 the stroke is 8 (7.56 rounded), so the padding is 6.
         */
        static int padding() {
            return (int) (2 + (double) strokeWidth() / 2);
        }

    }

    private void drawBackButton(ImageView iv, int padding, int size, int strokeColor, int strokeWidth) {
        Paint p = new Paint();
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(strokeWidth);
        int width = 2 * padding + size;
        int height = 2 * padding + 2 * size;
        Bitmap bm = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(bm);

        p.setColor(strokeColor);

        Path path = new Path();
        path.moveTo(padding + size, padding);
        path.lineTo(padding, padding + size);
        path.lineTo(padding + size, padding + 2 * size);

        c.drawPath(path, p);
        iv.setImageDrawable(new BitmapDrawable(getResources(), bm));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A null parent is logged as a severe error, and returning null leaves the container with
        // no view.
        if (parent == null) {
            Log.wtf(TAG, "parent is null.");
            return null;
        }

        Log.i(TAG, "onCreateView");
        View v = inflater.inflate(R.layout.list_top, container, false);


        chooseDestTopRL = (RelativeLayout) v.findViewById(R.id.chooseDestTop);
        // Overwrites the layout height. On a 1920-pixel-high screen, 0.058 gives 111.36, which
        // rounds to 111 pixels.
        chooseDestTopRL.getLayoutParams().height = (int) Math.round(navBarHeight_RSH * screenHeightPixels);
        chooseDestTopRL.setBackgroundColor(color);

        backButtonIV = (ImageView) v.findViewById(R.id.backButtonIV);

        // White chevron sized by the BackButton helpers.
        Util.drawBackButton(getResources(), backButtonIV, BackButton.padding(), BackButton.size(), Color.WHITE, BackButton.strokeWidth());


        backTV = (TextView) v.findViewById(R.id.backText);
        // Size is set in raw pixels, not sp, so it follows screen width: 43 px at width 1080.
        backTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, W(backTextHeight_RSW));
        backLL = (LinearLayout) v.findViewById(R.id.backLL);
        // At width 1080 these paddings are 19 px (19.44 rounded) and 13 px (12.96 rounded).
        backLL.setPadding(W(backLL_leftPadding_RSW), 0, 0, 0);
        backTV.setPadding(W(backText_leftPadding_RSW), 0, 0, 0);


        backTV.setText(UiText.back());


        centerTV = (TextView) v.findViewById(R.id.listTopCenterText);
        centerTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, W(centerTextHeight_RSW));
        // centerText must be assigned before the view is created; a null value shows empty text.
        centerTV.setText(centerText);


        View.OnClickListener backBtnListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                backButtonClick();
            }
        };

        // The listener is on the back row, not on the chevron image view itself.
        backLL.setOnClickListener(backBtnListener);

        return v;
    }

    /**
     * Title shown in the centre; read only when the view is created.
     */
    String centerText;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The lifecycle overrides from here on call super and log at verbose level.
        Log.v(TAG, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate");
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
