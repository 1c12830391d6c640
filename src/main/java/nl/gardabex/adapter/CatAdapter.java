package nl.gardabex.adapter;

import android.widget.BaseAdapter;

public abstract class CatAdapter extends BaseAdapter
{
    abstract public void setFilterText(String _filText);
    abstract public void setUnFiltered();
    /**
     * Returns CategoryPickerFragment.Mode.COMING_FROM or GOING_TO, the mode the adapter serves.
     */
    abstract public int getMode();
}
