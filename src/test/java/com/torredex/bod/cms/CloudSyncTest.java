/*
 * Checks that hearts, unlocks and run counts sync between a device's BandRepository and the Parse
 * server, and that Facebook sign-in is refused. Tests write through a repository or a ParseClient,
 * and reset the client with ParseTestHelper.reset. They then build a new repository and poll with
 * AppHost.waitUntil, since the sync results arrive later than the calls that cause them.
 */
package com.torredex.bod.cms;

import android.app.Activity;

import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.ParseTestHelper;
import com.torredex.bod.AppHost;
import com.torredex.bod.Configuration;
import com.torredex.bod.DeviceIdentity;
import com.torredex.bod.assets.BandDate;
import com.torredex.bod.assets.BandRepository;
import com.torredex.bod.assets.ParseHeart;
import com.torredex.bod.user.UserDataCallback;
import com.torredex.bod.user.UserDataError;
import com.torredex.bod.user.UserDataOpenHelper;

import org.joda.time.DateTime;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/**
 * Runs against the parse-server that scripts/test.sh starts. Every test is a new install with a
 * user id of its own.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

    @After
    public void tearDown() throws Exception {
        AppHost.reset();
    }

    @Test
    public void heartsAndUnlocksReachTheCloudAndComeBackToAFreshInstall() throws Exception {
        AppHost.bindPlaybackService();
        final BandRepository device = AppHost.repository(AppHost.startApp(null).get());
        device.toggleHeart(100);
        device.unlock(BandDate.dateForIndex(104));
        device.unlockBand(103, DateTime.now());
        final ParseClient cloud = new ParseClient(AppHost.app(), new Configuration(AppHost.app()));
        // The wait expects one heart and one unlocked band in the cloud; the explicit synchronize
        // below brings the unlocked bands to two.
        AppHost.waitUntil("the heart and the unlock are saved", new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return cloud.getHearts().size() == 1 && cloud.getUnlockedBands().size() == 1;
            }
        });
        cloud.synchronize(device);
        assertEquals(2, cloud.getUnlockedBands().size());

        // Deleting the local data and resetting the Parse client make the next repository act as a
        // fresh install, which must pull back the heart and both unlocks.
        device.delete();
        ParseTestHelper.reset();
        final BandRepository freshInstall = AppHost.newRepository();
        AppHost.waitUntil("the fresh install is synchronized", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return freshInstall.isHearted(100) && freshInstall.getUnlocks().size() == 2;
            }
        });
        assertFalse(freshInstall.isLocked(BandDate.dateForIndex(104)));
        assertFalse(freshInstall.isLocked(BandDate.dateForIndex(103)));
    }

    @Test
    public void aHeartIsMatchedByItsBandIndexOnly() throws Exception {
        final ParseClient cloud = new ParseClient(AppHost.app(), new Configuration(AppHost.app()));
        cloud.connect(null);
        // The cloud holds band 100 unhearted and band 101 hearted, while the local database has
        // band 100 hearted.
        cloud.createHeart(100, false);
        cloud.createHeart(101, true);
        new UserDataOpenHelper(AppHost.app()).setHeart(100, true);
        ParseTestHelper.reset();

        final BandRepository repository = AppHost.newRepository();
        AppHost.waitUntil("the cloud's heart is stored", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return repository.isHearted(101);
            }
        });

        // Band 100 stays hearted locally, and the cloud still has exactly one unhearted record for
        // it, so the sync neither duplicates nor overwrites that index.
        assertTrue(repository.isHearted(100));
        int band100 = 0;
        for (ParseHeart heart : cloud.getHearts()) {
            if (heart.getBandIndex() == 100) {
                band100++;
                assertFalse(heart.isHearted());
            }
        }
        assertEquals(1, band100);
    }

    @Test
    public void eachStartIsCountedOnTheInstallsOneUserRecord() throws Exception {
        AppHost.newRepository();
        @SuppressWarnings("unchecked")
        final List<ParseObject>[] records = new List[1];
        final ParseQuery<ParseObject> query = ParseQuery.getQuery("UserInformation");
        // The query is tied to this install's user id, so only its own record counts.
        query.whereEqualTo("bodUserId", DeviceIdentity.initialize(AppHost.app()).getUserId());
        AppHost.waitUntil("the user is recorded", new Callable<Boolean>() {
            @Override
            public Boolean call() throws ParseException {
                records[0] = query.find();
                return records[0].size() == 1;
            }
        });
        // Resetting the client before the second repository makes that start count as a second run
        // on the same record.
        ParseTestHelper.reset();

        AppHost.newRepository();
        AppHost.waitUntil("the second run is counted", new Callable<Boolean>() {
            @Override
            public Boolean call() throws ParseException {
                records[0] = query.find();
                return records[0].size() == 1 && records[0].get(0).getInt("runCount") == 2;
            }
        });
        assertEquals("android", records[0].get(0).getString("platform"));
        assertEquals("1.0", records[0].get(0).getString("appVersion"));
    }

    @Test
    public void facebookSignInIsRefusedAndTheCallerHearsWhy() {
        BandRepository repository = AppHost.newRepository();
        final List<String> outcomes = new ArrayList<String>();
        UserDataCallback callback = new UserDataCallback() {
            @Override
            public void done(boolean loggedIn, UserDataError error) {
                outcomes.add(loggedIn + ": " + error.getLocalizedMessage());
            }
        };

        // Both login routes, by activity and by id and token, must call back with false and the
        // refusal message.
        repository.login(Robolectric.buildActivity(Activity.class).get(), callback);
        repository.login("1234", "token", callback);

        assertEquals(2, outcomes.size());
        for (String outcome : outcomes) {
            assertTrue(outcome, outcome.startsWith("false: Facebook sign-in is not available"));
        }
        assertFalse(repository.isLoggedInToFacebook());
    }

    @Test
    public void deletingTheUserDataRemovesItsRecords() throws Exception {
        ParseClient client = new ParseClient(AppHost.app(), new Configuration(AppHost.app()));
        client.connect(null);
        client.createHeart(100, true);
        client.createUnlockedBand(104, DateTime.now());

        // Both kinds of record created above must be gone from the server afterwards.
        client.deleteUserData();

        assertEquals(0, client.getHearts().size());
        assertEquals(0, client.getUnlockedBands().size());
    }

}
