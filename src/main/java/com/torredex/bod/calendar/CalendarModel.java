/*
 * Maps a calendar grid of rows times seven cells onto consecutive band indices starting at an
 * anchor date, and answers display questions for each cell by combining that index's date with the
 * band repository. Position p stands for the anchor's issue number plus p, so moving the anchor
 * through setAnchorDate, showDate or showMonth shifts every cell at once. Image requests go to the
 * ImageLoader, and repository download events are turned back into grid positions for an optional
 * AssetListener. A selected date must be set before the selected position or band is read.
 */
package com.torredex.bod.calendar;

import android.net.Uri;
import android.widget.ImageView;

import com.torredex.bod.assets.AssetFetcher;
import com.torredex.bod.assets.BandDate;
import com.torredex.bod.assets.BandMemento;
import com.torredex.bod.assets.BandRepository;
import com.torredex.bod.assets.ImageLoader;
import com.torredex.bod.assets.Song;

import java.util.List;

import javax.inject.Inject;

public class CalendarModel implements AssetFetcher.DownloadListener
{
    private static final int    columns     = 7;

    BandRepository              bandRepository;
    private ImageLoader         cacher;
    private final int           rows;
    private int                 gridSize;
    private BandDate            selectedDate;
    private BandDate            anchorDate;
    private AssetListener       listener;

    @Inject
    public CalendarModel(BandRepository bands, ImageLoader imageLoader, int rows) {
        bandRepository = bands;
        cacher = imageLoader;
        this.rows = rows;
        gridSize = calculateGrid(rows);
        // Registers itself with the repository so that download start and finish events reach
        // onStartDownload and onFinishDownloaded.
        bands.addDownloadListener(this);
    }

    private int calculateGrid(int r) {
        return r * columns;
    }

    public void loadRequiredAssets()
    {
        // Fetch today's band first, then the five days before it, then the days after, then the rest
        if ( isVisible(BandDate.today()) ) {
            int todaysPosition = positionForToday();
            int earliestPosition = positionForToday() - 5;
            cacher.fetchAssets(getBandIndex(todaysPosition));

            for (int i = todaysPosition - 1; i >= earliestPosition; i--)
                cacher.fetchAssets(getBandIndex(i));
            for (int i = positionForToday() + 1; i < gridSize; i++)
                cacher.fetchAssets(getBandIndex(i));
            for (int i = earliestPosition - 1; i >= 0; i--)
                cacher.fetchAssets(getBandIndex(i));
        } else {
            for (int i = 0; i < gridSize; i++)
                cacher.fetchAssets(getBandIndex(i));
        }
    }

    public int positionForToday() {
        // The result can be negative, or beyond the grid, when today is not visible.
        return bandIndexForToday() - anchorDate().issueNumber();
    }

    private int bandIndexForToday() {
        return BandDate.today().issueNumber();
    }

    private int bandNumberForLastDay() {
        return BandDate.lastDayOfWeek().issueNumber();
    }

    private BandDate anchorDate() {
        // The anchor is computed lazily on first use, from today, and once set here or by
        // setAnchorDate it is not recomputed. Example with 5 rows: the grid has 35 cells and is
        // anchored 5 weeks before the Sunday preceding today.
        if ( anchorDate == null ) {
            int weeksBehind = gridSize / columns;
            anchorDate = BandDate.today().previousSunday().weeksPrior(weeksBehind);
        }
        return anchorDate;
    }

    public void showDate(BandDate bandDate) {
        // A visible date only moves the selection. Otherwise the grid is re-anchored by the same
        // rule as the default anchor, counted from the date's own preceding Sunday.
        if ( isVisible(bandDate) ) {
            setSelectedDate(bandDate);
        } else {
            int weeksBehind = gridSize / columns;
            setAnchorDate( bandDate.previousSunday().weeksPrior(weeksBehind) );
            setSelectedDate(bandDate);
        }
    }

    private BandDate getDate(int position) { return BandDate.dateForIndex( anchorDate().issueNumber() + position); }

    public Uri getBackgroundImageUrl(int position) {
        int index = getBandIndex(position);
        // Uses the same portrait URL pattern that VolleyImageLoader uses for hero shots.
        return Uri.parse(String.format("http://cdn.example/live/assets/%d/c_port.jpg", index));
    }

    public int getBandIndex(int position) {
        return anchorDate().issueNumber() + position;
    }

    public int getBandPosition(int bandIndex) { return bandIndex - anchorDate().issueNumber(); }

    public int getSize()
    {
        return gridSize;
    }

    private BandMemento getBandForPosition(int position) {
        int issueNumber = getBandIndex(position);
        return bandRepository.bandMementoAtIndex(issueNumber);
    }

    public String getDay(int position) {
        return getDate(position).dayOfMonth();
    }

    public String getShortMonth(int position) {
        return getDate(position).getShortMonth();
    }

    public String getLongMonth(int position) {
        return getDate(position).getLongMonth();
    }

    public Integer getDayValue(int position) {
        return getDate(position).getDayValue();
    }

    public boolean isAfterTomorrow(int position) {
        return bandDateForPosition(position).isAfterTomorrow();
    }

    public boolean isTomorrow(int position) {
        return bandDateForPosition(position).isTomorrow();
    }

    private BandDate bandDateForPosition(int position) {
        int issueNumber = getBandIndex(position);
        return BandDate.dateForIndex(issueNumber);
    }

