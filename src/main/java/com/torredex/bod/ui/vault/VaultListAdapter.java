/*
 * Supplies month rows and band rows to Android list views, with months as groups and each month's
 * bands from BandRepository as children. Month order is fixed at construction, while a month's
 * bands are fetched from the repository again on every count, item or view request. Each band row
 * binds name, genre, date, thumbnail and lock state from its BandMemento and, when tapped, reports
 * the band's issue number to the registered VaultListener.
 */
package com.torredex.bod.ui.vault;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.torredex.bod.R;
import com.torredex.bod.assets.BandDate;
import com.torredex.bod.assets.BandMemento;
import com.torredex.bod.assets.BandRepository;
import com.torredex.bod.assets.ImageLoader;
import com.torredex.bod.assets.Typefaces;

import java.util.Collections;
import java.util.List;

public class VaultListAdapter extends BaseExpandableListAdapter {
    /**
     * Receives the issue number of a tapped band row; nothing is reported while no listener is
     * set.
     */
    public interface VaultListener {
        public void onBandTapped(int bandIndex);
    }

    private VaultListener listener;

    /**
     * Months in the reverse of the order BandDate.allMonths returns, so group index 0 is that
     * list's last month.
     */
    private final List<BandDate.Month> months;

    private Context context;

    private BandRepository repo;
    
    private ImageLoader imageLoader;

    public VaultListAdapter(Context context, BandRepository repo, ImageLoader imageLoader) {
        this.context = context;
        this.repo = repo;
        this.imageLoader = imageLoader;

        List<BandDate.Month> allMonths = BandDate.allMonths();
        Collections.reverse(allMonths);
        months = allMonths;
    }

    @Override
    public int getGroupCount() {
        return months.size();
    }

    @Override
    public int getChildrenCount(int groupIndex) {
        return getBandsForMonth(groupIndex).size();
    }

    /**
     * Reverses the repository's list for the month so children come in the opposite order to what
     * the repository returns; because this runs on each call, counts and rows follow the
     * repository's current contents.
     */
    private List<BandMemento> getBandsForMonth(int monthIndex) {
        BandDate.Month month = months.get(monthIndex);
        List<BandMemento> bandMementosInMonth = repo.getBandMementosInMonth(month);
        Collections.reverse(bandMementosInMonth);
        return bandMementosInMonth;
    }

    @Override
    public Object getGroup(int groupIndex) {
        return months.get(groupIndex);
    }

    @Override
    public Object getChild(int groupIndex, int childIndex) {
        return getBandsForMonth(groupIndex).get(childIndex);
    }

    @Override
    public long getGroupId(int groupIndex) {
        // Ids are the positions themselves, and hasStableIds reports them as stable.
        return groupIndex;
    }

    @Override
    public long getChildId(int groupIndex, int childIndex) {
        return childIndex;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupIndex, boolean isExpanded, View view, ViewGroup viewGroup) {
        BandDate.Month month = months.get(groupIndex);

        // A recycled view is reused and only its text and typeface are reset; a new row is
        // inflated without a parent.
        if ( view == null ) {
            LayoutInflater inflater = (LayoutInflater)context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.vault_month_item, null);
        }
        
        TextView tv = (TextView) view.findViewById(R.id.month);
        tv.setTypeface(Typefaces.light(context));
        tv.setText(month.getMonthString());
        
        TextView yearView = (TextView) view.findViewById(R.id.year);
        yearView.setTypeface(Typefaces.light(context));
        yearView.setText(month.getYearString());

        return view;

    }

    @Override
    public View getChildView(int groupIndex,
                             int childIndex,
                             boolean isLastChild,
                             View view,
                             ViewGroup viewGroup) {
        final BandMemento bandMemento = getBandsForMonth(groupIndex).get(childIndex);

        // Only checked when the JVM runs with assertions enabled.
        assert (bandMemento != null) : "No bandMemento found for month "
                        + months.get(groupIndex)
                        + " at index " + childIndex;

        if ( view == null ) {
            LayoutInflater inflater = (LayoutInflater)context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.vault_band_item, null);
        }

        TextView tv = (TextView) view.findViewById(R.id.bandName);
        // Views that are null-checked here may be absent from the inflated layout, so each is
        // bound only when found.
        if(tv != null){
            tv.setTypeface(Typefaces.medium(context));
            tv.setText(bandMemento.name());
        }

        TextView genreTextView = (TextView) view.findViewById(R.id.genre);
        genreTextView.setTypeface(Typefaces.light(context));
        genreTextView.setText(bandMemento.genre());
        
        TextView dayOfMonth = (TextView) view.findViewById(R.id.dayOfMonth);
        if (dayOfMonth != null) {
            dayOfMonth.setTypeface(Typefaces.light(context));
            dayOfMonth.setText(bandMemento.date().dayOfMonth());
        }

        TextView date = (TextView) view.findViewById(R.id.date);
        if (date != null) {
            date.setTypeface(Typefaces.light(context));
            date.setText(bandMemento.date().getHumanReadableDate());
        }
        
        ImageView bandImageLandscape = (ImageView) view.findViewById(R.id.bandImageLandscape);
        if(bandImageLandscape != null){
            imageLoader.loadHeroShotThumbnailLandscape(bandImageLandscape,
                                                       bandMemento.issueNumber());
        }

        // GONE rather than INVISIBLE means an unlocked row takes no space for the icon; the state
        // is set both ways because a recycled row may have shown a locked band.
        View lock = view.findViewById(R.id.lock);
        if (lock != null) {
            if ( bandMemento.isLocked() ) {
                lock.setVisibility(View.VISIBLE);
            }
            else {
                lock.setVisibility(View.GONE);
            }
        }

        // A new listener is set on every bind so a recycled row reports the band it now shows, not
        // the one it showed before.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if ( listener != null ) {
                    listener.onBandTapped(bandMemento.issueNumber());
                }
            }
        });

        return view;
    }

    @Override
    public boolean isChildSelectable(int groupIndex, int childIndex) {
        return true;
    }

    /**
     * Sets the listener that is notified when a band is tapped.
     */
    public void setVaultListener(VaultListener listener) {
        // Replaces any earlier listener; passing null stops tap reports.
        this.listener = listener;
    }
}
