package nl.gardabex.adapter;

import android.widget.BaseAdapter;

public abstract class CatAdapter extends BaseAdapter
{
    abstract public void setFilterText(String _filText);
    abstract public void setUnFiltered();
    /**
     * Returns 0 for the coming-from adapter and 1 for the going-to adapter.
     */
    abstract public int getMode();
}
