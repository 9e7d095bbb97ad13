/*
 * Drives channel playback for the player screen by keeping a full channel list and a narrower list
 * for the current category, and tracking which entry of the narrower list is playing. The
 * constructor picks the saved category and channel from ConfigUtil and opens it at once. Every
 * switch goes through openChannel(), which saves the index and passes the channel to the view.
 * Login, server-message polling and reconnect timers run as RxJava subscriptions collected in one
 * CompositeSubscription. That means subscribe() must run before any of them, and unsubscribe()
 * stops them all together.
 */
package com.bralebex.iptv.activity.player;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bralebex.iptv.R;
import com.bralebex.iptv.activity.login.LoginPresenter;
import com.bralebex.iptv.data.bean.Category;
import com.bralebex.iptv.data.bean.Channel;
import com.bralebex.iptv.data.bean.MessagePOJO;
import com.bralebex.iptv.data.bean.User;
import com.bralebex.iptv.data.bean.UserInfo;
import com.bralebex.iptv.data.source.UserRepository;
import com.bralebex.iptv.database.FavChannelHelper;
import com.bralebex.iptv.util.ConfigUtil;
import com.bralebex.iptv.util.PlatformUtil;

import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscriber;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

public class PlayerPresenter implements PlayerContract.Presenter {

    /**
     * Number of ten-second retries of the same channel that reconnect() makes before it moves on
     * to the next channel.
     */
    private static final int MAX_RECONNECT_TIMES = 6;
    private static final String TAG = "PlayerPresenter";
    /**
     * Index into mChannels, not into allChannels, and it is saved to ConfigUtil on each open.
     */
    public int mCurChannelIndex = 0;
    /**
     * Full list of channels across categories; category lists are filtered from it, and the move
     * and delete methods edit it in place.
     */
    public ArrayList<Channel> allChannels;
    /**
     * Channels of the selected category, or the favourites list with its trailing placeholder;
     * navigation and getChannelCount() use this list.
     */
    public ArrayList<Channel> mChannels;
    private CompositeSubscription mSubscription;
    private PlayerContract.View mPlayerView;
    private boolean mIsLogining = false;
    private List<Category> categoryArrayList;
    /**
     * Starts true and is set false only while a reconnect timer is pending; any openChannel() sets
     * it back, so a pending tick does nothing.
     */
    private boolean mCancelReconnect = true;
    private int mReconnectTimes = 0;
    /**
     * Stays -1 until updateSourceChannelsAfterMoving() records where the target channel sat.
     */
    private int mMoveTargetPosition = -1;

    private PlayerActivity mPlayerActivity;

    /**
     * Both lists begin as the same object, and the log line needs a non-empty category list.
     */
    public PlayerPresenter(PlayerContract.View view, ArrayList<Channel> channelArrayList, List<Category> categoryArrayList, PlayerActivity playerActivity) {
        mPlayerView = view;
        mChannels = channelArrayList;
        allChannels = channelArrayList;
        // getLastPackageIndex() must run before narrowing because it reads categoryArrayList,
        // which is already assigned here.
        Log.e(TAG, "PlayerPresenter:  All Channel List Size: " + allChannels.size());
        mPlayerActivity = playerActivity;
        this.categoryArrayList = categoryArrayList;
        Log.e(TAG, "PlayerPresenter:  " + categoryArrayList.get(0).getCategoryName());
        // Runs after mChannels is narrowed to one category, so the stored index is bounded by that
        // category's channel count.
        mChannels = getChannels(categoryArrayList.get(getLastPackageIndex()));
        mCurChannelIndex = getLastPlayedChannelIndex();
        openChannel();
    }

    @Override
    public void subscribe() {
        // login(), messageContinuousAPI(), reconnect() and checkInternetAvailability() all add to
        // this, so calling them before subscribe() fails on a null field.
        mSubscription = new CompositeSubscription();
    }

    @Override
    public void unsubscribe() {
        mSubscription.unsubscribe();
    }

