/*
 * Lists buildings in a vertical RecyclerView and passes the chosen one to the activity's data
 * object. createInstance stores the Buildings and the back-button flag on the new fragment.
 * onViewCreated then sets up the action bar, builds the adapter over that same Buildings, and
 * installs a listener that turns a tapped row index back into a building from getBuildingsList.
 * The adapter and the listener index the same list, so its order must stay unchanged between
 * binding and clicks.
 */
package nl.gardabex.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import nl.gardabex.R;
import nl.gardabex.model.Buildings;

public class SelectBuildingFragment extends BaseFragment {
    private static final String TAG                   = "SelectBuildingFragment";

    private BuildingsAdapter    mBuildingsAdapter;

    private Buildings           mBuildings;

    private boolean             mUseBackButton        = false;

    public RecyclerView         mBuildingsList;

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        return inflater.inflate( R.layout.fragment_select_building, container, false );
    }

    @Override
    public void onViewCreated( View view, @Nullable Bundle savedInstanceState ) {
        mActivity.showActionBar();
        mActivity.setTitle( R.string.select_building_screen_title );
        mActivity.changeActionBarBackgroundColor( R.color.actionbar_background_1 );

        // The back button appears only when the caller asked for it in createInstance.
        if ( mUseBackButton ) {
            useBackButton();
        }

        mBuildingsList = (RecyclerView) getActivity().findViewById( R.id.rv_buildings_list );
        mBuildingsList.setLayoutManager( new LinearLayoutManager( getActivity(), LinearLayoutManager.VERTICAL, false ) );
        // Tells RecyclerView that item changes do not alter the list's own size, so it can skip
        // re-measuring the whole view.
        mBuildingsList.setHasFixedSize( true );

        mBuildingsAdapter = new BuildingsAdapter( mBuildings );
        mBuildingsAdapter.setBuildingClickListener( new BuildingsAdapter.BuildingClickListener() {
            @Override
            public void onBuildingSelected( int buildingInd ) {
                mActivity.data.onBuildingSelected( mBuildings.getBuildingsList().get( buildingInd ) );
            }
        } );

        mBuildingsList.setAdapter( mBuildingsAdapter );
    }

    /**
     * buildings must be non-null, since the adapter reads its list for the row count and for every
     * row.
     */
    public static SelectBuildingFragment createInstance( Buildings buildings, boolean useBackButton ) {
        SelectBuildingFragment f = new SelectBuildingFragment();
        f.mBuildings = buildings;
        f.mUseBackButton = useBackButton;
        return f;
    }

    public static class BuildingsAdapter extends RecyclerView.Adapter<BuildingsAdapter.BuildingsViewHolder> {

        public BuildingsAdapter(Buildings buildings) {
            mBuildings = buildings;
        }

        public class BuildingsViewHolder extends RecyclerView.ViewHolder {
            private TextView mBuildingNameTextView;
            private TextView mBuildingAddressTextView;
            private View mBuildingPlate;

            public BuildingsViewHolder(View v) {
                super(v);
                mBuildingNameTextView = (TextView) v.findViewById(R.id.tv_building_name);
                mBuildingAddressTextView = (TextView) v.findViewById(R.id.tv_building_address);
                mBuildingPlate = v.findViewById(R.id.building_plate);
            }
        }

        /**
         * Reports the adapter position of the tapped row, not the building; the receiver maps it
         * back through the list.
         */
        public interface BuildingClickListener {
            void onBuildingSelected( int buildingInd );
        }

        private Buildings mBuildings;

        private BuildingClickListener mBuildingClickListener;

        public void setBuildingClickListener( BuildingClickListener listener ) {
            mBuildingClickListener = listener;
        }

        @Override
        public BuildingsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_buildings_list, parent, false);
            BuildingsViewHolder bvh = new BuildingsViewHolder(v);
            return bvh;
        }

        @Override
        public void onBindViewHolder(BuildingsViewHolder holder, final int position ) {
            holder.mBuildingNameTextView.setText( mBuildings.getBuildingsList().get( position ).getFullName() );
            holder.mBuildingAddressTextView.setText( mBuildings.getBuildingsList().get( position ).getAddress() );

            holder.mBuildingPlate.setOnClickListener( new View.OnClickListener() {
                @Override
                public void onClick( View v ) {
                    mBuildingClickListener.onBuildingSelected( position );
                }
            } );
        }

        @Override
        public int getItemCount() {
            // An empty list yields zero rows and so no clicks.
            return mBuildings.getBuildingsList().size();
        }

    }
}
