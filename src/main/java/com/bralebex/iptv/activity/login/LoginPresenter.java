/*
 * Runs the start-up screen of the IPTV client. It checks for a newer app build, checks the
 * subscription account, syncs the channel list into the local database, and then hands the stored
 * channels and categories to the view. subscribe() starts the chain: checkUpdate either shows an
 * update prompt or calls validateUser. validateUser uses the expiry dates to block, warn or call
 * getChannelData, and getChannelData stores the server list through insertDataToDB and then runs
 * login. Every network call runs on the io scheduler, returns on the main thread and joins one
 * CompositeSubscription, so subscribe must run before any of them. The update path downloads the
 * package on a plain thread and installs it only when its package name and signatures match the
 * installed app; otherwise it falls back to validateUser.
 */
package com.bralebex.iptv.activity.login;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bralebex.iptv.R;
import com.bralebex.iptv.activity.renew.RenewActivity;
import com.bralebex.iptv.data.bean.AccountStatus;
import com.bralebex.iptv.data.bean.AppVersion;
import com.bralebex.iptv.data.bean.AvailableChannel;
import com.bralebex.iptv.data.bean.Category;
import com.bralebex.iptv.data.bean.CategoryUpdate;
import com.bralebex.iptv.data.bean.Channel;
import com.bralebex.iptv.data.bean.ChannelDetails;
import com.bralebex.iptv.data.bean.User;
import com.bralebex.iptv.data.source.AppVersionRepository;
import com.bralebex.iptv.data.source.UserRepository;
import com.bralebex.iptv.data.source.UserSource;
import com.bralebex.iptv.database.CategoryChannelHelper;
import com.bralebex.iptv.database.ChannelHelper;
import com.bralebex.iptv.service.AppUpdateService;
import com.bralebex.iptv.util.ConfigUtil;
import com.bralebex.iptv.util.PlatformUtil;
import com.bralebex.iptv.util.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Presenter side of LoginContract: the view supplies the Context for package queries and receives
 * each outcome as a show, dismiss or start call.
 */
public class LoginPresenter implements LoginContract.Presenter {

    private static final String TAG = "LoginPresenter";
    private UserRepository mUserRepository;
    private AppVersionRepository mAppVersionRepository;
    private LoginContract.View mView;
    /**
     * Created anew in subscribe(), and each request adds its Subscription here. After
     * unsubscribe() has run, RxJava unsubscribes anything added later at once, so a reused
     * presenter needs subscribe() again first.
     */
    private CompositeSubscription mSubscription;
    /**
     * Must be an Activity: dialogs are built on it, and it is cast for startActivityForResult,
     * startActivity and runOnUiThread.
     */
    private Context context;
    /**
     * Static and reloaded from the app assets by every constructor call; all dialogs here set
     * their text fonts from typefaceBook.
     */
    public static Typeface typefaceBook, typefaceMedium;
    /**
     * Set by showDownloadDialog. The download thread writes progress into downloadProcess, and
     * installApp or downloadAppFail close alertDialog.
     */
    private AlertDialog alertDialog;
    private ProgressBar downloadProcess;
    /**
     * downloadURL is taken from the remote version in checkUpdate before the prompt appears, and
     * the download thread reads it; updateFile holds the saved package path once the copy loop
     * ends.
     */
    private String downloadURL, updateFile;

    /**
     * Built without a Looper argument, so it posts to the looper of the thread that constructs the
     * presenter; it schedules the automatic continue of the expiry warning.
     */
    private Handler handler = new Handler();
    /**
     * Kept as a field so the runnable, the continue button and the dismiss listener all act on the
     * same warning dialog.
     */
    private Dialog expiryDaysDialog;
    /**
     * Auto-continue for the expiry warning, posted 5000 ms after the dialog shows; it closes the
     * dialog and fetches channels, just as the continue button does.
     */
    private Runnable runnable = () -> {
        dismissExpiryDaysDialog();
        getChannelData();
    };

    /**
     * Fonts are loaded here, so they exist before any dialog is built; both repositories come from
     * getInstance().
     */
    LoginPresenter(LoginContract.View view, Context context) {
        mView = view;
        this.context = context;
        mUserRepository = UserRepository.getInstance();
        mAppVersionRepository = AppVersionRepository.getInstance();
        typefaceBook = Typeface.createFromAsset(context.getAssets(), "fonts/circular_std_book.otf");
        typefaceMedium = Typeface.createFromAsset(context.getAssets(),
                "fonts/circular_std_medium.otf");
    }

    /**
     * A fresh CompositeSubscription replaces any earlier one, so it no longer tracks requests from
     * a prior run; the update check is always the first request.
     */
    @Override
    public void subscribe() {
        mSubscription = new CompositeSubscription();
        checkUpdate();
    }

    /**
     * Cancels every request added since the last subscribe(); before any subscribe() the field is
     * null and nothing happens.
     */
    @Override
    public void unsubscribe() {
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
    }

