/*
 * Shows the archive of bands grouped by month, using one VaultListAdapter for either of two
 * layouts: an ExpandableListView that shows months and their bands together, or a month list
 * beside a band list. In the second layout the month list shows the adapter's group rows, and
 * choosing a month puts a new ChildAdapter on the band list. Taps on a band row reach onBandTapped
 * through the VaultListener interface, which hands the band to onBandClicked along with today's
 * band and a listener that redraws rows after an unlock.
 */
package com.torredex.bod.ui.vault;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.NavUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.torredex.bod.BodBaseFragmentActivity;
import com.torredex.bod.R;
import com.torredex.bod.assets.BandDate;
import com.torredex.bod.assets.BandMemento;
import com.torredex.bod.assets.BandRepository;
import com.torredex.bod.assets.ImageLoader;
import com.torredex.bod.ui.calendar.CalendarActivity;
import com.torredex.bod.ui.credits.LockedBandsDialog;
import com.torredex.bod.util.Tracking;

import javax.inject.Inject;

public class VaultActivity extends BodBaseFragmentActivity implements
                VaultListAdapter.VaultListener {

    @Inject
    BandRepository repo;
    
    @Inject ImageLoader imageLoader;
    
    private VaultListAdapter adapter;
    
    private ExpandableListView archiveList;
    
    private AbsListView bandList;
    private ListView monthList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vault);

        // Repo and imageLoader are injected fields and must already be set when this runs; the
        // adapter reports band taps back to this activity.
        adapter = new VaultListAdapter(this, repo, imageLoader);
        adapter.setVaultListener(this);

        archiveList = (ExpandableListView) findViewById(R.id.archive_list);
        // Each view is looked up and null-checked because the layout may hold either the
        // expandable list or the month and band lists.
        if (archiveList != null) {
            archiveList.setAdapter(adapter);
        }
        
        bandList = (AbsListView)findViewById(R.id.bandList);
        monthList = (ListView)findViewById(R.id.monthList);
        if (monthList != null){
            monthList.setAdapter(new GroupAdapter(adapter));
            monthList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    selectMonth(position);
                }
            });
            // The first month is checked and its bands shown at start, so the band list is filled
            // before the user picks a month.
            monthList.setItemChecked(0, true);
            selectMonth(0);
        }

        updateActionBarWithTitle("Archive", true);
    }

    /**
     * Builds a fresh ChildAdapter on each selection instead of changing the old one, since
     * ChildAdapter fixes its group index when it is constructed.
     */
    private void selectMonth(int position) {
        if ( bandList != null){
            bandList.setAdapter(new ChildAdapter(adapter, position));
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        getTracker().activityStarted(this);
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returns true without adding any items.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed;
        switch ( item.getItemId() ) {
            case android.R.id.home:
                consumed = true;

                // CLEAR_TOP with navigateUpTo returns to an existing calendar screen in the task
                // rather than stacking a new one above this one.
                Intent intent = new Intent(this, CalendarActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                NavUtils.navigateUpTo(this, intent);

                break;
            default:
                consumed = super.onOptionsItemSelected(item);
        }

        return consumed;
    }

    @Override
    public void onBandTapped(int bandIndex) {
        Tracking.getInstance(this).buttonPressed("archived_band");
        final BandMemento bandMemento = repo.bandMementoAtIndex(bandIndex);
        onBandClicked(repo.bandMemento(BandDate.today()),
                        bandMemento,
                        new LockedBandsDialog.LockedBandsDialogListener() {
                            @Override
                            public void onCancel(DialogFragment dialogFragment) {

                            }

                            @Override
                            public void onUnlockClicked(DialogFragment dialogFragment) {
                                // After an unlock the rows are redrawn so lock icons show the new
                                // state; the expandable list is refreshed if present, otherwise
                                // the band list.
                                if ( archiveList != null) {
                                    archiveList.invalidateViews();
                                }
                                else if ( bandList != null ){
                                    bandList.invalidateViews();
                                }
                            }
                        });
    }
    
    /**
     * Presents the expandable adapter's groups as a flat list for the month column, passing each
     * position straight through as a group index; group rows are always drawn collapsed.
     */
    private class GroupAdapter extends BaseAdapter {

        private ExpandableListAdapter adapter;

        public GroupAdapter(ExpandableListAdapter adapter){
            this.adapter = adapter;
        }

        @Override
        public int getCount() {
            return adapter.getGroupCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getGroup(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getGroupId(position);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            return adapter.getGroupView(position, false, view, viewGroup);
        }
    }
    
    /**
     * Presents the bands of one month as a flat list for the band column, so each position is a
     * child index within that fixed group.
     */
    private class ChildAdapter extends BaseAdapter {
        private final VaultListAdapter adapter;
        private final int groupIndex;
        
        public ChildAdapter(VaultListAdapter adapter, int position){
            this.adapter = adapter;
            this.groupIndex = position;
        }
        @Override
        public int getCount() {
            return adapter.getChildrenCount(groupIndex);
        }

        @Override
        public Object getItem(int position) {
            return adapter.getChild(groupIndex, position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getChildId(groupIndex, position);
        }

        @Override
        public View getView(int position, View view, ViewGroup viewGroup) {
            return adapter.getChildView(groupIndex, position, false, view, viewGroup);
        }
    }
}
