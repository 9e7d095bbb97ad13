/*
 * Runs the full-screen live TV player and handles remote-control input on a set-top device.
 * Playback goes through one of two video views: ECVideoView by default, or ExoPlayerView on
 * Android TV. Every playback call branches on which of the two is visible. PlayerPresenter owns
 * the channel list and the current index, and calls back openChannel or timeShiftChannel, which
 * build stream URLs from the stored account. Remote keys drive channel switching, the time-shift
 * seek bar, channel popups, channel deletion, cache clearing and info dialogs. onStop stops
 * playback and sets a reconnect flag that onResume uses to reopen the channel. Several handlers
 * schedule message polling, dialog auto-dismissal and a three-hour no-interaction exit countdown.
 */
package com.bralebex.iptv.activity.player;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralebex.iptv.BuildConfig;
import com.bralebex.iptv.R;
import com.bralebex.iptv.activity.BaseActivity;
import com.bralebex.iptv.activity.login.LoginPresenter;
import com.bralebex.iptv.data.bean.Category;
import com.bralebex.iptv.data.bean.Channel;
import com.bralebex.iptv.database.CategoryChannelHelper;
import com.bralebex.iptv.database.ChannelHelper;
import com.bralebex.iptv.database.FavChannelHelper;
import com.bralebex.iptv.receiver.NetworkChangeReceiver;
import com.bralebex.iptv.util.AppDataCleanUtil;
import com.bralebex.iptv.util.AppManager;
import com.bralebex.iptv.util.ConfigUtil;
import com.bralebex.iptv.util.HttpUtils;
import com.bralebex.iptv.util.PlatformUtil;
import com.bralebex.iptv.util.Utility;
import com.bralebex.iptv.widget.ChannelGridView;
import com.bralebex.iptv.widget.ChannelInfoBar;
import com.bralebex.iptv.widget.ChannelSelectorView;
import com.bralebex.iptv.widget.ChannelsPopupView;
import com.bralebex.iptv.widget.CountDownTextView;
import com.bralebex.iptv.widget.ECVideoView;
import com.bralebex.iptv.widget.ExoPlayerView;
import com.bralebex.iptv.widget.TimeSeekBar;
import com.bralebex.iptv.widget.TimeSeekBarView;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class PlayerActivity extends BaseActivity implements PlayerContract.View {

    private static final String TAG = "PlayerActivity";

    /**
     * Extra key under which createIntent stores the dialog text; onCreate reads it back and shows
     * it in a dialog when it is non-empty.
     */
    private static final String DIALOG_MESSAGE = "message";
    private static final String TIME_FORMAT = "E  dd MMM  kk:mm";
    public static final String CATEGORY_LIST = "category_list";
    public static final String EXTRA_CHANNEL_LIST = "extra_channel_list";

    /**
     * Message codes for the handlers below. CONTINUOUS_API_CALL has the same value, 1, as
     * MSG_NOINTERNETCONNECTION. mHandler handles only the first and MyHandler only the second, so
     * the two are told apart by which handler receives the message.
     */
    private static final int MSG_NOINTERNETCONNECTION = 0x0001;
    private static final int MSG_NOCMSCONNECTION = 0x0002;
    private static final int MSG_CACHECLEAR_FINISH = 0x0003;
    private static final int MSG_DIALOG_AUTO_DISMISS = 0x0004;
    private static final int CONTINUOUS_API_CALL = 0x0001;
    /**
     * Delay of 10 s before apiRunnable runs, used both after onResume and each time mHandler
     * receives CONTINUOUS_API_CALL.
     */
    private static final long UPDATE_INTERVAL = 10000;
    /**
     * 3 * 60 * 60 * 1000 = 10,800,000 ms, so the exit countdown appears after three hours without
     * a key press.
     */
    private static final long NO_INTERACTION_TRIGGER_DELAY = 3 * 60 * 60 * 1000;

    /**
     * Account string from PlatformUtil, used as both the user and the password segment of stream
     * URLs; openChannel reads it again each time.
     */
    private String credentials;
    JSONObject obj;
    private PlayerPresenter mPlayerPresenter;
    private ECVideoView mVideoView;
    private ExoPlayerView mExoVideoView;
    private ImageView signalBroken;
    private String dialogMessage;
    private CountDownTextView mCountDownTextView;
    private TextView liveTimeTxt;
    private ChannelInfoBar mChannelInfoBar;
    public ImageView playPauseImage;
    public ChannelsPopupView mChannelsView;
    public TimeSeekBar mTimeSeekBar;
    public ChannelSelectorView mChannelSelectorView;
    private NetworkChangeReceiver networkChangeReceiver;
    /**
     * Last time-shift request, kept so the EC completion listener can request the same window
     * again.
     */
    private int timeShiftMinutes;
    private int timeShiftStreamId;
    private TimeSeekBarView timeSeekBarView;
    private Dialog messageDialog, renewDialog, deviceInfoDialog;
    private Context mContext;
    /**
     * Set in onStop when a stream was actually stopped; while it is true, onResume asks the
     * presenter to reopen the current channel.
     */
    private boolean mReconnectChannel = false;
    private ArrayList<Category> availableCategories;
    /**
     * Used only to set isIconDownloadFinish 5 s after each onResume.
     */
    final Handler timerHandler = new Handler();
    /**
     * Runs the 20-second message poll started in onCreate.
     */
    private final Handler messageHandler = new Handler();
    public  int screenWidth, screenHeight;
    public  static boolean timeSeekBarIsShowing;

    /**
     * Only dialogMsg is put into the intent; onCreate loads channels from the database. categories
     * must hold at least one element, because its first entry is logged.
     */
    public static Intent createIntent(Context context, ArrayList<Channel> channels,
                                      ArrayList<Category> categories, String dialogMsg) {
        Log.e(TAG, "createIntent: "  + categories.get(0).getCategoryType() );
        Intent intent = new Intent(context, PlayerActivity.class);
        intent.putExtra(DIALOG_MESSAGE, dialogMsg);
        return intent;
    }

    /**
     * The backend is chosen by view visibility rather than by a flag. onCreate hides the EC view
     * on Android TV, and every start, pause, stop and setVideoPath call branches on this result.
     */
    public boolean isECPlayerEnable() {
        return mVideoView.getVisibility() == View.VISIBLE;
    }

    @SuppressLint("WrongViewCast")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        mContext = PlayerActivity.this;
        mVideoView = findViewById(R.id.video_view);
        mExoVideoView = findViewById(R.id.exo_video_view);
        Log.e(TAG, "onCreate: isAndroidTV:: " + Utility.isAndroidTV(mContext) );
        // The switch to ExoPlayerView must happen before the user agent is set below, since that
        // step and all later playback calls check isECPlayerEnable.
        if(Utility.isAndroidTV(mContext)) {
            mVideoView.setVisibility(View.GONE);
            mExoVideoView.setVisibility(View.VISIBLE);
        }

        mCountDownTextView = findViewById(R.id.tv_count_down);
        mChannelInfoBar = findViewById(R.id.channel_info_bar);
        mChannelSelectorView = findViewById(R.id.channel_selector);
        signalBroken = findViewById(R.id.signal_broken_bg);
        liveTimeTxt = findViewById(R.id.livetime_textview);
        timeSeekBarView = findViewById(R.id.seekbar_ts);
        playPauseImage = findViewById(R.id.pausedImg);
        networkChangeReceiver = new NetworkChangeReceiver();
        registerNetworkBroadcastForNougat();

        credentials = PlatformUtil.getUserAccount(this);

        // Once the stream is prepared, playback starts and the 1-based channel number goes to the
        // LED display. For example, presenter index 4 shows 5.
        mVideoView.setOnPreparedListener(mp -> {
            Log.i(TAG, "on prepared.");
            mVideoView.start();
            PlatformUtil.sendLedDisplayValue(getApplicationContext(), mPlayerPresenter.getCurrentChannelIndex()+1);
        });

        // Replays the stored time-shift window when the EC stream ends. timeShiftChannel
        // recomputes the end as the current time, so each replay moves the window forward to now.
        mVideoView.setOnCompletionListener(mp -> {
            timeShiftChannel(timeShiftMinutes,  timeShiftStreamId);
        });

        // Returning true reports the error as handled; recovery is handed to the presenter's login
        // flow.
        mVideoView.setOnErrorListener((mp, what, extra) -> {mPlayerPresenter.login();return true;});

        // The user agent is set only on the view that will play.
        if(isECPlayerEnable()) {
            mVideoView.setUserAgent(getUserAgent());
        } else {
            mExoVideoView.setUserAgent(getUserAgent());
        }

        // The countdown runs 30 counts and then finishes the activity; mNoInteractionRunnable
        // makes it visible.
        mCountDownTextView.setTextFormat(getString(R.string.no_interaction_exit_format));
        mCountDownTextView.setMaxCount(30);
        mCountDownTextView.setListener(() -> { finish(); });

        mVideoView.setOnPlayStateChangedListener(new ECVideoView.OnPlayStateChangedListener() {
            @Override
            public void onStateChanged(boolean isPlaying) {
                Log.i(TAG, "on pause state changed: " + isPlaying);
            }

            @Override
            public void onVideoPathSet() {
                Log.i(TAG, "on video path set");
                // Each new video path hides the signal-lost image.
                setSignalLostImgVisibility(View.INVISIBLE, 0);
            }

        });

        mVideoView.setOnInfoListener((mp, what, extra) -> true);

        ChannelHelper channelHelper = new ChannelHelper(this);
        CategoryChannelHelper categoryChannelHelper = new CategoryChannelHelper(this);
        // The channel list comes from the local database, not from the intent.
        ArrayList<Channel> allChannelList = channelHelper.getAvailableChannelDataList(false);

        dialogMessage = getIntent().getStringExtra(DIALOG_MESSAGE);
        // The activity needs the DIALOG_MESSAGE extra: if it is missing, this value is null. An
        // empty string shows no dialog.
        if(dialogMessage.length()>0){
            showMessageDialog(dialogMessage);
        }

        // The renew flag is cleared right after the dialog is shown, so the dialog appears once
        // per renewal.
        if (ConfigUtil.getInstance(mContext).getIsAccountRenew()){
            showDevRenewDialog();
            ConfigUtil.getInstance(mContext).setAccountRenew(false);
        }

        // The presenter is created only when at least one channel exists; otherwise an exit-only
        // dialog is shown. Lifecycle methods below check mPlayerPresenter for null for this
        // reason.
        if (allChannelList != null && !allChannelList.isEmpty()){
            mPlayerPresenter = new PlayerPresenter(this, allChannelList, categoryChannelHelper.getCategoryDataList(), this);
            mChannelSelectorView.setPlayerPresenter(mPlayerPresenter);
        }else { showNoChannelFoundDialog(); }

        // Fills screenWidth and screenHeight from the default display metrics.
        getScreenSize();

        // Removed in onDestroy, so the poll ends with the player.
        final Handler h = messageHandler;
        final int delay = 2000; // first run after 2 seconds, then every 20 seconds
        h.postDelayed(new Runnable(){
            public void run(){
                if (mPlayerPresenter != null) mPlayerPresenter.messageContinuousAPI();
                h.postDelayed(this, delay+18000);
            }
        }, delay);
    }

    /**
     * Builds "Lk/<network>/<build date as yyyyMMdd>/<last dot-separated part of Build.DISPLAY>".
     * For example, a display string "abc.def.123" on Wi-Fi gives "Lk/WF/<date>/123". A display
     * string with no dot is used whole, because lastIndexOf returns -1 and adding 1 gives
     * substring from 0.
     */
    private String getUserAgent() {
        String buildDisplay = Build.DISPLAY;
        // The network tag is WF on Wi-Fi, Eth on Ethernet and empty otherwise, which leaves
        // "Lk//..." in the result.
        String networkType = Utility.getNetworkType(this) == ConnectivityManager.TYPE_WIFI ? "WF" : Utility.getNetworkType(this) == ConnectivityManager.TYPE_ETHERNET ? "Eth" : "";
        String userAgent = "Lk/"+networkType+"/"+ Utility.convertDate(BuildConfig.BUILD_TIME,"yyyyMMdd")+"/"+ buildDisplay.substring(buildDisplay.lastIndexOf(".")+1);
        Log.e(TAG, "getUserAgent: "+userAgent);
        return userAgent;
    }


    /**
     * Closes whichever of the three info dialogs is still showing; it runs as the shared timeout
     * runnable below.
     */
    private void dismissInfoDialogs() {
        if (messageDialog != null && messageDialog.isShowing()) {
            messageDialog.dismiss();
        }

        if (renewDialog != null && renewDialog.isShowing()){
            renewDialog.dismiss();
        }

        if (deviceInfoDialog != null && deviceInfoDialog.isShowing()){
            deviceInfoDialog.dismiss();
        }
    }

    /**
     * Posts the shared dialog timeout runnable and receives the result codes from
     * checkNetworkAvailability.
     */
    private Handler handler = new Handler();

    /**
     * Shared by the renew and message dialogs. Each dialog's dismiss listener removes it, so
     * closing either dialog also cancels the pending timeout of the other.
     */
    private Runnable runnable = () -> {
        dismissInfoDialogs();
    };

    /**
     * The pings run on a new thread because they block. The second host is tried only when the
     * first one answers. A result of -1 counts as failure, and success sends nothing.
     */
    private void checkNetworkAvailability() {
        new Thread(() -> {
            if (HttpUtils.pingInternet("http://www.google.com") == -1 ){
                handler.sendEmptyMessage(MSG_NOINTERNETCONNECTION);
            }else if (HttpUtils.pingInternet("http://iptv-cms.example") == -1 ){
                handler.sendEmptyMessage(MSG_NOCMSCONNECTION);
            }
        }).start();
    }
    /**
     * Shows the time-shift time in the live-time label, or clears and hides the label; openChannel
     * passes false to return the label to live mode.
     */
    public void timeShiftTimeView(String timeShiftTime, boolean isTimeShift) {
        if(isTimeShift) {
            liveTimeTxt.setText(timeShiftTime);
            liveTimeTxt.setVisibility(View.VISIBLE);
        } else {
            liveTimeTxt.setText("");
            liveTimeTxt.setVisibility(View.GONE);
        }
    }

    /**
     * Both branches register the same connectivity action, so the receiver is registered on API 23
     * and above only. Below that nothing is registered, and unregisterNetworkChanges absorbs the
     * resulting IllegalArgumentException.
     */
    private void registerNetworkBroadcastForNougat() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            registerReceiver(networkChangeReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            registerReceiver(networkChangeReceiver,
                    new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        }
    }

    protected void unregisterNetworkChanges() {
        try {
            // unregisterReceiver throws IllegalArgumentException when the receiver was never
            // registered; catching it lets onDestroy continue on any API level.
            unregisterReceiver(networkChangeReceiver);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("WrongViewCast")
    private void showDevRenewDialog() {
        // The dialog shows only the skip button. The format receives eight arguments: expiry,
        // account, creation date and Build.DISPLAY, then the same four again in the same order. It
        // closes itself after 15 s through the shared runnable.
        String devCreatedDate = ConfigUtil.getInstance(mContext).getCreatedDate();
        String devExiredDate = ConfigUtil.getInstance(mContext).getExpDate();
        String devID = PlatformUtil.getUserAccount(mContext);

        renewDialog = new Dialog(this);
        renewDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        renewDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        renewDialog.setContentView(R.layout.app_dialog);
        renewDialog.setCanceledOnTouchOutside(true);
        TextView tvTitle = renewDialog.findViewById(R.id.title_text);
        TextView tvMessage = renewDialog.findViewById(R.id.content_text);
        Button btnOk = renewDialog.findViewById(R.id.button1);
        Button btnNo = renewDialog.findViewById(R.id.button2);

        btnNo.setText(R.string.skip_txt);
        btnOk.setVisibility(View.GONE);

        tvTitle.setText(String.format(Locale.ENGLISH, "Your subscription is renewed until %s", devExiredDate));
        tvMessage.setText(String.format(Locale.US,getResources().getString(R.string.dialog_devrenew_msg), devExiredDate,
                devID,devCreatedDate,Build.DISPLAY,devExiredDate,devID,devCreatedDate,Build.DISPLAY));

        btnNo.setOnClickListener(v -> {
            renewDialog.dismiss();
        });

        tvTitle.setTypeface(LoginPresenter.typefaceBook);
        tvMessage.setTypeface(LoginPresenter.typefaceBook);
        btnNo.setTypeface(LoginPresenter.typefaceBook);

        renewDialog.show();
        // The listener is attached after show(); dismissing before the 15 s timeout removes the
        // pending runnable.
        renewDialog.setOnDismissListener(dialog -> {
            handler.removeCallbacks(runnable);
        });

        handler.postDelayed(runnable, 15000);
    }

    @SuppressLint("WrongViewCast")
    private void showMessageDialog(String message) {
        // Same layout and timeout path as the renew dialog, but it closes after 10 s.
        messageDialog = new Dialog(this);
        messageDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        messageDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        messageDialog.setContentView(R.layout.app_dialog);
        messageDialog.setCanceledOnTouchOutside(true);

        TextView tvTitle = messageDialog.findViewById(R.id.title_text);
        TextView tvMessage = messageDialog.findViewById(R.id.content_text);
        Button btnOk = messageDialog.findViewById(R.id.button1);
        Button btnNo = messageDialog.findViewById(R.id.button2);

        btnOk.setVisibility(View.GONE);

        tvTitle.setText(getString(R.string.alert_msg));
        tvMessage.setText(message);
        btnNo.setText(getString(R.string.ok_txt));

        tvTitle.setTypeface(LoginPresenter.typefaceBook);
        tvMessage.setTypeface(LoginPresenter.typefaceBook);
        btnNo.setTypeface(LoginPresenter.typefaceBook);

        btnNo.setOnClickListener(v -> {
            messageDialog.dismiss();
        });

        messageDialog.show();
        messageDialog.setOnDismissListener(dialog -> {
            handler.removeCallbacks(runnable);
        });

        handler.postDelayed(runnable, 10000);
    }

    /**
     * The dialog is kept only in a local variable and has no timeout. Its one visible button exits
     * the app, while touching outside just closes it.
     */
    private void showNoChannelFoundDialog() {
        Dialog errorDialog = new Dialog(this);
        errorDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        errorDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        errorDialog.setContentView(R.layout.app_dialog);
        errorDialog.setCanceledOnTouchOutside(true);

        TextView tvTitle = errorDialog.findViewById(R.id.title_text);
        TextView tvMessage = errorDialog.findViewById(R.id.content_text);
        Button btnOk = errorDialog.findViewById(R.id.button1);
        Button btnNo = errorDialog.findViewById(R.id.button2);

        btnOk.setVisibility(View.GONE);

        tvTitle.setText(getString(R.string.error));
        tvMessage.setText(getString(R.string.no_buckets_assigned));

        tvTitle.setTypeface(LoginPresenter.typefaceBook);
        tvMessage.setTypeface(LoginPresenter.typefaceBook);

        btnNo.setOnClickListener(v -> {
            Utility.exitApp();
        });

        errorDialog.show();
    }

    private void setSignalLostImgVisibility(int visibility, int resId) {
        Log.i(TAG,"signal lost, visible: " + visibility);

        // The view is changed only when the visibility differs, which avoids a requestLayout on
        // every repeated call.
        if(signalBroken != null) {
            if(signalBroken != null && signalBroken.getVisibility() != visibility) {
                signalBroken.setVisibility(visibility);
                signalBroken.requestLayout();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume");
        // Reattaches the presenter before playback resumes.
        if (mPlayerPresenter != null) mPlayerPresenter.subscribe();

        // start() is called first. If the view then reports playing or paused, the current stream
        // is kept and the reconnect flag is cleared; otherwise the flag set in onStop remains and
        // the channel is reopened below.
        if(isECPlayerEnable()) {
            mVideoView.start();
            if(mVideoView.isPlaying() || mVideoView.isPaused()) {
                mVideoView.start();
                mReconnectChannel = false;
            }
        } else {
            mExoVideoView.start();
            if(mExoVideoView.isPlaying() || mExoVideoView.isPaused()) {
                mExoVideoView.start();
                mReconnectChannel = false;
            }
        }

        if(mPlayerPresenter != null) {
            mPlayerPresenter.subscribe();
            if (mReconnectChannel) {
                Log.e(TAG, "onResume1: "+ mReconnectChannel);
                mPlayerPresenter.openChannel();
            }
        }
        // Schedules one messageContinuousAPI call 10 s from now; onStop removes it.
        mHandler.postDelayed(apiRunnable, UPDATE_INTERVAL);
        // The channel popup stays blocked until 5 s after each resume; before then,
        // showChannelsView shows a please-wait toast.
        timerHandler.postDelayed(() -> {
            isIconDownloadFinish = true;
        }, 5000);
        // Restarts the three-hour inactivity timer on every return to the screen.
        setNoInteractionAlarm();
    }

    @Override
    protected void onPause() {
        Log.i(TAG, "onPause: ");
        super.onPause();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Keeps the screen on while the player is visible; onStop clears the flag.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onStop() {
        // Playback is stopped only if a stream is playing or paused, and only then is the
        // reconnect flag set for onResume.
        if (mPlayerPresenter != null) mPlayerPresenter.unsubscribe();
        if(isECPlayerEnable()) {
            Log.e(TAG, "onStop: "+ (mVideoView.isPlaying() || mVideoView.isPaused()));
            if(mVideoView.isPlaying() || mVideoView.isPaused()) {
                mVideoView.stopPlayback();
                mReconnectChannel = true;
            }
        } else {
            if(mExoVideoView.isPlaying() || mExoVideoView.isPaused()) {
                mExoVideoView.stopPlayback();
                mReconnectChannel = true;
            }
        }
        mHandler.removeCallbacks(apiRunnable);
        // -1 is sent to the LED display while the player is stopped, and the inactivity timer is
        // removed so the countdown cannot fire in the background.
        PlatformUtil.sendLedDisplayValue(this.getAppContext(), -1);
        removeNoInteractionAlarm();
        super.onStop();
        Log.i(TAG, "onStop");
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onDestroy() {
        // Ends the 20-second poll and the network receiver with the activity.
        messageHandler.removeCallbacksAndMessages(null);
        unregisterNetworkChanges();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e(TAG, "onKeyDown: " + keyCode);
        // Every key-down resets the inactivity timer. While the exit countdown is visible, a key
        // only hides it and is consumed. Otherwise the key is handled below and then still passed
        // to super, so keys such as Back keep their default behaviour.
        if (event.getAction() == KeyEvent.ACTION_DOWN) {
            // The presenter must exist here, because the current channel is read before any key is
            // examined.
            Channel channel = mPlayerPresenter.getChannel();
            setNoInteractionAlarm();
            if (mCountDownTextView.isShown()){mCountDownTextView.hide(); return true;}
            switch(keyCode){
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                {
                    Log.e(TAG, "onKeyDown: KEYCODE_DPAD_RIGHT");
                    // An archive duration of "0" means the channel has no time-shift, so a toast
                    // is shown instead of the seek bar. Direction 1 is forward (right) and 0 is
                    // backward (left).
                    if (channel.getTvArchiveDuration().equalsIgnoreCase("0")){
                        showToast(mContext, mContext.getString(R.string.no_timeShift), false).show();
                    }else {
                        showSeekBar(1, false);
                    }
                } break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                {
                    if (channel.getTvArchiveDuration().equalsIgnoreCase("0")){
                        showToast(mContext, mContext.getString(R.string.no_timeShift), false).show();
                    }else {
                        showSeekBar(0, false);
                    }
                }break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                {
                    // The media previous and next keys open the same seek bar, with isFastMedia
                    // set to true.
                    if (channel.getTvArchiveDuration().equalsIgnoreCase("0")){
                        showToast(mContext, mContext.getString(R.string.no_timeShift), false).show();
                    }else {
                        showSeekBar(0, true);
                    }
                }break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                {
                    if (channel.getTvArchiveDuration().equalsIgnoreCase("0")){
                        showToast(mContext, mContext.getString(R.string.no_timeShift), false).show();
                    }else {
                        showSeekBar(1, true);
                    }
                }break;
                // Up opens the next channel and down the previous one, both chosen by the
                // presenter's current index.
                case KeyEvent.KEYCODE_DPAD_UP:{
                    timeSeekBarView = null;
                    mPlayerPresenter.openNextChannel();
                } break;
                case KeyEvent.KEYCODE_DPAD_DOWN:{
                    timeSeekBarView = null;
                    mPlayerPresenter.openPreviousChannel();
                } break;
                case KeyEvent.KEYCODE_PROG_RED:
                {
                    showCacheClearConfirmDialog();
                }break;
                case KeyEvent.KEYCODE_F:{
                    showDeviceInfo();
                } break;
                case KeyEvent.KEYCODE_DPAD_CENTER:{
                    Log.e(TAG, "KEYCODE_DPAD_CENTER_1: " + "SHOW_CHANNEL_VIEW" );

                    if (mChannelInfoBar.getVisibility() == View.VISIBLE){
                        mChannelInfoBar.setVisibility(View.GONE);
                    }
                    showChannelsView(false, false);
                } break;
                // Any digit opens the channel selector, seeded with that digit through getDigital.
                case KeyEvent.KEYCODE_0:
                case KeyEvent.KEYCODE_1:
                case KeyEvent.KEYCODE_2:
                case KeyEvent.KEYCODE_3:
                case KeyEvent.KEYCODE_4:
                case KeyEvent.KEYCODE_5:
                case KeyEvent.KEYCODE_6:
                case KeyEvent.KEYCODE_7:
                case KeyEvent.KEYCODE_8:
                case KeyEvent.KEYCODE_9: {
                    mChannelSelectorView.show(getDigital(keyCode));
                } break;
                case KeyEvent.KEYCODE_I: {
                    deleteChannel();
                } break;
                case KeyEvent.KEYCODE_PROG_YELLOW: {
                    deleteChannel();
                } break;
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
                    playPauseVideo();
                } break;

                case KeyEvent.KEYCODE_R:{
                    // In All Channels the list opens without a package header; any other category
                    // opens with one. This match ignores case.
                    if(channel.getCategoryName().equalsIgnoreCase("All Channels")){
                        showChannelsView(false, false);
                    }else {
                        showChannelsView(true, false);
                    }
                } break;
                // T and Y open the favourites list.
                case KeyEvent.KEYCODE_T:
                case KeyEvent.KEYCODE_Y:{
                    showChannelsView(false, true);
                } break;
                case KeyEvent.KEYCODE_G:{
                    showCacheClearConfirmDialog();
                } break;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Category names are matched exactly and with case, unlike KEYCODE_R. Any other category does
     * nothing.
     */
    private void deleteChannel() {
        Channel channel = mPlayerPresenter.getChannel();
        Log.e(TAG, "deleteChannel: "+ channel.getCategoryName() );
        if (channel.getCategoryName().equals("All Channels")){showDeleteConfirmDialog(channel.getName(),true, channel);}
        else if(channel.getCategoryName().equals("Favourites")){ showDeleteConfirmDialog(channel.getName(),false, channel); }
    }

    private void showDeleteConfirmDialog(String name, boolean fromAllChannel, Channel channel) {
        // The channel name fills both placeholders of the delete message. The yes button deletes
        // and closes the dialog, while fromAllChannel selects whether the channel leaves the full
        // list or only the favourites.
        String msg = String.format(Locale.US, mContext.getString(R.string.delete_channel_msg), name, name);

        Dialog alert = new Dialog(mContext);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alert.setContentView(R.layout.app_dialog);
        alert.setCanceledOnTouchOutside(true);

        TextView title = alert.findViewById(R.id.title_text);
        TextView message = alert.findViewById(R.id.content_text);
        Button btn1 = alert.findViewById(R.id.button1);
        Button btn2 = alert.findViewById(R.id.button2);

        btn1.setText(R.string.yes_txt);

        title.setText(getResources().getString(R.string.alert_msg));
        message.setText(msg);
        btn2.setText(getResources().getString(R.string.no_txt));

        title.setTypeface(LoginPresenter.typefaceBook);
        message.setTypeface(LoginPresenter.typefaceBook);
        btn2.setTypeface(LoginPresenter.typefaceBook);

        btn1.setOnClickListener(v -> {
            PlayerActivity.this.deleteChannelFromView(fromAllChannel, channel);
            alert.dismiss();
        });
        btn2.setOnClickListener(v -> { alert.dismiss(); });
        alert.show();
    }

    /**
     * Deletes in a fixed order: database rows, the presenter's current list, then either the full
     * list or the favourites recovery below. It always ends by opening the channel at
     * mCurChannelIndex, even when a branch has just opened one.
     */
    private void deleteChannelFromView(boolean fromAllChannel, Channel channel) {

        removeFromDataBase(channel, fromAllChannel);
        mPlayerPresenter.deleteChannelFromList(channel);

        if (fromAllChannel){
            mPlayerPresenter.deleteChannelFromAllList(channel);
        } else {

            Channel currentChannel = mPlayerPresenter.getChannel();
            List<Channel> channels = mPlayerPresenter.getChannels();

            // Favourites path, taken when the current channel's stream id reads "0". With fewer
            // than 2 channels, playback moves to the first category and resets the stored index,
            // the package position and the presenter index to 0. Otherwise the first remaining
            // channel becomes current.
            if(currentChannel.getStreamId().equalsIgnoreCase("0")) {

                if (currentChannel.getStreamId().equalsIgnoreCase("0")) {

                    Category category = mPlayerPresenter.getCategories().get(0);

                    if (channels.size()<2){
                        ConfigUtil.getInstance(mContext).setLastPlayedChannelIndex(0);
                        ChannelGridView.packageListPosition = 0;
                        ConfigUtil.getInstance(mContext).setCurrentPackage(category.getCategoryName());
                        mPlayerPresenter.mChannels = mPlayerPresenter.getChannels(category);
                        mPlayerPresenter.mCurChannelIndex = 0;
                        mPlayerPresenter.openChannel();
                    } else {
                        ConfigUtil.getInstance(mContext).setLastPlayedChannelIndex(0);
                        mPlayerPresenter.mCurChannelIndex = 0;
                        mPlayerPresenter.mChannels = (ArrayList<Channel>) channels;
                        currentChannel = channels.get(0);
                        openChannel(currentChannel);
                    }
                } else {
                    mPlayerPresenter.mChannels = (ArrayList<Channel>) channels;
                    openChannel(currentChannel);
                }
            }
        }
        mPlayerPresenter.openChannel(mPlayerPresenter.mCurChannelIndex);
    }

    /**
     * A favourites deletion removes only the favourites row. An All Channels deletion removes the
     * channel row and also its favourites row if one exists. Exceptions are printed and not
     * rethrown.
     */
    private void removeFromDataBase(Channel channel, boolean fromAllChannel) {
        try {
            ChannelHelper channelHelper = new ChannelHelper(mContext);
            FavChannelHelper favChannelHelper = new FavChannelHelper(mContext);
            Log.e(TAG, "removeFromDataBase: "+ fromAllChannel);
            if (!fromAllChannel){
                favChannelHelper.deleteFavChannel(channel);
            }else {
                channelHelper.deleteChannel(channel);
                // The stream id is parsed as an int. A non-numeric id throws here and is caught
                // below, after the channel row has already been deleted.
                if (favChannelHelper.isChannelAlreadyExists(Integer.parseInt(channel.getStreamId()))){
                    Log.e(TAG, "removeFromDataBase: "+channel.getStreamId());
                    favChannelHelper.deleteFavChannel(channel);
                }
            }
        } catch (Exception e) { e.printStackTrace(); }
    }
    /**
     * Toggles whichever backend is active; the pause image is visible exactly while playback is
     * paused through this method.
     */
    public void playPauseVideo() {
            if (isECPlayerEnable()) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    playPauseImage.setVisibility(View.VISIBLE);
                } else {
                    playPauseImage.setVisibility(View.GONE);
                    mVideoView.start();
                }
            } else {
                if (mExoVideoView.isPlaying()) {
                    mExoVideoView.pause();
                    playPauseImage.setVisibility(View.VISIBLE);
                } else {
                    playPauseImage.setVisibility(View.GONE);
                    mExoVideoView.start();
                }
            }
    }
    /**
     * Returns the toast without showing it, so callers chain show(). It appears at the bottom, 40
     * px up, for the short or long duration chosen by isLonger.
     */
    public Toast showToast(Context context, String msg, boolean isLonger) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.toast_txt, findViewById(R.id.custom_toast_container));
        TextView text = layout.findViewById(R.id.text);

        text.setText(msg);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM, 0, 40);
        toast.setDuration(isLonger?Toast.LENGTH_LONG:Toast.LENGTH_SHORT);
        toast.setView(layout);
        return toast;
    }

    /**
     * Yes starts clearing in the background, and the app exits once clearing finishes; No only
     * closes the dialog.
     */
    public void showCacheClearConfirmDialog() {
        Dialog alert = new Dialog(this);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alert.setContentView(R.layout.app_dialog);
        alert.setCanceledOnTouchOutside(true);

        TextView tvTitle = alert.findViewById(R.id.title_text);
        TextView tvMessage = alert.findViewById(R.id.content_text);
        Button btnok = alert.findViewById(R.id.button1);
        Button btnno = alert.findViewById(R.id.button2);

        btnok.setText(R.string.yes_txt);
        btnno.setText(R.string.no_txt);

        tvTitle.setText(getString(R.string.dialog_warning_title));
        tvMessage.setText(getString(R.string.cacheclear_confirm_msg));

        btnok.setOnClickListener(v -> { clearAppCache(); });

        btnno.setOnClickListener(v -> { alert.dismiss(); });

        tvTitle.setTypeface(LoginPresenter.typefaceBook);
        tvMessage.setTypeface(LoginPresenter.typefaceBook);
        btnok.setTypeface(LoginPresenter.typefaceBook);
        btnno.setTypeface(LoginPresenter.typefaceBook);
        alert.show();

    }

    /**
     * Clearing runs off the main thread. MSG_CACHECLEAR_FINISH is then posted to mHandler, which
     * broadcasts the restart action and exits the app on the UI thread.
     */
    private void clearAppCache() {
        new Thread(() -> {
            AppDataCleanUtil.cleanAppData(mContext);
            mHandler.sendEmptyMessage(MSG_CACHECLEAR_FINISH);
        }).start();
    }

    /**
     * The parent of the cache directory is the app's data directory. Every entry in it except
     * "lib" is deleted recursively.
     */
    public void clearApplicationData() {
        File cache = getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteDir(new File(appDir, s));
                    Log.i("TAG", "File /data/data/APP_PACKAGE/" + s + " DELETED ");
                }
            }
        }
    }

    /**
     * Deletes depth-first and stops at the first failure. For a directory holding a.txt and
     * sub/b.txt, it deletes a.txt, then b.txt, then sub, and finally the directory itself. A plain
     * file skips the loop and is deleted directly.
     */
    public static boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            String[] children = dir.list();
            for (int i = 0; i < children.length; i++) {
                boolean success = deleteDir(new File(dir, children[i]));
                if (!success) {
                    return false;
                }
            }
        }
        // The directory is now empty so delete it
        return dir.delete();
    }

    @SuppressLint("WrongViewCast")
    private void showDeviceInfo() {
        deviceInfoDialog = new Dialog(this);
        deviceInfoDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deviceInfoDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        deviceInfoDialog.setContentView(R.layout.app_dialog);
        deviceInfoDialog.setCanceledOnTouchOutside(true);

        String devCreatedDate = ConfigUtil.getInstance(mContext).getRunDate();
        String devExiredDate = ConfigUtil.getInstance(mContext).getExpDate();
        String devID = PlatformUtil.getUserAccount(mContext);
        String buildDisplay = Build.DISPLAY;

        TextView tvTitle = deviceInfoDialog.findViewById(R.id.title_text);
        TextView tvMessage = deviceInfoDialog.findViewById(R.id.content_text);
        LinearLayout btnRow = deviceInfoDialog.findViewById(R.id.button_row);

        btnRow.setVisibility(View.GONE);


        // Each stored date is cut at its first space, so "X Y" becomes "X". A value without a
        // space makes indexOf return -1, and substring then throws.
        String createDateStr = devCreatedDate.substring(0, devCreatedDate.indexOf(" "));
        String expiredDateStr = devExiredDate.substring(0, devExiredDate.indexOf(" "));

        tvTitle.setText(getString(R.string.device_info));
        tvMessage.setText(String.format(Locale.US,getResources().getString(R.string.dialog_devinfo_msg), devID,createDateStr, expiredDateStr,
                buildDisplay.substring(buildDisplay.lastIndexOf(".")+1), devID,createDateStr,expiredDateStr,buildDisplay.substring(buildDisplay.lastIndexOf(".")+1)));

        tvTitle.setTypeface(LoginPresenter.typefaceBook);
        tvMessage.setTypeface(LoginPresenter.typefaceBook);
        deviceInfoDialog.show();

        // The message carries this dialog instance, so mHandler dismisses exactly this dialog if
        // it is still showing.
        Message msg = mHandler.obtainMessage();
        msg.what = MSG_DIALOG_AUTO_DISMISS;
        msg.obj = deviceInfoDialog;
        mHandler.sendMessageDelayed(msg, 15000);
    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public void openChannel(Channel channel) {
        credentials = PlatformUtil.getUserAccount(this);
        if(isECPlayerEnable()) {
            mVideoView.setVideoPath("http://iptv-stream.example:25461/" + credentials + "/" + credentials + "/" + channel.getStreamId());
        } else {
            mExoVideoView.setVideoPath("http://iptv-stream.example:25461/" + credentials + "/" + credentials + "/" + channel.getStreamId());
        }
        timeShiftTimeView("", false);
        Log.e(TAG, "openChannel: "+ConfigUtil.getInstance(mContext).getLastPlayedChannelIndex());
        if (mTimeSeekBar!=null){
            if (mTimeSeekBar.isShowing()){mTimeSeekBar.dismiss();}
            mTimeSeekBar = null;
        }
        // The info bar shows the stored last-played index plus 1, so index 0 is shown as channel
        // 1.
        showChannelInfoBar(channel,ConfigUtil.getInstance(mContext).getLastPlayedChannelIndex()+1);

    }

    @Override
    public void timeShiftChannel(int timeShiftMinutes, int streamId) {
        this.timeShiftMinutes = timeShiftMinutes;
        this.timeShiftStreamId = streamId;
        Date endDate = Calendar.getInstance().getTime();
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(endDate);
        calendar.add(Calendar.SECOND, -(timeShiftMinutes*60));
        Date startDate = calendar.getTime();

        Log.e(TAG, "channelINDEX: "+ streamId );
        Log.e(TAG, "timeShiftChannel: "+DateFormat.format("yyyy-MM-dd:HH-mm", endDate));
        Log.e(TAG, "timeShiftChannel: "+DateFormat.format("yyyy-MM-dd:HH-mm", startDate));

        // The duration parameter is fixed at 60, whatever timeShiftMinutes is.
        String newUrl = "http://iptv-stream.example:25461/streaming/timeshift.php?username="+
                credentials+"&password="+credentials+"&stream="+streamId+"&start="+
                DateFormat.format("yyyy-MM-dd:HH-mm", startDate)+"&end="+DateFormat.format("yyyy-MM-dd:HH-mm", endDate)+
                "&duration="+60;

        if(isECPlayerEnable()) {
            mVideoView.setVideoPath(newUrl);
        } else {
            mExoVideoView.setVideoPath(newUrl);
        }
    }
    @Override
    public void dismissChannelsView() { if (mChannelsView != null && mChannelsView.isShowing()){ mChannelsView.dismiss(); } }

    @SuppressLint("WrongViewCast")
    private void errorDialog(String title, String message) {

        Dialog alert = new Dialog(mContext);
        alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        alert.setContentView(R.layout.app_dialog);
        alert.setCanceledOnTouchOutside(true);

        TextView tv_DialogTitle = alert.findViewById(R.id.title_text);
        TextView tv_msg = alert.findViewById(R.id.content_text);
        Button btn_positive = alert.findViewById(R.id.button1);
        Button btn_negative = alert.findViewById(R.id.button2);

        btn_positive.setVisibility(View.GONE);

        tv_DialogTitle.setText(title);
        tv_msg.setText(message);

        tv_DialogTitle.setTypeface(LoginPresenter.typefaceBook);
        tv_msg.setTypeface(LoginPresenter.typefaceBook);

        btn_negative.setOnClickListener(v -> { Utility.exitApp(); });
        alert.show();
    }

    @Override
    public void showInactive(String devID) {
        // The device id fills both placeholders of the inactive-user message.
        errorDialog(getString(R.string.inactive_user_title), String.format(Locale.ENGLISH, getString(R.string.inactive_user_message), devID, devID ));
    }
    @Override
    public void showServiceTimeout() {
        errorDialog(getString(R.string.io_error_title), getString(R.string.service_time_out_message));
    }

    @Override
    public void showNetworkError() {
        errorDialog(getString(R.string.io_error_title), getString(R.string.io_error_message));
    }

    /**
     * Created during activity construction on the main thread, so handleMessage runs on the UI
     * thread. It handles three codes: cache-clear completion, which restarts and exits;
     * CONTINUOUS_API_CALL, which schedules another poll; and dialog auto-dismiss.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Log.e(TAG, "handleMessage: ");
            if (msg.what == MSG_CACHECLEAR_FINISH) {
                sendAutoRestartBroadcast();
                AppManager.getAppManager().exitApp();
            }else if (msg.what == CONTINUOUS_API_CALL) {
                callMsgAPI();
            }else if (msg.what == MSG_DIALOG_AUTO_DISMISS) {
                if (msg.obj instanceof Dialog && ((Dialog) msg.obj).isShowing()) {
                    ((Dialog) msg.obj).dismiss();
                }
            }
        }
    };
    /**
     * Posts apiRunnable again 10 s later. The next run therefore depends on another
     * CONTINUOUS_API_CALL message reaching mHandler.
     */
    private void callMsgAPI() {
        mHandler.postDelayed(apiRunnable,UPDATE_INTERVAL);
    }
    /**
     * Makes one call per post and does not repost itself.
     */
    private Runnable apiRunnable = new Runnable() {
        public void run() {
            if (mPlayerPresenter != null) mPlayerPresenter.messageContinuousAPI();
        }
    };

    /**
     * Broadcasts the app's auto-restart action just before the app exits after clearing data.
     */
    private void sendAutoRestartBroadcast() {
        Intent intent = new Intent("com.bralebex.iptv.iptvautorestart");
        sendBroadcast(intent);
    }
    /**
     * Gates the channel popup; it is set 5 s after onResume and never reset here.
     */
    private boolean isIconDownloadFinish = false;
    private Runnable mNoInteractionRunnable = new Runnable() {
        @Override
        public void run() {
            mCountDownTextView.show();
        }
    };

    /**
     * Removes any pending trigger first, so only one is scheduled. postAtTime uses uptime, which
     * does not advance while the device is in deep sleep.
     */
    private void setNoInteractionAlarm() {
        removeNoInteractionAlarm();
        mHandler.postAtTime(mNoInteractionRunnable,
                SystemClock.uptimeMillis() + NO_INTERACTION_TRIGGER_DELAY);
    }

    /**
     * Stores the default display size in pixels in screenWidth and screenHeight.
     */
    public void getScreenSize() {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        Log.i(TAG, "screen width: " + screenWidth + "===height: " + screenHeight);
    }
    private void removeNoInteractionAlarm() {
        mHandler.removeCallbacks(mNoInteractionRunnable);
    }

    /**
     * The seek bar is created lazily and reused until openChannel drops it. The direction given at
     * creation is used only then, while show receives the current direction each time. The info
     * bar is hidden first so the two do not overlap.
     */
    private void showSeekBar(int direction, boolean isFastMedia) {
        if(mTimeSeekBar == null) {
            mTimeSeekBar = new TimeSeekBar(this, mPlayerPresenter, findViewById(R.id.root), direction, PlayerActivity.this,isFastMedia);
        }
        Log.e(TAG, "showSeekBar: ");
        if (mChannelInfoBar != null && mChannelInfoBar.getVisibility() == View.VISIBLE){
            mChannelInfoBar.setVisibility(View.GONE);
        }
        mTimeSeekBar.show(direction,isFastMedia);
    }

    /**
     * The popup is created once and reused, then opened at the stored channel position with the
     * requested header and favourites mode.
     */
    private void showChannelsView(boolean showPackageHeader, boolean showFavouriteChannels) {
        Log.e(TAG, "showChannelsView: ");
        if(mChannelsView == null) {
            mChannelsView = new ChannelsPopupView(this, mPlayerPresenter, findViewById(R.id.root));
        }
        if (isIconDownloadFinish){
            mChannelsView.show(ConfigUtil.getInstance(mContext).getChannelPosition(), showPackageHeader, showFavouriteChannels);
        }else {
            showToast(mContext, mContext.getString(R.string.please_wait), false).show();
        }
    }

    /**
     * Any visible seek bar is dismissed first so the info bar replaces it.
     */
    private void showChannelInfoBar(Channel channel, int channelIndex) {
        if(mTimeSeekBar != null && mTimeSeekBar.isShowing()) {
            mTimeSeekBar.dismiss();
        }
        mChannelInfoBar.show(channel, channelIndex);
    }

    /**
     * Reads channel_data.json in a single read into a buffer sized by available(), and decodes it
     * as UTF-8. An IOException returns null.
     */
    public String readJSONFromAsset() {
        String json = null;
        try {
            InputStream is = getAssets().open("channel_data.json");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            ex.printStackTrace();
            return null;
        }
        return json;
    }

    /**
     * Formats the date as yyyy-MM-dd in the US locale.
     */
    private String getDate(Date date){
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        return simpleDateFormat.format(date);
    }

    @Override
    public Context getContext() {
        return this;
    }

    /**
     * Holds the activity weakly and maps the connectivity codes to a CMS error dialog or a
     * no-internet dialog.
     */
    class MyHandler extends Handler {
        private WeakReference<PlayerActivity> mReference;
        public MyHandler(PlayerActivity activity) {
            mReference = new WeakReference<PlayerActivity>(activity);
        }
        @Override
        public void handleMessage(Message msg) {
            final PlayerActivity activity = mReference.get();
            switch (msg.what) {
                case MSG_NOCMSCONNECTION:
                    PlayerActivity.this.showNetworkError();
                    break;
                case MSG_NOINTERNETCONNECTION:
                    Utility.showNoInternetDialog(mContext);
                    break;
            }
        }
    }
    /**
     * Maps KEYCODE_0 to KEYCODE_9 to 0 to 9; any other key code returns 0.
     */
    private int getDigital(int keyCode) {
        int digital = 0;
        switch (keyCode) {
            case KeyEvent.KEYCODE_0:
                digital = 0;
                break;
            case KeyEvent.KEYCODE_1:
                digital = 1;
                break;
            case KeyEvent.KEYCODE_2:
                digital = 2;
                break;
            case KeyEvent.KEYCODE_3:
                digital = 3;
                break;
            case KeyEvent.KEYCODE_4:
                digital = 4;
                break;
            case KeyEvent.KEYCODE_5:
                digital = 5;
                break;
            case KeyEvent.KEYCODE_6:
                digital = 6;
                break;
            case KeyEvent.KEYCODE_7:
                digital = 7;
                break;
            case KeyEvent.KEYCODE_8:
                digital = 8;
                break;
            case KeyEvent.KEYCODE_9:
                digital = 9;
                break;
        }
        return digital;
    }

}