    /**
     * Runs after getChannelData has stored the channels and only checks the account state. A user
     * who is not authorized or not active is reported, and one whose active connections have
     * reached the maximum is rejected: activeConn 2 with maxConn 2 is rejected, while 1 of 2
     * passes with no call to the view.
     */
    @Override
    public void login() {
        Subscription subscription = mUserRepository.login(mView.getContext())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A device rejected by the source gets the illegal-device message. A
                        // timeout first asks whether the internet is reachable, to choose between
                        // a service timeout and a network error. Any other failure shows the
                        // network error.
                        if(e instanceof UserSource.IllegalDeviceException){
                            mView.dismissLogin();
                            mView.showIllegalArgs();
                        } else if (e instanceof SocketTimeoutException){
                            checkInternetAvailability();
                        } else{
                            mView.dismissLogin();
                            mView.showNetworkError();
                        }
                    }

                    @Override
                    public void onNext(User user) {
                        // The authorized test runs first, so an unauthorized user never reaches
                        // the connection test.
                        if (!user.authorized) {
                            mView.reportUser(user.name);
                            return;
                        }

                        if (!user.active) {
                            mView.reportUser(user.name);
                            return;
                        }
                        if(user.activeConn>=user.maxConn){
                            mView.showConnectionReject(user.name);
                            return;
                        }
                    }
                });

        mSubscription.add(subscription);
    }

    /**
     * Passes the update time saved by the previous successful fetch.
     */
    @Override
    public void getChannelData() {
        Subscription subscription = mUserRepository.getChannels(mView.getContext(), ConfigUtil
                .getInstance
                        (context).getLastChannelUpdatedAt())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<ChannelDetails>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        if(e instanceof UserSource.IllegalDeviceException){
                            mView.showIllegalArgs();
                        } else if (e instanceof SocketTimeoutException){
                            checkInternetAvailability();
                        } else{
                            mView.showNetworkError();
                        }
                    }

                    @Override
                    public void onNext(ChannelDetails channelDetails) {
                        // Only status 200 moves on; any other status ends the chain with no view
                        // call. The new update time is saved before the database work, so the next
                        // fetch sends it even if the merge below throws.
                        if(channelDetails.getStatus() == 200) {
                            List<AvailableChannel> channelList = channelDetails.getAvailableChannels();
                            Log.e(TAG, "onNext: "+channelList.size());

                            ConfigUtil.getInstance(context).setLastChannelUpdatedAt
                                    (channelDetails.getLastUpdatedTime());

                            // insertDataToDB starts the player through the view itself; login()
                            // then makes its account checks afterwards.
                            insertDataToDB(channelList);
                            login();
                        }
                    }

                });

        mSubscription.add(subscription);
    }

    /**
     * Shows the login progress first. The result handlers dismiss it again, and on a timeout
     * checkInternetAvailability does.
     */
    @Override
    public void validateUser() {
        mView.showLogin();
        Subscription subscription = mUserRepository.accountStatus(mView.getContext())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AccountStatus>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        e.printStackTrace();
                        if (e instanceof UserSource.IllegalDeviceException) {
                            mView.dismissLogin();
                            mView.showIllegalArgs();
                        } else if (e instanceof SocketTimeoutException) {
                            checkInternetAvailability();
                        } else {
                            Log.e(TAG, "LOGIN onError: ");
                            mView.dismissLogin();
                            mView.showNetworkError();
                        }
                    }

                    @Override
                    public void onNext(AccountStatus accountStatus) {
                        mView.dismissLogin();
                        // With status 200 but no result object nothing more happens, so the user
                        // stays on this screen.
                        if (accountStatus.mStatus == 200) {
                            String CURRENT_DATE;
                            String RUNNING_DATE;
                            String EXPIRED_DATE;
                            String EXPIRED_AT;
                            if (accountStatus.mResult != null) {
                                // The current date arrives as text in the "yyyy-MM-dd HH:mm:ss"
                                // pattern. Creation and expiry arrive as numeric strings:
                                // parseLong reads them and epochToDate turns them into text before
                                // the same pattern parses the expiry.
                                CURRENT_DATE = accountStatus.mResult.mCurrentDate;
                                RUNNING_DATE = accountStatus.mResult.mCreatedAt;
                                EXPIRED_AT = accountStatus.mResult.mExpireAt;
                                EXPIRED_DATE = accountStatus.mResult.mExpDate;

                                Log.i(TAG, "CURRENT_DATE: " + CURRENT_DATE);
                                Log.i(TAG, "RUNNING_DATE: " + RUNNING_DATE);
                                Log.i(TAG, "EXPIRED_AT: " + EXPIRED_AT);
                                Log.i(TAG, "EXPIRED_DATE: " + EXPIRED_DATE);
                                long DAYS_LEFT = 0;
                                Date currentDate = Utility.formatDate("yyyy-MM-dd HH:mm:ss",
                                        CURRENT_DATE);

                                String expDate;
                                Date expiredDate = null;
                                // With no expiry date, expDate becomes empty and expiredDate stays
                                // null, so MIN_LEFT below stays 0 and the expired dialog is shown.
                                if (EXPIRED_DATE != null) {
                                    expDate = Utility.epochToDate(Long.parseLong(EXPIRED_DATE));
                                    Log.e(TAG, "onNext: EPOCH " + expDate);
                                    expiredDate = Utility.formatDate("yyyy-MM-dd HH:mm:ss",
                                            expDate);
                                } else {
                                    expDate = "";
                                }

                                String runningDate = Utility.epochToDate(Long.parseLong(
                                        RUNNING_DATE));
                                // The creation date is saved as text in ConfigUtil.
                                ConfigUtil.getInstance(context).setRunDate(runningDate);
                                Log.e(TAG, "onNext: runningDate " + runningDate);
                                Log.e(TAG, "onNext: DATES " + ConfigUtil.getInstance(context)
                                        .getExpDate() +
                                        "--" + expDate);

                                // The saved expiry is compared before it is overwritten below. A
                                // non-empty stored value whose text differs, ignoring case, from
                                // the new one sets the renew flag. An empty or missing stored
                                // value, as on the first run, never sets it.
                                if (ConfigUtil.getInstance(context).getExpDate() != null && ConfigUtil.getInstance(context).getExpDate().length() > 0) {
                                    if (!ConfigUtil.getInstance(context).getExpDate()
                                            .equalsIgnoreCase(expDate)) {
                                        ConfigUtil.getInstance(context).setAccountRenew(true);
                                    }
                                }

                                // Both values are stored after the comparison above, so the next
                                // validateUser compares against this response.
                                ConfigUtil.getInstance(context).setCreatedDate(CURRENT_DATE);
                                ConfigUtil.getInstance(context).setExpDate(expDate);
                                long MIN_LEFT = 0;
                                // Both differences are taken only when there is an expiry date;
                                // currentDate comes from the response, not the device clock.
                                if (expiredDate != null) {
                                    DAYS_LEFT = Utility.getDateDifference(expiredDate, currentDate);
                                    MIN_LEFT = Utility.getDateDifferenceInMin(expiredDate,
                                            currentDate);
                                }


                                Log.i(TAG, "DAYS_LEFT: " + DAYS_LEFT);
                                Log.i(TAG, "MIN_LEFT: " + MIN_LEFT);

                                Log.i(TAG, "DAYS_LEFT_1: " + DAYS_LEFT);

                                // The branch order matters. MIN_LEFT 0 comes first, then any
                                // DAYS_LEFT up to 10 shows the warning with one day added:
                                // DAYS_LEFT 3 shows 4, and DAYS_LEFT 0 with minutes still left
                                // shows 1. Above 10 the channels load with no prompt.
                                if (MIN_LEFT == 0) {
                                    showExpiredDialog();
                                } else if (DAYS_LEFT <= 10) {
                                    showExpiryDaysDialog(DAYS_LEFT + 1);
                                } else if (DAYS_LEFT > 10) {
                                    getChannelData();
                                } else {
                                    showExpiredDialog();
                                }


                            }
                        } else if (accountStatus.mStatus == 204) {
                            // Status 204 uses the server's message when present and falls back to
                            // the invalid-credentials string; any other status shows that string
                            // directly.
                            String msg = accountStatus.mMessage != null ? accountStatus.mMessage :
                                    context.getString(R.string.invalid_credentials);
                            mView.invalidCredentials(msg);
                        } else {
                            mView.invalidCredentials(context.getString(R.string.invalid_credentials));
                        }
                    }
                });

        mSubscription.add(subscription);
    }

    /**
     * Merges the server's category list into the two local tables and builds a change summary.
     * Each change is a CategoryUpdate whose first flag marks a category rather than a channel and
     * whose last number is 0 for kept, 1 for added and 2 for removed. It is called from
     * getChannelData's onNext, so the database work runs on the main thread.
     */
    private void insertDataToDB(List<AvailableChannel> availableChannelList) {

        Log.e(TAG, "categoryChannelList: " + availableChannelList.size());
        ChannelHelper channelHelper = new ChannelHelper(context);
        CategoryChannelHelper categoryChannelHelper = new CategoryChannelHelper(context);
        // Filled below only from channels the store lists as deleted; while modified categories
        // are merged, it keeps those stream ids from being inserted again.
        List<String> deletedChnID = new ArrayList<>();
        List<Category> categoryList = categoryChannelHelper.getCategoryDataList();
        // Taken before any insert or delete. The removal pass looks up channels of a vanished
        // category in this list, so channels inserted during this call are not in it.
        List<Channel> channelList = channelHelper.getAvailableChannelDataList(true);
        List<CategoryUpdate> categoryUpdateList = new ArrayList<>();
        // Server categories that already exist locally and carry isModified 1; their channels are
        // merged one by one further down.
        List<AvailableChannel> favList = new ArrayList<>();

        Log.e(TAG, "insertDataToDB: " + categoryList.size());
        // An empty category table means the first run: everything is inserted as is and nothing is
        // summarised.
        if (categoryList.size() > 0) {

            //iterate & first find new Category
            for (AvailableChannel availableChannel : availableChannelList) {
                boolean catExists = false;
                for (Category category : categoryList) {
                    // Categories are matched by id ignoring case. A kept category is recorded with
                    // status 0 so the removal pass finds its id; the summary ignores status 0.
                    if (availableChannel.getCategoryId().equalsIgnoreCase
                            (category.getCategoryId())) {
                        //Category exists add entry for UI
                        categoryUpdateList.add(new CategoryUpdate(true, availableChannel
                                .getCategoryId(), availableChannel.getCategoryName(), "", 0));
                        if (availableChannel.getIsModified() == 1) {
                            favList.add(availableChannel);
                        }
                        catExists = true;
                        break;
                    }
                }

                // A category not stored yet gets all its channels and the category row inserted,
                // and each channel plus the category itself is recorded as added.
                if (!catExists) {
                    //Category does not exists ADD new category to DB
                    //1.ADD new CHANNELS
                    //2.ADD new CATEGORY
                    Log.e(TAG, "insertDataToDB: ADD NEW CATEGORY");
                    List<Channel> channels = availableChannel.getChannels();
                    channelHelper.insert(channels);
                    for (int i = 0; i < channels.size(); i++) {
                        Channel channel = channels.get(i);
                        categoryUpdateList.add(new CategoryUpdate(false, channel.getCategoryId(),
                                channel.getName(), "", 1));
                    }
                    categoryUpdateList.add(new CategoryUpdate(true, availableChannel
                            .getCategoryId(), availableChannel
                            .getCategoryName(), "", 1));

                    Category category = new Category();
                    category.setCategoryName(availableChannel.getCategoryName());
                    category.setCategoryId(availableChannel.getCategoryId());
                    category.setIsModified(availableChannel.getIsModified());
                    categoryChannelHelper.insert(category);
                }
            }

            // Removal pass: a stored category whose id appears in no entry of categoryUpdateList
            // was not sent this time. Channel entries carry their category id too, so either kind
            // of entry keeps it.
            for (Category category : categoryList) {
                boolean delCatExists = false;
                // "1234" is the id given below to the Favourites category created on the first
                // run; skipping it means this pass never removes it.
                if (category.getCategoryId().equalsIgnoreCase("1234")) {
                    continue;
                }
                for (CategoryUpdate update : categoryUpdateList) {

                    if (update.getId().equalsIgnoreCase(String.valueOf(category
                            .getCategoryId()))) {
                        //Category exists --- NOT DELETED
                        delCatExists = true;
                        break;
                    }
                }

                if (!delCatExists) {

                    //Category no longer sent by the server: delete it and its channels from DB
                    categoryChannelHelper.deleteCategory(category.getCategoryId());
                    // Channels of the removed category are found in the snapshot by parent id, and
                    // each is recorded as removed; the category's own entry uses getId() and its
                    // name.
                    for (int i = 0; i < channelList.size(); i++) {
                        if (channelList.get(i).getParentId().equalsIgnoreCase(category
                                .getCategoryId())) {
                            Log.e(TAG, "insertDataToDB Channel Deleted: ");
                            channelHelper.deleteChannelFromDB(String.valueOf(channelList.get(i)
                                    .getParentId()));
                            categoryUpdateList.add(new CategoryUpdate(false, String.valueOf
                                    (channelList.get(i).getParentId()), channelList.get(i).getName
                                    (), "", 2));
                        }
                    }
                    categoryUpdateList.add(new CategoryUpdate(true, String.valueOf(category
                            .getId()), category.getCategoryName(), "", 2));
                }
            }
        } else {
            // First run: each server category's channels and its category row are inserted without
            // summary entries, so the resulting message is empty.
            Log.e(TAG, "insertDataToDB: INITIAL RUN");
            for (int i = 0; i < availableChannelList.size(); i++) {
                channelHelper.insert(availableChannelList.get(i).getChannels());
                Category category = new Category();
                category.setCategoryName(availableChannelList.get(i).getCategoryName());
                category.setCategoryId(availableChannelList.get(i).getCategoryId());
                category.setIsModified(availableChannelList.get(i).getIsModified());
                categoryChannelHelper.insert(category);
            }

            //CREATE FAV CATEGORY ONLY ONCE
            Category favCategory = new Category();
            // Created only in this branch, which runs only while the category table is empty, so
            // the Favourites row is added once.
            favCategory.setCategoryId("1234");
            favCategory.setCategoryName("Favourites");
            favCategory.setCategoryType("Favourites");
            favCategory.setParentId(123);
            categoryChannelHelper.insert(favCategory);
        }

        // Collects the stream ids of channels the store returns for "1"; the contains check keeps
        // each id once, so two rows with the same id give one entry.
        List<Channel> oldDeletedChnList = channelHelper.getDeletedChannels("1");
        for(Channel channel: oldDeletedChnList){
            if(deletedChnID.size()>0){
                if(!deletedChnID.contains(channel.getStreamId())){
                    deletedChnID.add(channel.getStreamId());
                }
            } else{
                deletedChnID.add(channel.getStreamId());
            }
        }

        // For each modified category, the server channels are compared by stream id with what is
        // stored under that category id; only the ones missing locally are inserted.
        if (favList.size() > 0) {
            for (int i = 0; i < favList.size(); i++) {
                AvailableChannel availableChannel = favList.get(i);

                List<Channel> categoryChannels = channelHelper.getChannelCategoryIdFromDB(availableChannel
                        .getCategoryId());
                for (Channel newChannel : availableChannel.getChannels()) {
                    // When deletedChnID holds ids, a channel listed there is skipped before the
                    // stored-channel check; otherwise the same check runs as in the else branch.
                    if (deletedChnID.size() > 0) {
                        if (deletedChnID.contains(newChannel.getStreamId())) {
                            Log.e(TAG, "CHANNEL ALREADY EXISTS");
                            continue;
                        } else {

                            //ADD CHANNEL ELSE
                            boolean exists = false;
                            for (Channel storedChannel : categoryChannels) {
                                if (storedChannel.getStreamId().equals(newChannel.getStreamId())) {
                                    exists = true;
                                    break;
                                }
                            }
                            if (exists) {
                                continue;
                            } else {
                                categoryUpdateList.add(new CategoryUpdate(false, newChannel
                                        .getCategoryId(), newChannel.getName(), "", 1));
                                // The server channel is copied field by field into a new row whose
                                // parent id is the category id, the field the removal pass matches
                                // on.
                                Channel oldChannel = new Channel();
                                oldChannel.setName(newChannel.getName());

                                oldChannel.setStreamType(newChannel.getStreamType());
                                oldChannel.setTypeName(newChannel.getTypeName());
                                oldChannel.setStreamId(newChannel.getStreamId());
                                oldChannel.setStreamIcon(newChannel.getStreamIcon());
                                oldChannel.setCategoryName(newChannel.getCategoryName());
                                oldChannel.setTvArchiveDuration(newChannel.getTvArchiveDuration());
                                oldChannel.setCategoryId(newChannel.getCategoryId());
                                oldChannel.setLive(newChannel.getLive());
                                oldChannel.setParentId(availableChannel.getCategoryId());
                                oldChannel.setFavorite(newChannel.isFavorite());
                                channelHelper.insert(oldChannel);
                            }

                        }
                    } else {

                        // Same lookup and copy as above, used when no deleted ids were collected.
                        boolean exists = false;
                        for (Channel storedChannel : categoryChannels) {
                            if (storedChannel.getStreamId().equals(newChannel.getStreamId())) {
                                exists = true;
                                break;
                            }
                        }
                        //ADD CHANNEL
                        if (exists) {
                            continue;
                        } else {
                            categoryUpdateList.add(new CategoryUpdate(false, newChannel
                                    .getCategoryId(), newChannel.getName(), "", 1));
                            Channel oldChannel = new Channel();
                            oldChannel.setName(newChannel.getName());

                            oldChannel.setStreamType(newChannel.getStreamType());
                            oldChannel.setTypeName(newChannel.getTypeName());
                            oldChannel.setStreamId(newChannel.getStreamId());
                            oldChannel.setStreamIcon(newChannel.getStreamIcon());
                            oldChannel.setCategoryName(newChannel.getCategoryName());
                            oldChannel.setTvArchiveDuration(newChannel.getTvArchiveDuration());
                            oldChannel.setCategoryId(newChannel.getCategoryId());
                            oldChannel.setLive(newChannel.getLive());
                            oldChannel.setParentId(availableChannel.getCategoryId());
                            oldChannel.setFavorite(newChannel.isFavorite());
                            channelHelper.insert(oldChannel);
                        }
                    }
                }
            }
        }

        // The progress view is closed before the summary is built and the player starts.
        mView.dismissLogin();

        Log.e(TAG, "insertDataToDB categoryUpdateList: " + categoryUpdateList.size());
        String addedCategoryNames = "";
        String deletedCategoryNames = "";
        String addedChannelNames = "";
        String deletedChannelNames = "";
        int addedCat = 0;
        int deletedCat = 0;
        int addedChnNew = 0;
        int deletedChn = 0;

        // Summary pass: status 0 entries, the kept categories, fail both inner tests and are not
        // counted.
        for (CategoryUpdate update : categoryUpdateList) {
            if (update.getIsCategory()) {
                if (update.getIsDeleted() == 1) {
                    Log.e(TAG, "insertDataToDB Category 1: " + update.getName());
                    addedCat += 1;
                    // The trim test finds the first name, so the list reads "A, B" with no leading
                    // comma.
                    addedCategoryNames = addedCategoryNames.trim().length() == 0 ? update.getName
                            () : addedCategoryNames + ", " + update.getName();
                } else if (update.getIsDeleted() == 2) {
                    Log.e(TAG, "insertDataToDB Category 2: " + update.getName());
                    deletedCat += 1;
                    deletedCategoryNames = deletedCategoryNames.trim().length() == 0 ? update
                            .getName() :
                            String.format("%s, %s", deletedCategoryNames, update.getName());
                }

            } else {
                if (update.getIsDeleted() == 1) {
                    Log.e(TAG, "insertDataToDB Channel 1: " + update.getName());
                    addedChnNew += 1;

                    // Added channel names are joined with a space and a trailing " \n": "A" then
                    // "B" gives "A\n B \n".
                    addedChannelNames = addedChannelNames.trim().length() == 0 ? update.getName
                            () + "\n" :
                            String.format("%s %s \n", addedChannelNames, update.getName());
                } else if (update.getIsDeleted() == 2) {
                    deletedChn += 1;
                    deletedChannelNames = deletedChannelNames.trim().length() == 0 ? update
                            .getName() + "\n" :
                            String.format("%s, %s \n", deletedChannelNames, update.getName());
                    Log.e(TAG, "insertDataToDB Channel 2: " + update.getName());
                }
            }
        }

        // Each section appears only when it has entries. One new category "Sports" with channels
        // "A" and "B" gives "Bouquets:\nAdded: 1 (Sports)\n\nChannels:\nAdded: 2\nA\n B \n", and
        // trim() drops the final " \n". No changes give an empty string.
        String msg = ((addedCat == 0 && deletedCat == 0) ? "" : "Bouquets:\n") + (addedCat != 0 ?
                "Added: " + addedCat + " (" + addedCategoryNames + ")" : "") + (deletedCat != 0 ?
                "\nDeleted: " + deletedCat + " (" + deletedCategoryNames + ")" : "") +
                ((addedChnNew == 0 && deletedChn == 0) ? "" :
                        "\n\nChannels:\n") + (addedChnNew != 0 ?
                "Added: " + addedChnNew + "\n" + addedChannelNames : "") +
                (deletedChn != 0 ?
                        "\nDeleted: " + deletedChn + " (" + deletedChannelNames + ")" : "");

        Log.e(TAG, "insertDataToDB MSG: " + msg);
        // Both lists are read again after all inserts and deletes, so the player receives the
        // merged state.
        mView.startPlayerActivity(channelHelper.getAvailableChannelDataList(false),
                categoryChannelHelper.getCategoryDataList(), msg.trim());
    }

    /**
     * Shown when no minutes remain. A touch outside does not close it; its buttons open renewal or
     * exit the app. The account fills both placeholders of the format string.
     */
    private void showExpiredDialog() {
        String account = PlatformUtil.getUserAccount(context);
        Log.e(TAG, "showExpiredDialog: ");
        String dialogExpiredMsg = String.format(Locale.US, context.getResources().getString(R
                .string.dialog_expired_msg_csc), account, account);
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.expiry_dialog);
        dialog.setCanceledOnTouchOutside(false);

        TextView title = dialog.findViewById(R.id.title_text);
        TextView content = dialog.findViewById(R.id.content_text);
        Button button1 = dialog.findViewById(R.id.button1);
        Button button2 = dialog.findViewById(R.id.button2);

        button2.setText(R.string.dialog_exit_button);
        button1.setText(context.getString(R.string.enter_renewal_coupon_txt));
        title.setText(context.getString(R.string.dialog_expired_title));
        content.setText(dialogExpiredMsg);

        title.setTypeface(typefaceBook);
        content.setTypeface(typefaceBook);
        button1.setTypeface(typefaceBook);
        button2.setTypeface(typefaceBook);

        button1.requestFocus();
        // Opens RenewActivity for a result with request code 0; this dialog stays open behind it.
        button1.setOnClickListener(v -> {
            Intent intent = new Intent(context, RenewActivity.class);
            ((Activity) context).startActivityForResult(intent, 0);
        });

        button2.setOnClickListener(v -> {
            Utility.exitApp();
        });
        dialog.show();
    }

    /**
     * Does nothing when no warning was built or it is already closed. Closing it fires the dismiss
     * listener, which removes the pending auto-continue.
     */
    private void dismissExpiryDaysDialog() {
        if (expiryDaysDialog != null && expiryDaysDialog.isShowing()) {
            expiryDaysDialog.dismiss();
        }
    }

    /**
     * Warns that the account ends in the given number of days and, unless closed earlier,
     * continues to the channels after 5 seconds; validateUser has already added one to the count.
     */
    private void showExpiryDaysDialog(long days) {
        String expiryDays = "" + days;
        String account = PlatformUtil.getUserAccount(context);

        // The format string receives the day count four times and the account twice, in the order
        // listed.
        String dialogExpiryDaysMsg = String.format(Locale.US, context.getString(R.string
                .dialog_expirydays_msg_csc), expiryDays, account, expiryDays, expiryDays, account,
                expiryDays);
        Log.e(TAG, "showExpiryDaysDialog: "+dialogExpiryDaysMsg );
        expiryDaysDialog = new Dialog(context, R.style.CustomDialog);
        expiryDaysDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        expiryDaysDialog.getWindow().setBackgroundDrawable(new ColorDrawable(
                android.graphics.Color.TRANSPARENT));
        expiryDaysDialog.setContentView(R.layout.expiry_dialog);
        expiryDaysDialog.setCanceledOnTouchOutside(false);

        TextView title = expiryDaysDialog.findViewById(R.id.title_text);
        TextView content = expiryDaysDialog.findViewById(R.id.content_text);
        Button button1 = expiryDaysDialog.findViewById(R.id.button1);
        Button button2 = expiryDaysDialog.findViewById(R.id.button2);

        // Continue dismisses first, so the dismiss listener drops the queued runnable and
        // getChannelData runs once instead of again after 5 seconds.
        button1.setText(context.getString(R.string.continue_to_channels_txt));
        button2.setText(context.getString(R.string.enter_renewal_coupon_txt));

        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismissExpiryDaysDialog();
                getChannelData();
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, RenewActivity.class);
                ((Activity) context).startActivityForResult(intent, 0);
            }
        });

        title.setText(String.format(Locale.US, context.getString(R.string.dialog_expirydays_title),
                expiryDays));
        content.setText(dialogExpiryDaysMsg);
        title.setTypeface(typefaceBook);
        content.setTypeface(typefaceBook);
        button1.setTypeface(typefaceBook);
        button2.setTypeface(typefaceBook);
        expiryDaysDialog.show();

        // Any dismiss, whether from a button, back or the runnable itself, removes the queued
        // runnable so it cannot fire later.
        expiryDaysDialog.setOnDismissListener(dialogInterface -> handler.removeCallbacks(runnable));

        // Arms the auto-continue: the runnable fires 5000 ms from now on the handler's looper,
        // unless a dismiss removes it first.
        handler.postDelayed(runnable, 5000);
    }


    /**
     * Called after a timeout to tell a slow service from a lost connection: a reachable internet
     * shows the service timeout, otherwise the network error shows, and the progress view is
     * closed either way.
     */
    private void checkInternetAvailability(){
        Subscription subscription = mUserRepository.isInternetAvailable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(isAvailable -> {
                    mView.dismissLogin();
                    if(isAvailable){
                        mView.showServiceTimeOut();
                    } else{
                        mView.showNetworkError();
                    }
                });
        mSubscription.add(subscription);
    }

    /**
     * A failure here shows the network error and stops; validateUser is then reached only through
     * onNext or the update path.
     */
    private void checkUpdate() {
        Log.i(TAG, "checkUpdate CALLED: "+getLocalAppVersion() );
        Subscription subscription = mAppVersionRepository.getAppVersion()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<AppVersion>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "onError: checkUpdate");
                        mView.showNetworkError();
                        e.printStackTrace();
                    }

                    @Override
                    public void onNext(AppVersion newVersion) {
                        int localVersion = getLocalAppVersion();
                        Log.e(TAG, "Local version: " + localVersion + ", remote version: " +
                                newVersion.version);
                        // Compares integer version codes: local 12 with remote 13 prompts for the
                        // update, while an equal or lower remote value goes straight to
                        // validateUser.
                        if (localVersion < newVersion.version) {
                            downloadURL = newVersion.downloadUrl;
                            showApkUpdateDialog();
                            return;
                        }

                        validateUser();
                    }
                });


        mSubscription.add(subscription);
    }

    /**
     * Each way out continues exactly once. Update closes the dialog and starts the download, Skip
     * runs validateUser, and back or a touch outside runs it through the cancel listener;
     * dismiss() alone does not fire that listener.
     */
    private void showApkUpdateDialog() {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.expiry_dialog);
        // Unlike the expiry dialogs, a touch outside cancels this one, and the cancel listener
        // treats that as a skip.
        dialog.setCanceledOnTouchOutside(true);

        TextView title = dialog.findViewById(R.id.title_text);
        TextView content = dialog.findViewById(R.id.content_text);

        Button updateBtn = dialog.findViewById(R.id.button1);
        Button skipBtn = dialog.findViewById(R.id.button2);
        updateBtn.setText("Update Now");
        skipBtn.setText(R.string.skip_txt);

        updateBtn.setOnClickListener(v -> {
            dialog.dismiss();
            // The progress dialog is built on this thread before the download thread starts, so
            // downloadProcess is already set when the first bytes arrive.
            showDownloadDialog();
            downloadNewApp();
        });

        skipBtn.setOnClickListener(v -> {
            Log.e(TAG, "onClick: =>showApkUpdateDialog()" );
            validateUser();
            dialog.dismiss();
        });

        // Back or a touch outside closes the dialog as Skip does.
        dialog.setOnCancelListener(d -> validateUser());

        title.setText(R.string.dialog_update_apk_msg);
        content.setText(R.string.dialog_update_apk_msg_desc);
        title.setTypeface(typefaceBook);
        updateBtn.setTypeface(typefaceBook);
        skipBtn.setTypeface(typefaceBook);
        dialog.show();
        updateBtn.requestFocus();
    }

    /**
     * The download runs on a new plain thread outside the CompositeSubscription, so unsubscribe()
     * does not stop it.
     */
    private void downloadNewApp() {
        new Thread(downloadApkRunnable).start();
    }

    private Runnable downloadApkRunnable = new Runnable() {

        @Override
        public void run() {
            URL url;
            String updateFileName;
            HttpURLConnection urlConnection = null;
            InputStream inputStream = null;
            int totalSize = 0; //总文件大小
            int downloadedSize = 0; //已下载大小
            File file;  //记录当前apk下载到本地的位置
            // Without mounted external storage a fixed internal path is used; otherwise the file
            // goes into a subfolder of the public Downloads folder, created if missing.
            if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                updateFileName = "/mnt/innerDisk/update.apk";
                file = new File(updateFileName);
            } else {
                File dir = new File(Environment.getExternalStoragePublicDirectory(Environment
                        .DIRECTORY_DOWNLOADS) + "/AIPTV/");
                if (!dir.exists()) {
                    dir.mkdir();
                }
                String filePath = dir.getPath();
                Log.e(TAG, "APK_DIR: " + filePath);
                file = new File(dir, "update.apk");
                updateFileName = file.getPath();
            }

            try {
                url = new URL(downloadURL);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.connect();
                // The reported content length is used only for the progress percentage.
                totalSize = urlConnection.getContentLength();
                inputStream = urlConnection.getInputStream();
                FileOutputStream outputStream = new FileOutputStream(file);
                byte[] buf = new byte[1024];
                int bytesRead = 0;
                int newProgress = 0;
                while ((bytesRead = inputStream.read(buf)) != -1) {
                    downloadedSize += bytesRead;
                    // Progress is a percentage of the reported length: 512 of 2048 bytes gives 25.
                    newProgress = (int) (((float) downloadedSize / totalSize) * 100);
                    downloadProcess.setProgress(newProgress);
                    outputStream.write(buf, 0, bytesRead);

                }

                // updateFile is set only after the loop has written every byte.
                updateFile = updateFileName;
                Log.e(TAG, "updateFile: " + updateFile);
                outputStream.close();
                inputStream.close();
                urlConnection.disconnect();
                // The copy is installed only when its package name and signatures match the
                // installed app; otherwise the UI thread closes the progress and carries on with
                // validateUser.
                if (!isSignedLikeInstalledApp(file)) {
                    Log.e(TAG, "updateFile does not match the installed package signature");
                    ((Activity) context).runOnUiThread(() -> downloadAppFail());
                    return;
                }
                installApp(updateFile);

            } catch (Exception e) {
                e.printStackTrace();
                // As with a package that does not match, login goes on with the installed app.
                ((Activity) context).runOnUiThread(() -> downloadAppFail());
            }
        }
    };

    /**
     * Reads the archive's package info with its signatures; an unreadable archive or a different
     * package name gives false at once. The installed app's signatures are then compared in order
     * with Arrays.equals, and an archive with no signatures is always refused.
     */
    private boolean isSignedLikeInstalledApp(File apk) {
        PackageManager packageManager = context.getPackageManager();
        PackageInfo archiveInfo = packageManager.getPackageArchiveInfo(apk.getPath(),
                PackageManager.GET_SIGNATURES);
        if (archiveInfo == null || !context.getPackageName().equals(archiveInfo.packageName)) {
            return false;
        }
        try {
            PackageInfo installedInfo = packageManager.getPackageInfo(context.getPackageName(),
                    PackageManager.GET_SIGNATURES);
            return archiveInfo.signatures != null && archiveInfo.signatures.length > 0
                    && Arrays.equals(archiveInfo.signatures, installedInfo.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Closes the progress dialog, hands the file to the system installer and then exits the app
     * whether or not an installer was found.
     */
    private void installApp(String filePath) {
        Log.e(TAG, "installApp: File Path:" + filePath);
        if (null != alertDialog && alertDialog.isShowing()) {
            alertDialog.dismiss();
        }

        dismissProgressDialog(alertDialog);

        File file = new File(filePath);
        Log.e(TAG, "PATH:" + filePath);
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_DEFAULT);

            // From Android M on, the file is shared through the FileProvider registered as the
            // package name plus ".provider", with a read grant; older versions pass a plain file
            // URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // Allow file:// URIs to be passed to the installer
                try {
                    // The method is looked up by name through reflection; if that fails, the error
                    // is printed and the install goes on.
                    Method m = StrictMode.class.getMethod("disableDeathOnFileUriExposure");
                    m.invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                Uri contentUri = FileProvider.getUriForFile(context, context
                        .getApplicationContext().getPackageName() + ".provider", file);
                intent.setDataAndType(contentUri, "application/vnd.android.package-archive");
            } else {
                intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            }
            ((Activity) context).startActivity(intent);
        } catch (ActivityNotFoundException anfe) {
            Toast.makeText(context, "No activity found to open this attachment.", Toast
                    .LENGTH_LONG).show();
        }

        Utility.exitApp();
    }

    /**
     * Unwraps the dialog's context to its base. When that is an Activity, the dismiss is skipped
     * once the Activity is finishing or destroyed; any other base context is dismissed directly.
     */
    public void dismissProgressDialog(AlertDialog dialog) {
        if (dialog != null && dialog.isShowing()) {
            Context context = ((ContextWrapper) dialog.getContext()).getBaseContext();
            if (context instanceof Activity) {
                if (!((Activity) context).isFinishing() && !((Activity) context).isDestroyed()) {
                    dismissWithExceptionHandling(dialog);
                }
            } else {
                dismissWithExceptionHandling(dialog);
            }
        }
    }

    /**
     * Every exception from dismiss() is swallowed, so closing a dialog never stops the caller.
     */
    public void dismissWithExceptionHandling(AlertDialog dialog) {
        try {
            dialog.dismiss();
        } catch (final IllegalArgumentException e) {
            // Do nothing.
        } catch (final Exception e) {
            // Do nothing.
        }
    }

    /**
     * Runs on the UI thread after a failed download or a package that does not match, so login
     * continues with the installed version.
     */
    private void downloadAppFail() {
        dismissProgressDialog(alertDialog);
        validateUser();
    }

    /**
     * The AlertDialog is not cancelable, so it stays up during the download until installApp or
     * downloadAppFail closes it.
     */
    private void showDownloadDialog() {
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_download_layout, null);

        downloadProcess = v.findViewById(R.id.pb_update_progress);
        alertDialog = new AlertDialog.Builder(context)
                .setTitle("downloading...").setView(v).setCancelable(false)
                .show();
    }

    /**
     * Returns the installed versionCode, or 0 when the package lookup fails, which makes any
     * positive remote version count as newer.
     */
    private int getLocalAppVersion() {
        PackageManager packageManager = mView.getContext().getPackageManager();
        PackageInfo packageInfo;
        int versionCode = 0;
        try {
            packageInfo = packageManager.getPackageInfo(mView.getContext()
                    .getPackageName(), PackageManager.GET_CONFIGURATIONS);
            versionCode = packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * Starts AppUpdateService with the intent that createStartIntent builds from the given url.
     */
    private void updateApp(String url) {
        Log.e(TAG, "updateApp: Test 1");
        mView.getContext().startService(AppUpdateService.createStartIntent(mView.getContext(),
                url));
    }

    private void autoLogin(){

    }
}
