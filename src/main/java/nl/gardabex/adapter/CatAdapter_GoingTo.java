/*
 * Shows a flat list of categories, each as a name next to a right-pointing chevron drawn in code.
 * Categories are appended through addItems. The constructor turns the public static chooser-icon
 * fractions into pixels of the main activity's screen width and resolves the stroke color once.
 * getView inflates the catitem layout only for new rows and draws the chevron there, then on every
 * call sets only the category name. drawChooserIcon is static, so CatAdapter_ComingFrom can draw
 * the same icon with its own pixel sizes.
 */
package nl.gardabex.adapter;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import nl.gardabex.MainActivity;
import nl.gardabex.R;
import nl.gardabex.fragment.CategoryPickerFragment;
import nl.gardabex.model.Data;

//===============================================================================
//       Adapter that shows category names (destinations) with chooser icon
//===============================================================================
public class CatAdapter_GoingTo extends CatAdapter
{
    // constructor----------------------------------------
        public CatAdapter_GoingTo(CategoryPickerFragment _catPick)
        {
            MainActivity main = _catPick.main;
            if(main == null)
                Log.wtf(TAG,"main is null.");
            catPick = _catPick;
            inflater = main.getLayoutInflater();
            cats = new ArrayList<>();
            // All icon sizes scale with screen width. With 1080 px, padding is 43, size is 15 and
            // stroke is 4, the same values CatAdapter_ComingFrom computes from these fractions.
            chooserIcon_padding = width(chooserIcon_padding_RSW);
            chooserIcon_size = width(chooserIcon_size_RSW);
            chooserIcon_strokeWidth = width(chooserIcon_strokeWidth_RSW);
            chooserIcon_strokeColor = main.getResources().getColor(chooserIcon_resourceColorId);
            Log.i(TAG,"icon padding "+chooserIcon_padding+" stroke width "+chooserIcon_strokeWidth+" size "+chooserIcon_size);
		}

    // string constants -------------------------------------------
        private static final String TAG = "CatAdapter_GoingTo";
	
    // ViewHolder------------------------------------------------
        public static class ViewHolder
        {
            public TextView tv;
            public ImageView iv;
        }

    // getMode---------------------------------------------
        public int getMode(){return CategoryPickerFragment.Mode.GOING_TO;}

    // width------------------------------------------------
        private int width(double portion){return (int)Math.round(catPick.main.screenWidthPixels*portion);}

    // drawChooserIcon---------------------------------------
        public static void drawChooserIcon(MainActivity main, ImageView iv, int padding, int size, int strokeColor, int strokeWidth)
        {
            Paint paint = new Paint();
            // Stroke style draws only the line, spreading half the stroke width to each side of
            // the path. The padding around the path leaves room for that spread inside the bitmap.
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(strokeWidth);
            // The bitmap is padding+size+padding wide and 2*(padding+size) tall. The path runs
            // down-right from (p,p) to (ps,ps), then down-left to (p,p2s), forming a '>' whose tip
            // sits at the vertical centre. With p=43 and size 15, the bitmap is 101x116 and the
            // points are (43,43), (58,58) and (43,73).
            int p = padding;
            int ps = p+size;
            int p2s = ps+size;
            int width = ps+p;
            int height = ps*2;
            // A new ARGB bitmap is allocated on every call. Both adapters call this only when a
            // row is inflated, so recycled rows keep the icon they already have.
            final Bitmap bm = Bitmap.createBitmap(width,height,Bitmap.Config.ARGB_8888);
            final Canvas canvas = new Canvas(bm);
            paint.setColor(strokeColor);
            Path path = new Path();
            path.moveTo(p, p);
            path.lineTo(ps, ps);
            path.lineTo(p, p2s);
            canvas.drawPath(path,paint);
            // Wrapping the bitmap with the activity's resources lets the drawable carry the
            // display density rather than a default.
            iv.setImageDrawable(new BitmapDrawable(main.getResources(), bm));
        }

    // Chooser icon data----------------------------------
        public static double chooserIcon_padding_RSW = 0.04;
        /**
         * Sizes are fractions of screen width. These statics are public and non-final, and both
         * adapters read them only in their constructors, so a change affects only adapters created
         * afterwards.
         */
        public static double chooserIcon_size_RSW = 0.014;
        public static double chooserIcon_strokeWidth_RSW = 0.004;
        /**
         * A color resource id, not a color. Each constructor resolves it to an actual color
         * through getResources().getColor.
         */
        public static int chooserIcon_resourceColorId = R.color.lightgray;

    // setFilterText----------------------------------------
        @Override
        public void setFilterText(String search)
        {
        }

    // setUnFiltered----------------------------------------
        @Override
        public void setUnFiltered()
        {
        }

    // private variables-------------------------------------
        private CategoryPickerFragment catPick;
        /**
         * Categories in display order. The adapter position indexes straight into this list, and
         * getItemId returns that same position.
         */
        private ArrayList<Data.Category> cats;
        private LayoutInflater inflater;
        private int chooserIcon_padding;
        private int chooserIcon_size;
        private int chooserIcon_strokeWidth;
        private int chooserIcon_strokeColor;

    // addItems----------------------------------------------
        public void addItems(List<Data.Category> items)
        {
            // Appends the whole list without removing duplicates. An empty argument still triggers
            // a refresh.
            cats.addAll(items);
            notifyDataSetChanged();
        }


    // getCount---------------------------------------------
        public int getCount(){return cats.size();}

    // getItem----------------------------------------------
        public Data.Category getItem(int position){return cats.get(position);}

    // getItemId---------------------------------------------
        public long getItemId(int position){return position;}

    // getViewTypeCount--------------------------------------
        public int getViewTypeCount(){return 1;}

    // getItemViewType---------------------------------------
        public int getItemViewType(int position){return 0;}

    // getView--------------------------------------------------------------
        public View getView(int position, View convertView, ViewGroup parent)
        {
            MainActivity main = catPick.main;
            if(main == null){
                Log.wtf(TAG,"main is null");
                return null;
            }
            ViewHolder holder;
            // Sizing, padding and the icon are identical for every row, so they are applied only
            // on inflation. The holder in the tag lets a recycled row skip findViewById.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.catitem, parent, false);
                holder.tv = (TextView)convertView.findViewById(R.id.catText);
                holder.tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,width(0.046));
                holder.tv.setPadding(width(0.0814),0,0,0);
                holder.tv.setPadding(width(0.05),0,0,0);
                holder.iv = (ImageView)convertView.findViewById(R.id.chooserIcon);
                drawChooserIcon(main, holder.iv, chooserIcon_padding, chooserIcon_size, chooserIcon_strokeColor, chooserIcon_strokeWidth);
                convertView.setTag(holder);
            }
            else
                holder = (ViewHolder) convertView.getTag();
            // The name is the only per-position value, so it is set on every call, whether the
            // view is new or recycled.
            holder.tv.setText(cats.get(position).getName());
            return convertView;
        }

 }
