/*
 * Fills a list with section-header rows, each followed by either popular-item rows or category
 * rows, and builds the matching row views for a ListView. Callers add sections through addPopular
 * and addCats. Each call appends one header item and its entries to the shared items list in
 * order, then refreshes the list. The constructor computes pixel sizes once as fractions of the
 * main activity's screen width. The chooser-icon fractions and color come from
 * CatAdapter_GoingTo's static fields, and CatAdapter_GoingTo.drawChooserIcon draws the arrow, so
 * category rows here look like the going-to list.
 */
package nl.gardabex.adapter;

import android.content.res.Resources;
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
import nl.gardabex.fragment.CategoriesFragment;
import nl.gardabex.fragment.CategoryPickerFragment;
import nl.gardabex.model.Data;
import nl.gardabex.utils.Font;
import nl.gardabex.utils.FontCache;
import nl.gardabex.utils.Util;

//===============================================================================
//       Combined adapter for popular items and categories (with headers)
//===============================================================================
public class CatAdapter_ComingFrom extends CatAdapter
{
    // constructor----------------------------------------
        public CatAdapter_ComingFrom(CategoryPickerFragment _catPick)
        {
            MainActivity main = _catPick.main;
            catPick = _catPick;
            inflater = main.getLayoutInflater();
            items = new ArrayList<>();
            // Icon sizes come from CatAdapter_GoingTo's public static fractions and are turned
            // into pixels only here. Changing those statics later has no effect on an adapter that
            // already exists. On a 1080-pixel-wide screen, padding is round(43.2)=43, size is
            // round(15.12)=15 and stroke is round(4.32)=4.
            chooserIcon_padding = width(CatAdapter_GoingTo.chooserIcon_padding_RSW);
            chooserIcon_size = width(CatAdapter_GoingTo.chooserIcon_size_RSW);
            chooserIcon_strokeWidth = width(CatAdapter_GoingTo.chooserIcon_strokeWidth_RSW);
            chooserIcon_strokeColor = main.getResources().getColor(CatAdapter_GoingTo.chooserIcon_resourceColorId);
            // The star row height uses the same fraction, 2*(padding+size), that sets the
            // chooser-icon bitmap height. For 1080 px that is round(116.64)=117, against
            // 2*(43+15)=116 for the bitmap. starWidth becomes round(87.912)=88 and is also the
            // left text padding for every row type.
            starHeight = width(2*(CatAdapter_GoingTo.chooserIcon_padding_RSW + CatAdapter_GoingTo.chooserIcon_size_RSW));
            starWidth = width(0.0814);
		}

    // width-----------------------------------------------
        private int width(double portion)
        {
            // Rounds to whole pixels for layout sizes and paddings. For example, 0.046 of 1080 px
            // is 49.68, which gives a 50 px text size.
            return (int)Math.round(catPick.main.screenWidthPixels*portion);
        }

    // _width-----------------------------------------------
        private float _width(double portion)
        {
            // Unrounded variant used for the float values passed to Util.drawStar.
            return (float)(catPick.main.screenWidthPixels*portion);
        }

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

    // constants-------------------------------------------
        private static final String TAG = "CatAdapter_ComingFrom";
        static final double starInnerRadius_RSW = 0.011;
        static final double starOuterRadius_RSW = 0.022;
        static final double sectionHeaderTextHeight_RSW = 0.030;
        static final double sectionHeaderTopPadding_RSW = 0.005;
        static final double sectionHeaderBottomPadding_RSW = 0.00667;
        static final double starPaddingFactor = 3.7;

    // getMode---------------------------------------------
        public int getMode(){return CategoryPickerFragment.Mode.COMING_FROM;}

    // private variables-------------------------------------
        private CategoryPickerFragment catPick;
        private LayoutInflater inflater;
        private int starWidth;
        private int starHeight;
        /**
         * Flat list of headers and entries in display order. An index into it is exactly the
         * adapter position.
         */
        private ArrayList<CategoriesFragment.Item> items;
        private int chooserIcon_padding;
        private int chooserIcon_size;
        private int chooserIcon_strokeWidth;
        private int chooserIcon_strokeColor;

    // addPopular----------------------------------------------
        public void addPopular(String sectionHeader, List<Data.NodeListItem> pops)
        {
            // The header is added even when pops is empty, so a section can show its title with no
            // rows beneath it.
            CategoriesFragment.Item header = CategoriesFragment.Item.makeHeader(sectionHeader);
            items.add(header);
            for(int i=0; i<pops.size(); i++) {
                Data.NodeListItem pop = pops.get(i);
                CategoriesFragment.Item iPop = CategoriesFragment.Item.makePopular(pop);
                items.add(iPop);
            }
            // The attached list re-queries getCount and rebuilds visible rows. Items are only
            // appended, so existing positions and their position-based ids stay the same.
            notifyDataSetChanged();
        }

