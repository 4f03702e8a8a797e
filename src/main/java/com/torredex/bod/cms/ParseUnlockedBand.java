/*
 * Parse record stored under class "UnlockedBand" holding a band index and an unlock date,
 * converting between Joda DateTime and the java.util.Date that Parse stores.
 */
package com.torredex.bod.cms;

import com.torredex.bod.assets.BodParseObject;
import com.parse.ParseClassName;

import org.joda.time.DateTime;

@ParseClassName("UnlockedBand")
public class ParseUnlockedBand extends BodParseObject {


    public int getBandIndex() {
        return getInt("bandIndex");
    }


    /**
     * A band counts as unlocked whenever an unlock date has been stored.
     */
    public boolean isUnlocked() {
        return getDate("unlockDate") != null;
    }

    public void setBandIndex(int bandIndex) {
        put("bandIndex", bandIndex);
    }

    public void setUnlockDate(DateTime unlockDate) {
        put("unlockDate", unlockDate.toDate());
    }

    public DateTime getUnlockDate() {
        return new DateTime(getDate("unlockDate").getTime());
    }
}