    @Override
    public void openChannel() {
        Log.e(TAG, "openChannel: " + mChannels.size());
        // Marks any pending reconnect tick as stale, so a manual switch is not overridden by a
        // retry scheduled for the old channel.
        mCancelReconnect = true;

        saveLastPlayedChannel();
        mPlayerView.openChannel(mChannels.get(mCurChannelIndex));

    }

    /**
     * First half of a two-step swap, to be followed by updateTargetChannelsAfterMoving(). With all
     * = [A,B,C] and a move of A onto C, this stores position 2 and sets slot 0 to C, giving
     * [C,B,C].
     */
    public void updateSourceChannelsAfterMoving(Channel sourceChannel, Channel targetChannel) {

        Log.e(TAG, "Source STREAM ID: " + sourceChannel.streamId);
        Log.e(TAG, "Target STREAM ID: " + targetChannel.streamId);

        if (allChannels != null) {
            Log.e(TAG, "All Channels: " + allChannels.size());
            Log.e(TAG, "Selected Source Channel Stream  :" + sourceChannel.getName() + "  STREAM_ID: " + sourceChannel.getStreamId());
            Log.e(TAG, "Selected Target Channel Stream  :" + targetChannel.getName() + "  STREAM_ID: " + sourceChannel.getStreamId());

            // The target's position is taken before the source slot also holds the target.
            mMoveTargetPosition = getAllChannelPosition(targetChannel);
            if (allChannels.contains(sourceChannel)) {
                int index = getAllChannelPosition(sourceChannel);
                Log.e(TAG, "updateAllChannelsAfterMoving: Source Channel found: Index: " + index);
                // Presence is checked with contains() (Channel.equals), but the slot is found by
                // case-insensitive name.
                allChannels.set(index, targetChannel);
            }
        }
    }

    /**
     * Second half of the swap. With the example above, C is present, so slot 2 becomes A, giving
     * [C,B,A].
     */
    public void updateTargetChannelsAfterMoving(Channel sourceChannel, Channel targetChannel) {

        if (allChannels != null) {
            Log.e(TAG, "All Channels: " + allChannels.size());
            if (allChannels.contains(targetChannel)) {
                int index = mMoveTargetPosition;
                Log.e(TAG, "updateAllChannelsAfterMoving: Target Channel found: Index: " + index);
                allChannels.set(index, sourceChannel);
            }
        }
    }

