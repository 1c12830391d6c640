/*
 * Draws dots for the attached pager's pages and repaints when the page changes. Nothing is drawn
 * until setViewPager is called and the pager has an adapter.
 */
package nl.gardabex.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

import nl.gardabex.R;

/**
 * A row of dots under a ViewPager, one per page; the current page's dot is filled in the
 * accent colour and the others in grey.
 */
public class ViewPagerIndicator extends View {
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ViewPager mViewPager;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewPager(ViewPager viewPager) {
        mViewPager = viewPager;
        // The listener repaints on every selection, so the filled dot follows swipes.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                invalidate();
            }
        });
        invalidate();
    }

    public int getCurrentPage() {
        // Returns -1 before a pager is set, which matches no dot.
        return mViewPager == null ? -1 : mViewPager.getCurrentItem();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mViewPager == null || mViewPager.getAdapter() == null) return;
        int count = mViewPager.getAdapter().getCount();
        // The radius is a third of the height and the spacing four radii, which leaves two radii
        // between dots. A height of 30 gives a radius of 10 and a spacing of 40. With three dots
        // the row spans 80, so the first centre is at (width - 80) / 2.
        float radius = getHeight() / 3f;
        float step = radius * 4;
        float x = (getWidth() - step * (count - 1)) / 2f;
        for (int i = 0; i < count; i++) {
            mPaint.setColor(getResources().getColor(i == getCurrentPage() ? R.color.destinationB : R.color.semiLightGray));
            canvas.drawCircle(x + i * step, getHeight() / 2f, radius, mPaint);
        }
    }
}
