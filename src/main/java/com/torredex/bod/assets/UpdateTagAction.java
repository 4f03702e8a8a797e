/*
 * Holds a band name and a tag array, and apply hands both to the repository. Equality, hashing and
 * printing all go by the band name and the array's contents rather than by the array's identity.
 */
package com.torredex.bod.assets;

import android.content.Context;
import android.content.res.AssetManager;

import com.torredex.bod.calendar.MigrationListener;

import java.util.Arrays;

public class UpdateTagAction extends Action {
    private final String        bandName;
    private final String[]      tags;

    public UpdateTagAction(String bandName, String[] tags) {
        this.bandName = bandName;
        // The array is kept by reference, so changing it afterwards changes what apply writes and
        // what equals compares.
        this.tags = tags;
    }

    @Override
    public void  apply(AssetManager assetManager,
                       BandRepository repo,
                       Context context,
                       MigrationListener listener) throws Exception {
        // Only the repository is used here; the asset manager, context and listener are ignored.
        repo.updateTagsForBand(bandName, tags);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UpdateTagAction that = (UpdateTagAction) o;

        if (bandName != null ? !bandName.equals(that.bandName) : that.bandName != null) return false;
        if (!Arrays.equals(tags, that.tags)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = bandName != null ? bandName.hashCode() : 0;
        result = 31 * result + (tags != null ? Arrays.hashCode(tags) : 0);
        return result;
    }

    @Override
    public String toString() {
        return "UpdateTagAction{" +
                "bandName='" + bandName + '\'' +
                ", tags=" + (tags == null ? null : Arrays.asList(tags)) +
                '}';
    }
}