    /**
     * Returns the first channel whose name matches ignoring case, or -1 when none matches.
     */
    public int getAllChannelPosition(Channel channel) {
        for (int i = 0; i < allChannels.size(); i++) {
            Log.e(TAG, "All Channels :" + i + ":::::" + allChannels.get(i));
            if (allChannels.get(i).getName().equalsIgnoreCase(channel.getName())) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public void openChannel(int index) {

        Log.e(TAG, "openChannel: " + index + "--" + getChannelCount());
        Log.e(TAG, "openChannel1: " + (index >= getChannelCount()));
        // The retry counter is cleared only when a different channel is requested.
        if (mCurChannelIndex != index) {
            mReconnectTimes = 0;
        }
        mCurChannelIndex = index;
        // Out-of-range requests fall back to the first channel; with 5 channels, index 7 or -1
        // opens index 0.
        if (mCurChannelIndex < 0 || mCurChannelIndex >= getChannelCount()) {
            mCurChannelIndex = 0;
        }
        Log.e(TAG, "openChannel INDEX: " + mCurChannelIndex);
        openChannel();
    }

    @Override
    public void openNextChannel() {
        // Wraps past the end, so with 4 channels index 3 goes to 0.
        mCurChannelIndex = (++mCurChannelIndex) % getChannelCount();
        // Stream id "0" marks the "Add To Fav" placeholder added at the end of favourites. With 3
        // favourites plus the placeholder, stepping from 2 reaches 3 and jumps back to 0 instead.
        if (getChannel().getStreamId().equalsIgnoreCase("0")) {
            mCurChannelIndex = 0;
            openChannel(0);
        } else {
            openChannel(mCurChannelIndex);
        }
        Log.e(TAG, "openNextChannel: " + mCurChannelIndex + " -- " + mCurChannelIndex % getChannelCount());
    }

    @Override
    public void timeShiftChannel(int timeShiftMinutes) {
        // Reads back the index saved by the last openChannel() rather than using the field. A
        // stream id that is not numeric throws NumberFormatException here.
        mCurChannelIndex = getLastPlayedChannelIndex();
        mPlayerView.timeShiftChannel(timeShiftMinutes, Integer.parseInt(mChannels.get(mCurChannelIndex).getStreamId()));
    }

    @Override
    public void openPreviousChannel() {
        Log.e(TAG, "openPreviousChannel: " + mCurChannelIndex);

        // Wraps from the first channel to the last one.
        mCurChannelIndex--;

        if (mCurChannelIndex < 0) {
            mCurChannelIndex = getChannelCount() - 1;
        }
        // The placeholder sits at the end, so it is stepped over by going back one more. With 3
        // favourites plus placeholder, stepping back from 0 lands on 3, then opens 2.
        if (getChannel().getStreamId().equalsIgnoreCase("0")) {
            mCurChannelIndex--;
            // If only the placeholder exists (count 1), this passes -1, and openChannel(int) turns
            // it into 0.
            openChannel(mCurChannelIndex < 0 ? getChannelCount() - 2 : mCurChannelIndex);
        } else {
            openChannel(mCurChannelIndex < 0 ? getChannelCount() - 1 : mCurChannelIndex);
        }
    }

    @Override
    public List<Channel> getChannels() {
        return mChannels;
    }

    @Override
    public Channel getChannel() {
        Log.e(TAG, "getChannel: " + mChannels.size() + "--" + mCurChannelIndex);
        // An index past the end is reset to 0 here, which changes the current index as a side
        // effect of a read.
        if (mCurChannelIndex >= getChannelCount()) {
            mCurChannelIndex = 0;

        }
        try {
            return mChannels.get(mCurChannelIndex);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void saveLastPlayedChannel() {
        Log.e(TAG, "saveLastPlayedChannel: " + mCurChannelIndex);
        ConfigUtil.getInstance(mPlayerView.getContext()).setLastPlayedChannelIndex(mCurChannelIndex);
    }

    /**
     * Favourites come from the FavChannelHelper database and not from allChannels, and the list is
     * rebuilt on each call.
     */
    @Override
    public ArrayList<Channel> getChannels(Category category) {
        ArrayList<Channel> filterList = new ArrayList<>();
        Log.e(TAG, "getChannels: " + category);
        if (category.getCategoryType().equalsIgnoreCase("Favourites")) {
            Channel channelAddToFav = new Channel();
            channelAddToFav.setName("Add To Fav");
            channelAddToFav.setStreamId("0");
            channelAddToFav.setCategoryName("Favourites");
            channelAddToFav.setCategoryId("1234");
            channelAddToFav.setParentId("1234");
            FavChannelHelper dbHelper = new FavChannelHelper(mPlayerView.getContext());
            ArrayList<Channel> favChannels = dbHelper.getFavChannelDataList();
            // Appends the placeholder last; the navigation methods expect it at the end when they
            // check for stream id "0".
            favChannels.add(favChannels.size(), channelAddToFav);
            return favChannels;
        }
        for (Channel channel : allChannels) {
            // Matching is case-sensitive: parentId must equal categoryId exactly.
            if (channel.getParentId().equals(category.getCategoryId())) {
                filterList.add(channel);
            }
        }
        return filterList;
    }

    @Override
    public ArrayList<Channel> getChannels(List<Channel> list) {
        // Returns the same list object without copying it; a List that is not an ArrayList throws
        // ClassCastException.
        return (ArrayList<Channel>) list;
    }

    @Override
    public List<Category> getCategories() {
        Log.e(TAG, "getCategories: " + categoryArrayList.get(0).getCategoryName());
        return categoryArrayList;
    }

    @Override
    public void deleteChannelFromList(Channel channel) {
        // Edits only the current category list, which after the constructor is a separate object
        // from allChannels.
        mChannels.remove(channel);
    }

    @Override
    public void deleteChannelFromAllList(Channel channel) {
        // The iterator's remove() lets every entry with the same stream id, ignoring case, be
        // dropped without a ConcurrentModificationException.
        for (Iterator<Channel> iterator = allChannels.iterator(); iterator.hasNext(); ) {
            Channel listedChannel = iterator.next();
            if (listedChannel.getStreamId().equalsIgnoreCase(channel.getStreamId())) {
                Log.e(TAG, "deleteChannelFromAllList: " + channel.getName());
                iterator.remove();
            }
        }
    }

    @Override
    public int getChannelCount() {
        return mChannels.size();
    }

    @Override
    public int getCurrentChannelIndex() {
        return mCurChannelIndex;
    }

    @Override
    public void login() {
        // Only one login runs at a time. The flag is cleared on completion, on a non-timeout
        // error, or once checkInternetAvailability() has reported.
        if (mIsLogining) {
            return;
        }
        mIsLogining = true;

        Subscription subscription = UserRepository.getInstance().login(mPlayerView.getContext())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<User>() {
                    @Override
                    public void onCompleted() {
                        mIsLogining = false;
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "login onError. " + Arrays.toString(e.getStackTrace()));
                        // A timeout leads to an extra network check, so the view can tell a slow
                        // server from a missing connection.
                        if (e instanceof SocketTimeoutException) {
                            checkInternetAvailability();
                        } else {
                            mPlayerView.showNetworkError();
                            mIsLogining = false;
                        }
                    }

                    @Override
                    public void onNext(User user) {
                        if (!user.active) {
                            mPlayerView.showInactive(user.name);
                        } else {
                            // An active account leads to one delayed retry of playback, not to an
                            // immediate reopen.
                            reconnect();
                        }
                    }
                });
        mSubscription.add(subscription);
    }

    @Override
    public void setFavToList(Channel favChannel, Channel normalChannel) {
        try {
            // If favChannel is not in the list, the last entry is overwritten; on an empty list,
            // set() throws and the error is only logged.
            int pos = allChannels.indexOf(favChannel) < 0 ? allChannels.size() - 1 : allChannels.indexOf(favChannel);
            allChannels.set(pos, normalChannel);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void messageContinuousAPI() {
        // Each emitted message is compared with the last one stored, so the same text does not
        // show a dialog twice.
        Subscription subscription = UserRepository.getInstance().messageAPI(mPlayerView.getContext())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<MessagePOJO>() {


                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.e(TAG, "messageContinuousAPI onError. " + Arrays.toString(e.getStackTrace()));
                        if (e instanceof SocketTimeoutException) {
                            checkInternetAvailability();
                        } else {
                            mPlayerView.showNetworkError();
                            mIsLogining = false;
                        }
                    }

                    @Override
                    public void onNext(MessagePOJO messagePOJO) {
                        checkMessageFromServer(messagePOJO.getUserInfo(), mPlayerActivity.getContext());
                    }
                });
        mSubscription.add(subscription);
    }

    private void checkMessageFromServer(UserInfo userInfo, Context context) {

        // The check trims and ignores case. The trimmed text is stored before the dialog opens,
        // but the dialog receives the untrimmed text.
        if (!(ConfigUtil.getInstance(context).getLastMessage()
                .equalsIgnoreCase(userInfo.getMessage().trim()))) {

            ConfigUtil.getInstance(context).setMessage(userInfo
                    .getMessage().trim());
            showMessageDialog(context, userInfo.getMessage());
        }
    }

    private void showMessageDialog(Context context, String message) {

        String userName = PlatformUtil.getUserAccount(mPlayerActivity.getContext());

        // Messages containing "#" are addressed to a specific account
        if (message.contains("#") && message.contains(userName)) {
            // Only the text before the first "#" is shown; for example "Maintenance
            // tonight#user42" sent to user42 shows "Maintenance tonight".
            String[] msgArray = message.split("#");
            message = msgArray[0];
        } else if (message.contains("#") && !message.contains(userName)) {
            return;
        }

        // Messages without "#" reach this point for every account.
        String title = context.getString(R.string.message_service_provider_txt);

        Dialog dialog = new Dialog(context);

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.app_dialog);
        // The dialog can only be closed with its single OK button; button1 is hidden below.
        dialog.setCanceledOnTouchOutside(false);
        TextView title_text = dialog.findViewById(R.id.title_text);
        TextView content_text = dialog.findViewById(R.id.content_text);
        Button btn1 = dialog.findViewById(R.id.button1);
        Button btn2 = dialog.findViewById(R.id.button2);

        btn2.setText(R.string.ok_txt);

        title_text.setText(title);
        content_text.setText(message);

        btn1.setVisibility(View.GONE);

        title_text.setTypeface(LoginPresenter.typefaceBook);
        content_text.setTypeface(LoginPresenter.typefaceBook);
        btn2.setTypeface(LoginPresenter.typefaceBook);

        // Focus starts on OK, so a key press can dismiss the dialog without moving focus first.
        btn2.requestFocus();
        btn2.setOnClickListener(v -> {
            dialog.dismiss();
        });

        dialog.show();

    }

    private void reconnect() {
        mCancelReconnect = false;
        // The timer fires once, ten seconds later, on the main thread, so it touches the view from
        // the same thread as the other callbacks.
        Subscription subscription = Observable.timer(10, TimeUnit.SECONDS, AndroidSchedulers.mainThread()).subscribe(aLong -> {
            if (mCancelReconnect) {
                return;
            }

            // Up to six ticks reopen the current channel, with the counter incremented after each.
            // At six, the next channel is opened instead.
            if (mReconnectTimes < MAX_RECONNECT_TIMES) {
                openChannel();
                mReconnectTimes++;
            } else {
                openNextChannel();
            }
        });
        mSubscription.add(subscription);
    }

    /**
     * 检查网络是否可用
     */
    private void checkInternetAvailability() {
        Subscription subscription = UserRepository.getInstance().isInternetAvailable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(available -> {
                    if (available) {
                        // The network is reachable, so the earlier timeout is reported as a
                        // service problem.
                        mPlayerView.showServiceTimeout();
                    } else {
                        mPlayerView.showNetworkError();
                    }
                    mIsLogining = false;
                });
        mSubscription.add(subscription);
    }

    void dismissChannelsView() {
        mPlayerView.dismissChannelsView();
    }

    /**
     * 返回上次播放的频道索引，超出范围时返回 0
     */
    private int getLastPlayedChannelIndex() {
        int index = ConfigUtil.getInstance(mPlayerView.getContext()).getLastPlayedChannelIndex();
        Log.e(TAG, "getLastPlayedChannelIndex: " + index);
        // For example, a saved index of 12 in a category of 8 channels gives 0. It depends on
        // mChannels already holding the selected category.
        return index < getChannelCount() ? index : 0;
    }

    /**
     * Maps the saved package name to a position in categoryArrayList, matching the category name
     * ignoring case.
     */
    public int getLastPackageIndex() {
        String currentPackage = ConfigUtil.getInstance(mPlayerView.getContext()).getCurrentPackage();
        Log.e(TAG, "getLastPackageIndex: " + currentPackage);
        // An empty saved value or "-" means no package was chosen, so the first category is used.
        if (currentPackage.length() == 0 || currentPackage.equalsIgnoreCase("-")) {
            return 0;
        }
        for (int i = 0; i < categoryArrayList.size(); i++) {
            if (currentPackage.equalsIgnoreCase(categoryArrayList.get(i).getCategoryName())) {
                return i;
            }
        }
        // A saved name that no longer matches any category also falls back to the first one.
        return 0;
    }
}
