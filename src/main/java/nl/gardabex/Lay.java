/*
 * Builds one LayerDrawable from drawables placed at pixel positions inside a fixed-size container.
 * Entries are kept in call order, which becomes the layer order, so the first added is drawn at
 * the bottom. make turns each entry's box into insets from the container's four edges.
 */
package nl.gardabex;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;

import java.util.ArrayList;

public class Lay {

    public static class Entry {
        Drawable d;
        int width;
        int height;
        int left;
        int top;


        public Entry(Drawable drawable, int _width, int _height,
                     int _left, int _top
        ) {
            d = drawable;
            width = _width;
            height = _height;
            left = _left;
            top = _top;
        }
    }

    /**
     * Insertion order is the layer index used by make.
     */
    private ArrayList<Entry> entries;

    public Lay() {
        entries = new ArrayList<Entry>();
    }

    public void addEntry(Drawable d, int width, int height, int x, int y) {
        Entry e = new Entry(d, width, height, x, y);
        entries.add(e);
    }


    public void addEntry(Drawable d, int x, int y) {
        // Uses the drawable's own size; a drawable without one reports -1, giving a box one pixel
        // smaller than it should be.
        int width  = d.getIntrinsicWidth();
        int height = d.getIntrinsicHeight();
        Entry e = new Entry(d, width, height, x, y);
        entries.add(e);
    }


    /**
     * The container size must be the size the LayerDrawable is later drawn at, or the insets no
     * longer match the intended positions.
     */
    public LayerDrawable make(int containerWidth, int containerHeight) {
        Drawable[] layers = new Drawable[entries.size()];

        for (int i = 0; i < layers.length; i++) {
            Entry e = entries.get(i);
            Drawable d = e.d;
            layers[i] = d;
        }

        LayerDrawable result = new LayerDrawable(layers);

        for (int i = 0; i < layers.length; i++) {
            Entry e = entries.get(i);
            // position each layer inside the container by insets on all four sides
            int marginLeft   = e.left;
            // Example: container 100 wide, entry at left 10 with width 30 gives right inset 100 -
            // 30 - 10 = 60; an entry running past the edge gives a negative inset.
            int marginRight  = containerWidth  - e.width  - marginLeft;
            int marginTop    = e.top;
            int marginBottom = containerHeight - e.height - marginTop;
            result.setLayerInset(i, marginLeft, marginTop, marginRight, marginBottom);
        }

        return result;
    }

}