    // addCats----------------------------------------------
        public void addCats(String sectionHeader, List<Data.Category> cats)
        {
            // Works the same way as addPopular, but wraps each category as a CAT item, which
            // getView renders with the chooser arrow.
            CategoriesFragment.Item header = CategoriesFragment.Item.makeHeader(sectionHeader);
            items.add(header);
            for(int i=0; i<cats.size(); i++) {
                Data.Category cat = cats.get(i);
                CategoriesFragment.Item iCat = CategoriesFragment.Item.makeCat(cat);
                items.add(iCat);
            }
            notifyDataSetChanged();
        }

    // drawChooserIcon---------------------------------------
        private void drawChooserIcon(ImageView iv, int padding, int size, int strokeColor, int strokeWidth)
        {

            MainActivity main = catPick.main;
            CatAdapter_GoingTo.drawChooserIcon(main, iv, padding, size, strokeColor, strokeWidth);
        }

    // getCount---------------------------------------------
        public int getCount(){return items.size();}

    // getItem----------------------------------------------
        public CategoriesFragment.Item getItem(int position){return items.get(position);}

    // getItemId---------------------------------------------
        public long getItemId(int position){return position;}

    // getItemViewType---------------------------------------
        public int getItemViewType(int position){return items.get(position).getItemType();}

    // getViewTypeCount--------------------------------------
        public int getViewTypeCount(){return 3;}

    // getView---------------------------------------------
        public View getView(int position, View convertView, ViewGroup parent)
        {
            MainActivity main = catPick.main;
            View view;
            // The row type selects both the layout and the holder class. ListView only passes back
            // a recycled view of the same type, so the tag cast below matches the row.
            int rowType = getItemViewType(position);
            if(rowType == CategoriesFragment.Item.HEADER){
                HeaderViewHolder holder;
                // Text size, padding and icons are the same for every header, so they are set only
                // when a row is inflated. A recycled view keeps them, and only the title is set on
                // each call.
                if (convertView == null) {
                    holder = new HeaderViewHolder();
                    convertView = inflater.inflate(R.layout.section_header, parent, false);
                    holder.tv = (TextView) convertView.findViewById(R.id.sectionHeader);
                    holder.tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, width(0.046));
                    holder.tv.setPadding(starWidth, 0, 0, 0);
                    // The holder stored in the tag is read back on recycle, so findViewById runs
                    // only once per inflated row.
                    convertView.setTag(holder);
                } else
                    holder = (HeaderViewHolder) convertView.getTag();
                FontCache.setFont(holder.tv, Font.ROBOTO_BOLD);
                holder.tv.setText(items.get(position).getHeaderTitle());
                view = convertView;
            }
            else if(rowType == CategoriesFragment.Item.POPULAR){
                PopularViewHolder holder;
                if (convertView == null) {
                    holder = new PopularViewHolder();
                    convertView = inflater.inflate(R.layout.popularitem, parent, false);
                    holder.tv = (TextView) convertView.findViewById(R.id.popularText);
                    holder.tv.setPadding(starWidth, 0, 0, 0);
                    holder.symbol = (ImageView) convertView.findViewById(R.id.popularIcon);
                    holder.tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, width(0.046));
                    Resources Res = main.getResources();
                    // The star bitmap is drawn once per inflated row, not per bind, because every
                    // popular row shows the same star in the destinationA color.
                    Util.drawStar(Res,holder.symbol,_width(0.011),_width(0.022),starWidth, starHeight, Res.getColor(R.color.destinationA));
                    convertView.setTag(holder);
                } else
                    holder = (PopularViewHolder) convertView.getTag();
                // Shows the popular item's text without its last space-separated word. For
                // example, "Central Station 12" becomes "Central Station".
                String text = items.get(position).getPopular().toString();
                holder.tv.setText(text.substring(0, text.lastIndexOf(" ")));
                FontCache.setFont(holder.tv, Font.HN);
                view = convertView;
            }
            else if(rowType == CategoriesFragment.Item.CAT){
                CatViewHolder holder;
                if (convertView == null) {
                    holder = new CatViewHolder();
                    convertView = inflater.inflate(R.layout.catitem, parent, false);
                    holder.tv = (TextView) convertView.findViewById(R.id.catText);
                    holder.tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, width(0.046));
                    holder.tv.setPadding(starWidth, 0, 0, 0);
                    holder.arrow = (ImageView) convertView.findViewById(R.id.chooserIcon);
                    // Draws the same arrow as the going-to list, once per inflated category row,
                    // using the pixel sizes fixed in the constructor.
                    drawChooserIcon(holder.arrow, chooserIcon_padding, chooserIcon_size, chooserIcon_strokeColor, chooserIcon_strokeWidth);
                    convertView.setTag(holder);
                }
                else
                    holder = (CatViewHolder) convertView.getTag();
                // Only the category name changes per position, so it is the one value set on every
                // bind.
                holder.tv.setText(items.get(position).getCat().getName());
                FontCache.setFont(holder.tv, Font.HN);
                view = convertView;
            }
            else{
                int X=42/0;
                view = null;
            }
            return view;
        }

    // holders-----------------------------------------------
        public static class PopularViewHolder {
            public TextView tv;
            public ImageView symbol;
        }
        public static class HeaderViewHolder {
            public TextView tv;
        }
        public static class CatViewHolder {
            public TextView tv;
            public ImageView arrow;
        }
 }
