/*
 * Keeps each device's hearts and unlocked bands in the Parse cloud in step with the local
 * BandRepository, keyed by the user id from DeviceIdentity. connect has to run first. It registers
 * the subclasses, initializes Parse from Configuration, then finds or creates the UserInformation
 * record, bumps its run count, saves it and reports through the callback. The synchronize, create,
 * get and delete methods block and throw ParseException. unlock, setHeart and
 * synchronizeInBackground queue that work on one single-thread executor, so it runs one task at a
 * time in submission order.
 */
package com.torredex.bod.cms;

import android.content.Context;
import android.util.Log;

import com.torredex.bod.AndroidUtils;
import com.torredex.bod.Configuration;
import com.torredex.bod.DeviceIdentity;
import com.torredex.bod.assets.BandRepository;
import com.torredex.bod.assets.BodParseObject;
import com.torredex.bod.assets.Heart;
import com.torredex.bod.assets.ParseHeart;
import com.torredex.bod.assets.UnlockedBand;
import com.parse.FindCallback;
import com.parse.Parse;
import com.parse.ParseException;
import com.parse.ParseObject;
import com.parse.ParseQuery;
import com.parse.SaveCallback;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.joda.time.DateTime;

public class ParseClient {
    private static final String TAG = "ParseClient";
    private Context context;
    /**
     * Supplies the user id that is stamped on every record this class creates and used as the
     * filter in every query.
     */
    private final DeviceIdentity deviceIdentity;
    /**
     * The single thread serializes queued writes and syncs, so a setHeart queued after
     * synchronizeInBackground runs after that sync finishes.
     */
    private final ExecutorService executorService;
    private Configuration configuration;

    public ParseClient(Context context, DeviceIdentity identity, Configuration configuration) {
        this.context = context;
        this.deviceIdentity = identity;
        this.configuration = configuration;
        executorService = Executors.newSingleThreadExecutor();
    }

    public ParseClient(Context context, Configuration configuration) {
        this(context, DeviceIdentity.initialize(context), configuration);
    }