    public String getName(int position)
    {
        String name;

        // Tomorrow and later are decided by date before the repository is asked, so those cells
        // show a placeholder even when the band is already stored.
        if (isAfterTomorrow(position)) {
            name = "Coming soon";
        } else if ( isTomorrow(position)) {
            name = "Coming tomorrow!";
        }else {
            BandMemento band = getBandForPosition(position);
            if ( band == null )
                name = "Band not downloaded";
            else
                name = band.name();
        }

        return name;
    }

    public String getOneLiner(int position)
    {
        String oneLiner;

        // Uses the same precedence as getName, but yields the one-liner instead of the name.
        if (isAfterTomorrow(position)) {
            oneLiner = "Coming soon";
        } else if ( isTomorrow(position)) {
            oneLiner = "Coming tomorrow!";
        }else {
            BandMemento band = getBandForPosition(position);
            if ( band == null )
                oneLiner = "Band not downloaded";
            else
                oneLiner = band.oneLiner();
        }

        return oneLiner;
    }

    public boolean isLoaded(int position) {
        return getBandForPosition(position) != null;
    }

    public void load(int position)
    {
        int issueNumber = getBandIndex(position);
        cacher.fetchAssets(issueNumber);
    }

    public void setAnchorDate(BandDate date) {
        // Clamps to the date of index 1, so the grid never starts before that band.
        if ( date.isBefore( BandDate.dateForIndex(1) ) ) date = BandDate.dateForIndex(1);
        anchorDate = date;
    }

    /*
     * Checks on position, rather than date.
     */
    public boolean isFutureBand(int position) {
        // Also true for past cells whose band has not been downloaded, unlike isOpenable, which
        // looks only at the date.
        return isAfterTomorrow(position) || isTomorrow(position) || !isLoaded(position);
    }

    public List<Song> getSongsForPosition(int position) {
        int issueNumber = getBandIndex(position);
        return bandRepository.bandAtIndex(issueNumber).featuredSongs();
    }

    public boolean isOpenable(int position) {
        return !isTomorrow(position) && !isAfterTomorrow(position);
    }

    public CharSequence getHumanReadableDate(int position) {
        return bandDateForPosition(position).getHumanReadableDate();
    }

    public boolean needsMigration() { return bandRepository.needsMigration(); }
    public void loadHeroShot(ImageView backgroundImage, int position, boolean cached, int requestedOrientation) {
        cacher.loadHeroShot(backgroundImage, getBandIndex(position), cached, requestedOrientation);
    }
    public void loadLowResolutionHeroShot(
            ImageView backgroundImage, int position, boolean cached, int requestedOrientation)
    {
        cacher.loadLowResolutionHeroShot(backgroundImage, getBandIndex(position), cached, requestedOrientation);
    }

    public void loadFromNetwork(int position) { bandRepository.asyncLoadBandFromNetwork(getBandIndex(position)); }

    public boolean isVisible(BandDate bandDate) {
        // The date must be strictly after the anchor, so the anchor date itself counts as not
        // visible; it must also fall before the end of the grid.
        return bandDate.compareTo(anchorDate()) > 0 && getBandPosition(bandDate.issueNumber()) < gridSize;
    }

    public BandMemento getBandAtPosition(int position) {
        return bandRepository.bandMementoAtIndex(getBandIndex(position));
    }

    public BandMemento getTodaysBand() {
        return bandRepository.bandMemento(BandDate.today());
    }

    public boolean isLocked(int position) {
        // Lock state is looked up by date, not by band index.
        return bandRepository.isLocked(getDate(position));
    }

    public void showMonth(BandDate.Month month) {
        // Anchors on the month's first day, subject to the clamp in setAnchorDate, and selects
        // that same day.
        setAnchorDate(month.startDate());
        setSelectedDate(month.startDate());
    }

    public void setSelectedDate(BandDate bandDate) {
        this.selectedDate = bandDate;
    }

    public int getSelectedPosition() {
        // Throws a NullPointerException if no date has been selected yet through setSelectedDate,
        // setSelectedPosition, showDate or showMonth.
        return getBandPosition(selectedDate.issueNumber());
    }

    public void setSelectedPosition(int position) {
        setSelectedDate(bandDateForPosition(position));
    }

    public BandDate getAnchorDate() {
        // Returns the field directly, so it is null until the lazy anchorDate() or setAnchorDate
        // has run.
        return anchorDate;
    }

    public int getCalendarRows() {
        return rows;
    }

    public boolean toggleHeart(int bandIndex) {
        return bandRepository.toggleHeart(bandIndex);
    }

    public boolean isHearted(int bandIndex) {
        return bandRepository.isHearted(bandIndex);
    }

    public BandMemento getSelectedBand() {
        return getBandAtPosition(getSelectedPosition());
    }

    public BandMemento getBandMemento(int bandIndex) {
        return bandRepository.bandMementoAtIndex(bandIndex);
    }

    public void setAssetListener(AssetListener assetListener) {
        listener = assetListener;
    }

    @Override
    public void onStartDownload(int band) {
        // The band index is turned into a grid position without range checks, so bands outside the
        // grid give positions below 0 or at least getSize().
        if ( listener != null ) listener.onDownloadStarted(getBandPosition(band));
    }

    @Override
    public void onFinishDownloaded(int band) {
        if ( listener != null ) listener.onDownloadFinished(getBandPosition(band));
    }

    public interface AssetListener {
        void    onDownloadStarted(int position);
        void    onDownloadFinished(int position);
    }
}
