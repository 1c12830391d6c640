/*
 * Shows a searchable list of destinations in one of two orders and turns a tap into a start or
 * destination choice. In alphabetical mode AlphaAdapter groups items under first-letter headers;
 * otherwise DestListAdapter sorts them with a distance comparator. Both adapters keep every item
 * they were given and rebuild a flat list of typed rows on each update, with paid matches placed
 * first. Filter text travels from setFilterText through main.data into the adapter, which splits
 * its items with paidTagMatch and searchMatch. setMain must run before any filtering or click,
 * because both paths read main and the click path also reads parent.
 */
package nl.gardabex.fragment;

import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map.Entry;
import java.util.TreeMap;

import nl.gardabex.MainActivity;
import nl.gardabex.R;
import nl.gardabex.model.Data.NodeListItem;
import nl.gardabex.model.Data.NodeListItemAlphabeticalComparator;
import nl.gardabex.model.Data.NodeListItemDistanceComparator;
import nl.gardabex.utils.Font;
import nl.gardabex.utils.FontCache;
import nl.gardabex.utils.UiText;
import nl.gardabex.utils.Util;

/**
 * The list adapter is created elsewhere and must be an AlphaAdapter when alphabeticalMode is true
 * and a DestListAdapter otherwise, because the click handler casts to the type that matches the
 * flag.
 */
public class DestinationListFragment extends BaseListFragment {
	private static final String TAG = "DestinationListFragment";
	private MainActivity main;
	private DestinationSearchFragment parent;
	
	/**
	 * Both are fractions of the screen: paidSymbolHeight_RWH is passed to H and scaled by screen
	 * height, and textHeight_RSW is passed to W and scaled by screen width.
	 */
	public static final double paidSymbolHeight_RWH = 0.0375;
	public static final double textHeight_RSW = 0.046;

    public boolean alphabeticalMode;
    /**
     * Holds the current filter text, or null while the list is unfiltered.
     */
    public String search = null;

    public DestinationListFragment(){
        Log.i(TAG, "constructor call");
    }
    
    /**
     * A null argument returns the adapter to its full, unfiltered list, which has no paid section.
     */
    public void setFilterText(String filterText){
    	AdapterWithFilter adap = (AdapterWithFilter)getListAdapter();
		if (filterText==null){
			search = null;
			adap.setUnFiltered();
		} else {
			search = filterText; 
			// The adapters' filter methods never pass their text argument to paidTagMatch or
			// searchMatch, so the string is stored on main.data before the adapter is asked to
			// filter.
			main.data.setSearchString(filterText); 
			adap.setFilterText(filterText);
		}
    }

    //fragments keep the default constructor, so dependencies are set explicitly
    public void setMain(MainActivity _main, DestinationSearchFragment _parent){
    	Log.i(TAG, "setMain");
    	main = _main;
        parent = _parent;
    }
    
    private DestinationSearchFragment getParent(){
    	return parent;
    }
    
    @Override
    public void onListItemClick(ListView l, View v, int position, long id){
    	NodeListItem clickedItem = null; //stays null if the list item is not relevant (header or divider)
    	// Header and divider rows leave clickedItem null, so tapping them does nothing.
    	if (alphabeticalMode){
        	AlphaAdapter adap = (AlphaAdapter)getListAdapter();
        	AlphaItem clicked = adap.getItem(position);
        	if (clicked.itemType == AlphaItem.ITEM || clicked.itemType == AlphaItem.PAIDITEM)
        		clickedItem = clicked.item;
    	} else {
    		DestListAdapter adap = (DestListAdapter)getListAdapter();
        	DistItem clicked = adap.getItem(position);
        	if (clicked.itemType == DistItem.ITEM || clicked.itemType == DistItem.PAIDITEM)
        		clickedItem = clicked.item;
    	}
    	if (clickedItem != null){
			Log.i(TAG, "you clicked "+clickedItem.toString(true, true));
			// The mode comes from the parent's parent and decides whether the tapped item becomes
			// the start or the destination.
			int mode = parent.parent.mode;
	    	// Focus leaves the search field before the choice is applied and the back stack is
	    	// popped.
	    	parent.searchView.clearFocus();
			performClick(clickedItem, mode);
    	} 
    }
    