    public void connect(final ConnectionCallback callback) {
        // The subclasses are registered before Parse.initialize, as the Parse SDK requires.
        ParseObject.registerSubclass(ParseHeart.class);
        ParseObject.registerSubclass(ParseUnlockedBand.class);
        Parse.initialize(new Parse.Configuration.Builder(context)
                .applicationId(configuration.getParseApplicationId())
                .clientKey(configuration.getParseClientKey())
                .server(configuration.getParseServerUrl())
                .build());
        ParseQuery<ParseObject> query = ParseQuery.getQuery("UserInformation");
        // Tries the network first and falls back to cached results if the network query fails.
        query.setCachePolicy(ParseQuery.CachePolicy.NETWORK_ELSE_CACHE);
        query.whereEqualTo("bodUserId", deviceIdentity.getUserId());
        query.findInBackground(new FindCallback<ParseObject>() {
            @Override
            public void done(List<ParseObject> objectList, ParseException e) {
                // Errors from both the find and the save go to onError. A null callback means the
                // outcome is simply dropped.
                if (e != null) {
                    if (callback != null) callback.onError(e);
                } else {
                    // Reuse the user's record if one exists, otherwise create it
                    ParseObject userInfo;
                    // With no match a new record is created. With several matches only the first
                    // is updated.
                    if (objectList.size() == 0) {
                        userInfo = ParseObject.create("UserInformation");
                        userInfo.put("bodUserId", deviceIdentity.getUserId());
                    } else {
                        userInfo = objectList.get(0);
                    }
                    // On a new record the counter is not yet set, so the increment starts it at 1.
                    userInfo.increment("runCount");
                    userInfo.put("platform", "android");
                    userInfo.put("appVersion", AndroidUtils.version(context));
                    userInfo.saveInBackground(new SaveCallback() {
                        @Override
                        public void done(ParseException e) {
                            if (e != null) {
                                if (callback != null) callback.onError(e);
                            } else {
                                if (callback != null) callback.onConnected();
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Hearts are synchronized before unlocks, and a ParseException from the hearts step stops the
     * run before any unlocks are touched.
     */
    public void synchronize(BandRepository repo) throws ParseException {
        synchronizeHearts(repo);
        synchronizeUnlockedBands(repo);
    }

    // Uploads hearts only known locally, then stores hearts only known in the cloud
    private void synchronizeHearts(BandRepository repo) throws ParseException {
        // Records are matched by band index only, so a local and a cloud heart for the same index
        // count as matched even when their hearted values differ. Example: local {3,5} and cloud
        // {5,7} upload a heart for 3 and store 7 locally.
        List<ParseHeart> cloudHearts = getHearts();
        List<Heart> localHearts = repo.getHearts();
        for(Heart heart: localHearts){
            ParseHeart cloudHeart = findCloudHeart(cloudHearts, heart);
            if(cloudHeart == null){
                createHeart(heart.getBandIndex(), heart.isHearted());
            }
        }
        // This loop walks the list fetched before the uploads, so hearts just created above are
        // not written back to the repository.
        for(ParseHeart cloudHeart : cloudHearts){
            Heart localHeart = findLocalHeart(localHearts, cloudHeart);
            if(localHeart == null){
                repo.setHeart(cloudHeart.getBandIndex(), cloudHeart.isHearted());
            }
        }

    }

    // Uploads unlocks only known locally, then stores unlocks only known in the cloud
    private void synchronizeUnlockedBands(BandRepository repo) throws ParseException {
        // Same two-way pass as for hearts, matched by band index, with the unlock date carried
        // across in each direction.
        List<ParseUnlockedBand> cloud = getUnlockedBands();
        List<UnlockedBand> local = repo.getUnlocks();
        for(UnlockedBand unlockedBand : local){
            ParseUnlockedBand cloudUnlockedBand = findCloudUnlockedBand(cloud, unlockedBand);
            if(cloudUnlockedBand == null){
                createUnlockedBand(unlockedBand.getBandIndex(), unlockedBand.getUnlockDate());
            }
        }
        for(ParseUnlockedBand cloudUnlockedBand : cloud){
            UnlockedBand localUnlockedBand = findLocalUnlockedBand(local, cloudUnlockedBand);
            if(localUnlockedBand == null){
                repo.unlockBand(cloudUnlockedBand.getBandIndex(), cloudUnlockedBand.getUnlockDate());
            }
        }
    }


    /**
     * Linear search that returns the first local unlock with the same band index, or null.
     */
    private UnlockedBand findLocalUnlockedBand(List<UnlockedBand> local, ParseUnlockedBand cloudUnlockedBand) {
        UnlockedBand found = null;
        for(UnlockedBand unlockedBand : local){
            if(unlockedBand.getBandIndex() == cloudUnlockedBand.getBandIndex()){
                found = unlockedBand;
                break;
            }
        }
        return found;
    }

    /**
     * Blocking save. The bodUserId is already set by create, so the record shows up in this user's
     * queries.
     */
    public void createUnlockedBand(int bandIndex, DateTime unlockDate) throws ParseException {
        ParseUnlockedBand unlockedBand = (ParseUnlockedBand) create(ParseUnlockedBand.class);
        unlockedBand.setBandIndex(bandIndex);
        unlockedBand.setUnlockDate(unlockDate);
        unlockedBand.save();
    }

    /**
     * Queues a blocking create. A ParseException is only logged.
     */
    public void unlock(final int bandIndex, final DateTime dateTime) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    createUnlockedBand(bandIndex, dateTime);
                } catch (ParseException e) {
                    Log.e(TAG, "Saving heart failed. Will retry later.");
                }
            }
        });
    }

    /**
     * Each call queues a new Heart record; it does not look up existing records for the index
     * first.
     */
    public void setHeart(final int bandIndex, final boolean value) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    createHeart(bandIndex, value);
                } catch (ParseException e) {
                    Log.e(TAG, "Saving heart failed. Will retry later.");
                }
            }
        });
    }

    private ParseUnlockedBand findCloudUnlockedBand(List<ParseUnlockedBand> cloud, UnlockedBand unlockedBand) {
        ParseUnlockedBand found = null;
        for(ParseUnlockedBand cloudUnlockedBand : cloud){
            if(cloudUnlockedBand.getBandIndex() == unlockedBand.getBandIndex()){
                found = cloudUnlockedBand;
                break;
            }
        }
        return found;
    }

    /**
     * Blocking query for this user's unlocks, typed through the registered ParseUnlockedBand
     * subclass.
     */
    public List<ParseUnlockedBand> getUnlockedBands() throws ParseException {
        ParseQuery<ParseUnlockedBand> query = ParseQuery.getQuery(ParseUnlockedBand.class);
        query.whereEqualTo("bodUserId", deviceIdentity.getUserId());
        return query.find();
    }

    public void createHeart(int bandIndex, boolean hearted) throws ParseException {
        ParseHeart cloudHeart = (ParseHeart) create(ParseHeart.class);
        cloudHeart.setBandIndex(bandIndex);
        cloudHeart.setHearted(hearted);
        cloudHeart.save();
    }

    /**
     * Blocking query on the "Heart" class, filtered to this user.
     */
    public List<ParseHeart> getHearts() throws ParseException {
        ParseQuery<ParseHeart> query = ParseQuery.getQuery("Heart");
        query.whereEqualTo("bodUserId", deviceIdentity.getUserId());
        return query.find();
    }

    private Heart findLocalHeart(List<Heart> localHearts, ParseHeart cloudHeart) {
        Heart found = null;
        for(Heart heart: localHearts){
            if(heart.getBandIndex() == cloudHeart.getBandIndex()){
                found = heart;
                break;
            }
        }
        return found;
    }

    /**
     * Instantiates the registered subclass and stamps the user id, which ties every record made
     * here to the queries above.
     */
    private BodParseObject create(Class subclass) {
        BodParseObject object = (BodParseObject) ParseObject.create(subclass);
        object.setBodUserId(deviceIdentity.getUserId());
        return object;
    }

    private ParseHeart findCloudHeart(List<ParseHeart> cloudHearts, Heart heart) {
        ParseHeart found = null;
        for(ParseHeart cloudHeart: cloudHearts){
            if(cloudHeart.getBandIndex() == heart.getBandIndex()){
                found = cloudHeart;
                break;
            }
        }
        return found;
    }

    /**
     * Deletes hearts, then unlocks, then user info, one blocking delete per record. An exception
     * stops the sequence, so later classes are left in place.
     */
    public void deleteUserData() throws ParseException {
        ParseQuery<ParseHeart> heartQuery = ParseQuery.getQuery("Heart");
        heartQuery.whereEqualTo("bodUserId", deviceIdentity.getUserId());
        for(BodParseObject found : heartQuery.find()){
            found.delete();
        }

        ParseQuery<ParseUnlockedBand> unlockedQuery = ParseQuery.getQuery("UnlockedBand");
        unlockedQuery.whereEqualTo("bodUserId", deviceIdentity.getUserId());
        for(BodParseObject found : unlockedQuery.find()){
            found.delete();
        }

        ParseQuery<ParseObject> userInfoQuery = ParseQuery.getQuery("UserInformation");
        userInfoQuery.whereEqualTo("bodUserId", deviceIdentity.getUserId());
        for(ParseObject found : userInfoQuery.find()){
            found.delete();
        }
    }

    /**
     * Runs synchronize on the executor. A ParseException there is logged and the task ends.
     */
    public void synchronizeInBackground(final BandRepository bandRepository) {
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                try {
                    Log.e(TAG, "Synchronizing repository with Parse.");
                    synchronize(bandRepository);
                } catch (ParseException e) {
                    Log.e(TAG, "Synchronization failed. Will retry later.");
                }
            }
        });
    }

    /**
     * Receives the outcome of connect: onConnected after the user record saves, onError after a
     * failed find or save.
     */
    public static interface ConnectionCallback {
        void onConnected();
        void onError(Exception e);

    }
}