    //COMING_FROM chooses the start node, GOING_TO the destination
    private void performClick(NodeListItem item, int mode){
		// A start is refused only when its node is the same object as the chosen destination's
		// node (reference comparison); a null chosenDestination never blocks it.
		if (mode == CategoryPickerFragment.Mode.COMING_FROM){
			if (main.data.chosenDestination!=null && item.node == main.data.chosenDestination.node)
				showToast(UiText.chooseOtherStartWithDest());
			else {
				main.data.setStartNode(item);
				popBackStackToStart();
			}
		} else if (mode == CategoryPickerFragment.Mode.GOING_TO){
			// No matching check against the current start node is made when choosing a
			// destination.
			main.data.chosenDestination = item;
			popBackStackToStart();
		} else if (1 / 0 == 42) {} //any other mode deliberately throws an ArithmeticException
    }
    
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState){
    	super.onViewCreated(view, savedInstanceState);
    	// The ListView's own divider is removed because dividers are explicit rows built by the
    	// adapters.
    	getListView().setDivider(null);
   	}
      	
    /**
     * One row of the alphabetical list. Its itemType values double as ListView view types, so they
     * must stay in 0..3 to fit getViewTypeCount.
     */
    public static class AlphaItem {
    	public static int HEADER = 0;
    	public static int ITEM = 1;
    	public static int PAIDITEM = 2;
    	public static int DIVIDER = 3;
    	public int itemType; //HEADER, ITEM, PAIDITEM or DIVIDER
    	String letter; //only in header
    	public NodeListItem item; //only in item
    	
    	private AlphaItem(int _itemType, String _letter, NodeListItem _item){
    		itemType = _itemType;
    		letter = _letter;
    		item = _item;
    	}
    	
    	public static AlphaItem makeHeader(String letter){
    		return new AlphaItem(HEADER, letter, null);
    	}
    	public static AlphaItem makeItem(NodeListItem item){
    		return new AlphaItem(ITEM, null, item);
    	}
    	public static AlphaItem makePaidItem(NodeListItem item){
    		return new AlphaItem(PAIDITEM, null, item);
    	}
    	public static AlphaItem makeDivider(){
    		return new AlphaItem(DIVIDER, null, null);
    	}
    }
    
    /**
     * Lets the fragment filter or clear either adapter without knowing which one is installed.
     */
    public static abstract class AdapterWithFilter extends BaseAdapter{
    	public abstract void setUnFiltered();
    	public abstract void setFilterText(String text);
    }
    
    
	/**
	 * Builds the alphabetical rows: an optional paid section, then one header per first character,
	 * each followed by its items separated by dividers.
	 */
	public static class AlphaAdapter extends DestinationListFragment.AdapterWithFilter {
		private MainActivity main;
		private LayoutInflater inflater;
		/**
		 * A TreeMap keeps the groups in Character order, so a space group comes before letters and
		 * uppercase letters come before lowercase ones.
		 */
		private TreeMap<Character, ArrayList<NodeListItem>> letterGroups;
		private ArrayList<AlphaItem> items; 
        /**
         * Maps each group character to the row index of its header, and is rebuilt on every
         * update.
         */
        private TreeMap<Character, Integer> letterStartPosition;
        static final double sectionHeaderTextHeight_RSW = 0.03;

        /**
         * The full list given through addEntries; filtering picks from it and never removes
         * anything.
         */
        private ArrayList<NodeListItem> contentItems;
        /**
         * Rounds a fraction of the screen width to pixels, for example 1080 * 0.046 = 49.68, which
         * becomes 50.
         */
        int W(double portion){
        	return (int) Math.round(main.screenWidthPixels*portion);
        }
        int H(double portion){
        	return (int) Math.round(main.screenHeightPixels*portion);
        }
        public static class ItemViewHolder { 
        	public TextView destNameTV;
        	public TextView destDistTV;
    		public ImageView paidSym;
        }
        public static class HeaderViewHolder { 
        	public TextView letterTV;
        	public View divider;
        }
        
        /**
         * Chooses between the two header colours; the one-argument constructor leaves it false.
         */
        private boolean mode;
		    
        public AlphaAdapter(MainActivity _main){
            main = _main;
            inflater = main.getLayoutInflater();
            letterGroups = new TreeMap<Character, ArrayList<NodeListItem>>();
            letterStartPosition = new TreeMap<Character, Integer>();
            items = new ArrayList<AlphaItem>();
            contentItems = new ArrayList<NodeListItem>();
        }
        
        public AlphaAdapter(MainActivity _main, boolean mode){
            main = _main;
            this.mode = mode;
            inflater = main.getLayoutInflater();
            letterGroups = new TreeMap<Character, ArrayList<NodeListItem>>();
            letterStartPosition = new TreeMap<Character, Integer>();
            items = new ArrayList<AlphaItem>();
            contentItems = new ArrayList<NodeListItem>();
        }
        
        /**
         * Appends rather than replaces, so adding the same list twice shows every entry twice; any
         * active filter is dropped.
         */
        public void addEntries(ArrayList<NodeListItem> entries){
            contentItems.addAll(entries);
        	this.setUnFiltered();
        }
        
    	/**
    	 * Shared empty list passed as the paid section when unfiltered; sorting an empty list
    	 * leaves it unchanged.
    	 */
    	private static ArrayList<NodeListItem> emptyList = new ArrayList<NodeListItem>();
   		@Override
    	public void setUnFiltered(){
            update(contentItems, emptyList);
    	}
        
        /**
         * Example: one paid item plus entries A1, A2 and B1 give rows 0 paid, 1 header A, 2 A1, 3
         * divider, 4 A2, 5 header B, 6 B1. No divider is placed between a paid item and a header,
         * or before a header.
         */
        public void update(ArrayList<NodeListItem> entries, ArrayList<NodeListItem> paidItemsToShow) {
            letterGroups.clear();
            letterStartPosition.clear();
            items.clear();
            int i;
            
            /*FOR ALPHABETICAL ORDER*/
            for (i = 0; i < entries.size(); i++) {
                NodeListItem entry = entries.get(i);
                String entryString = entry.toString();
                Character firstLetter = ' '; //entries with an empty name are grouped under a space
                // Grouping uses the raw first character, so 'a' and 'A' form separate groups.
                if (entryString.length()>=1)
                	firstLetter = entryString.charAt(0);
                if (!letterGroups.containsKey(firstLetter))
                	letterGroups.put(firstLetter, new ArrayList<NodeListItem>());
                letterGroups.get(firstLetter).add(entry);
            }
            
            boolean showDivider = false;
            // Consecutive paid items are separated by dividers, but none follows the last one.
            Collections.sort(paidItemsToShow, new NodeListItemAlphabeticalComparator());
            for (i=0; i<paidItemsToShow.size(); i++){
            	if (showDivider)
            		items.add(AlphaItem.makeDivider());
            	items.add(AlphaItem.makePaidItem(paidItemsToShow.get(i)));
            	showDivider = true;
            }

            for (Entry<Character,ArrayList<NodeListItem>> group : letterGroups.entrySet()){
            	Character groupLetter = group.getKey();
            	ArrayList<NodeListItem> value = group.getValue();
            	Collections.sort(value, new NodeListItemAlphabeticalComparator());
            	int headerPosition = items.size(); //the position index should be marked before we add the header
            	AlphaItem headerItem = AlphaItem.makeHeader(String.valueOf(groupLetter));
            	items.add(headerItem); 
            	// letterStartPos depends on this index being recorded for every group.
            	letterStartPosition.put(groupLetter, headerPosition);
            	for (i=0; i<value.size(); i++){
                    // Dividers go only between items of the same group, never before the first
                    // item.
                    if (i > 0) items.add(AlphaItem.makeDivider());
            		NodeListItem item = value.get(i);
            		items.add(AlphaItem.makeItem(item));
            	}
            }
            this.notifyDataSetChanged();
        }
        
        /**
         * Returns null for any character that has no group in the current rows.
         */
        public Integer letterStartPos(Character letter) {
        	return letterStartPosition.get(letter);
        }
        
        @Override
        public void setFilterText(String search){
        	// Each item lands in at most one list: a paid-tag match goes to the paid section even
        	// if it also matches the search.
        	ArrayList<NodeListItem> itemsToShow = new ArrayList<NodeListItem>();
        	ArrayList<NodeListItem> paidItemsToShow = new ArrayList<NodeListItem>();
        	for (NodeListItem contentItem : contentItems){
        		if (contentItem.paidTagMatch())
        			paidItemsToShow.add(contentItem);
        		else if (contentItem.searchMatch())
        			itemsToShow.add(contentItem);
        	}
        	update(itemsToShow, paidItemsToShow);
        }
        
		@Override
		public int getCount() {
			return items.size();
		}
		@Override
		public AlphaItem getItem(int position) {
			return items.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public int getItemViewType(int position){
			// ListView hands getView only recycled views of the same type, so each branch can cast
			// the tag to its own holder type.
			return items.get(position).itemType;
		}
		@Override
		public int getViewTypeCount(){
			// Must cover the four itemType values HEADER, ITEM, PAIDITEM and DIVIDER.
			return 4;
		}
		@Override
		@SuppressWarnings("deprecation") //Resources.getColor(int) is deprecated
		public View getView(int position, View convertView, ViewGroup parent){
			View resultView = null;
			int rowType = getItemViewType(position);
			if (rowType == AlphaItem.HEADER){
				HeaderViewHolder holder;
				if (convertView==null){
		        	holder = new HeaderViewHolder();
		        	convertView = inflater.inflate(R.layout.letter, parent, false);
		        	holder.letterTV = (TextView)convertView.findViewById(R.id.letterTV);
                    holder.letterTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, W(textHeight_RSW));
                    // Text size and colour are set only when a view is inflated; this works
                    // because mode is fixed for the adapter's whole life.
                    holder.letterTV.setTextColor(parent.getContext().getResources().getColor(mode ? R.color.destinationA : R.color.destinationB));
                    holder.divider = convertView.findViewById(R.id.divider);
                    holder.divider.setBackgroundColor(parent.getContext().getResources().getColor(mode ? R.color.destinationA : R.color.destinationB));
		        	convertView.setTag(holder);
				} else {
					// The holder was attached with setTag when this recycled view was first
					// inflated.
					holder = (HeaderViewHolder) convertView.getTag();
				}
				FontCache.setFont(holder.letterTV, Font.ROBOTO_BOLD);
				holder.letterTV.setText(getItem(position).letter);
				resultView = convertView;
			} else if(rowType == AlphaItem.ITEM || rowType == AlphaItem.PAIDITEM) {
				ItemViewHolder holder;
				if (convertView==null){
		        	holder = new ItemViewHolder();
		        	convertView = inflater.inflate(R.layout.destbydistitem, parent, false);
		        	holder.destNameTV = (TextView)convertView.findViewById(R.id.destNameTV);
		        	holder.destDistTV = (TextView)convertView.findViewById(R.id.destDistTV);
                    holder.destNameTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, W(textHeight_RSW));
		        	holder.paidSym = (ImageView)convertView.findViewById(R.id.paidIcon);
		        	convertView.setTag(holder);
				} else {
					holder = (ItemViewHolder) convertView.getTag();
				}
		        String itemName = getItem(position).item.toString();
		        // For non-junction nodes the name is cut before its last space, so "A B C" is
		        // shown as "A B".
		        if (!getItem(position).item.node.isJunction)
		        	itemName = itemName.substring(0,itemName.lastIndexOf(" "));
				holder.destNameTV.setText(itemName);
				FontCache.setFont(holder.destNameTV, Font.HN);
				// The alphabetical list shows no distances, so the distance view is collapsed.
				holder.destDistTV.setVisibility(View.GONE);
		        // The same height goes to both drawing calls, so paid and plain rows are sized
		        // alike.
		        int paidSymbolHeight = H(paidSymbolHeight_RWH);
		        if (rowType == AlphaItem.PAIDITEM)
		        	Util.drawPaidSymbol(holder.paidSym, main.getResources(), paidSymbolHeight);
		        else
		        	Util.drawTransparentImgWithSizeOfPaidSymbol(holder.paidSym, main.getResources(), paidSymbolHeight);
				resultView = convertView;
			} else if (rowType == AlphaItem.DIVIDER){
				if (convertView==null)
		        	convertView = inflater.inflate(R.layout.divider, parent, false);
				resultView = convertView;
			}
			return resultView;
		}
	}
	
    /**
     * One row of the distance list; its itemType values are the view types 0..2 counted by
     * getViewTypeCount.
     */
    public static class DistItem {
    	static int ITEM = 0;
    	static int PAIDITEM = 1;
    	static int DIVIDER = 2;
    	int itemType;
    	NodeListItem item; //only in item 

    	private DistItem(int _itemType, NodeListItem _item){
    		itemType = _itemType;
    		item = _item;
    	}
    	public static DistItem makeItem(NodeListItem item){
    		return new DistItem(ITEM, item);
    	}
    	public static DistItem makePaidItem(NodeListItem item){
    		return new DistItem(PAIDITEM, item);
    	}
    	public static DistItem makeDivider(){
    		return new DistItem(DIVIDER, null);
    	}
    }
	
	/**
	 * Builds the distance-ordered rows: paid matches first, then the other items, each group
	 * sorted with the distance comparator and with no headers.
	 */
	public static class DestListAdapter extends DestinationListFragment.AdapterWithFilter {
        private MainActivity main;
        private LayoutInflater inflater;
        private ArrayList<DistItem> items;
        private ArrayList<NodeListItem> contentItems;
        int W(double portion){
        	return (int) Math.round(main.screenWidthPixels*portion);
        }
        int H(double portion){
        	return (int) Math.round(main.screenHeightPixels*portion);
        }
        public static class ViewHolder { 
        	public TextView nameTV;
        	public TextView distanceTV;
    		public ImageView paidSym;
        }
        
        public DestListAdapter(MainActivity _main){
        	main = _main;
            inflater = main.getLayoutInflater();
            items = new ArrayList<DistItem>();
            contentItems = new ArrayList<NodeListItem>();
        }
        
        /**
         * Example: two paid items and one plain item give P, divider, P, divider, I, which is five
         * rows.
         */
        private void update(ArrayList<NodeListItem> itemsToShow, ArrayList<NodeListItem> paidItemsToShow) {
        	items.clear();
        	Collections.sort(itemsToShow, new NodeListItemDistanceComparator());
        	Collections.sort(paidItemsToShow, new NodeListItemDistanceComparator());
        	boolean showDivider = false;
            for (int i=0; i<paidItemsToShow.size(); i++){
            	if (showDivider)
            		items.add(DistItem.makeDivider());
            	items.add(DistItem.makePaidItem(paidItemsToShow.get(i)));
            	showDivider = true;
            }
            // showDivider carries over from the paid loop, so a divider also separates the last
            // paid item from the first plain one.
            for (int i=0; i<itemsToShow.size(); i++){
            	if (showDivider)
            		items.add(DistItem.makeDivider());
            	items.add(DistItem.makeItem(itemsToShow.get(i)));
            	showDivider = true;
            }
        	this.notifyDataSetChanged();
        }	
		
		/**
		 * Appends to the existing items and resets the view to the unfiltered list.
		 */
		public void addItems(ArrayList<NodeListItem> immigrants){
			contentItems.addAll(immigrants);
	        this.setUnFiltered();
		}
		
    	private static ArrayList<NodeListItem> emptyList = new ArrayList<NodeListItem>();
   		@Override
        public void setUnFiltered(){
            update(contentItems, emptyList);
    	}
        
   		@Override
        public void setFilterText(String search){
        	ArrayList<NodeListItem> itemsToShow = new ArrayList<NodeListItem>();
        	ArrayList<NodeListItem> paidItemsToShow = new ArrayList<NodeListItem>();
        	for (NodeListItem contentItem : contentItems){
        		if (contentItem.paidTagMatch())
        			paidItemsToShow.add(contentItem);
        		else if (contentItem.searchMatch())
        			itemsToShow.add(contentItem);
        	}
        	update(itemsToShow, paidItemsToShow);
        }
        
		@Override
		public int getCount() {
			return items.size();
		}
		
		@Override
		public DistItem getItem(int position) {
			return items.get(position);
		}
		
		@Override
		public long getItemId(int position) {
			return position;
		}
		
		@Override
		public int getItemViewType(int position){
			// The value comes straight from the DistItem constants, so those constants must stay
			// within 0..2.
			return getItem(position).itemType;
		}
		
		@Override
		public int getViewTypeCount(){
			return 3;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent){
			View resultView = null;
			int rowType = getItemViewType(position);
			if (rowType == DistItem.DIVIDER){
				if (convertView==null)
		        	convertView = inflater.inflate(R.layout.divider, parent, false);
				resultView = convertView;
			} else if(rowType == DistItem.ITEM || rowType == DistItem.PAIDITEM) {
				ViewHolder holder;
				if (convertView==null){
		        	holder = new ViewHolder();
		        	convertView = inflater.inflate(R.layout.destbydistitem, parent, false);
		        	holder.nameTV = (TextView)convertView.findViewById(R.id.destNameTV);
		        	holder.distanceTV = (TextView)convertView.findViewById(R.id.destDistTV);
                    holder.nameTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, W(textHeight_RSW));
                    holder.distanceTV.setTextSize(TypedValue.COMPLEX_UNIT_PX, W(textHeight_RSW));
                    holder.paidSym = (ImageView)convertView.findViewById(R.id.paidIcon);
		        	convertView.setTag(holder);
				} else {
					holder = (ViewHolder) convertView.getTag();
				}
				NodeListItem item = getItem(position).item;
				String itemName = item.toString();
				// Same cut as in the alphabetical list: the text from the last space onward is
				// dropped for non-junction nodes.
				if (!item.node.isJunction)
					itemName = item.toString().substring(0,item.toString().lastIndexOf(" "));
				holder.nameTV.setText(itemName);
		        FontCache.setFont(holder.nameTV, Font.HN);
				// Unlike the alphabetical rows, these rows show the distance text.
				holder.distanceTV.setText(item.getDistanceString());
		        FontCache.setFont(holder.distanceTV, Font.HN);
		        int paidSymbolHeight = H(paidSymbolHeight_RWH);
		        if (rowType == DistItem.PAIDITEM)
		        	Util.drawPaidSymbol(holder.paidSym, main.getResources(), paidSymbolHeight);
		        else
		        	Util.drawTransparentImgWithSizeOfPaidSymbol(holder.paidSym, main.getResources(), paidSymbolHeight);
				resultView = convertView;
			}
			return resultView;
		}
	}
}
