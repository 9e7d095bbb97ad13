/*
 * Startup screen that asks for storage permission, waits for a working internet connection, then
 * hands control to LoginPresenter, which calls back through the LoginContract.View methods to show
 * progress, error dialogs or the player. Once permission is granted, checkHardware either pings
 * right away or registers a connectivity receiver and gives it six seconds before a no-connection
 * dialog appears. Ping results reach the main thread through MyHandler, and a successful ping
 * starts the presenter. onPause stops the presenter, onResume restarts it only if it had been
 * started, and onDestroy unregisters a receiver that is still waiting.
 */
package com.bralebex.iptv.activity.login;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bralebex.iptv.BuildConfig;
import com.bralebex.iptv.R;
import com.bralebex.iptv.activity.BaseActivity;
import com.bralebex.iptv.activity.player.PlayerActivity;
import com.bralebex.iptv.activity.renew.RenewActivity;
import com.bralebex.iptv.data.bean.Category;
import com.bralebex.iptv.data.bean.Channel;
import com.bralebex.iptv.util.HttpUtils;
import com.bralebex.iptv.util.PlatformUtil;
import com.bralebex.iptv.util.Utility;
import com.bralebex.iptv.widget.ECVideoView;
import com.nabinbhandari.android.permissions.PermissionHandler;
import com.nabinbhandari.android.permissions.Permissions;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Locale;

public class LoginActivity extends BaseActivity implements LoginContract.View {
    private static final String TAG = "LoginActivity";
    private static final String PING_DOMAIN = "http://www.google.com";
    private static final int MSG_CHECK_INTERNET_CONNECTION = 1;

    private ProgressDialog mProgressDialog;
    /**
     * Static, so the static MyHandler can reach it; each onCreate replaces it with a presenter
     * bound to the newest instance.
     */
    private static LoginContract.Presenter mPresenter;

    private static final int NETWORK_DISCONNECTED = 0;
    private static final int NETWORK_CONNECTED = 1;
    private static final int MSG_UNREGISTER_NETWORKBROADCAST = 2;
    private Context mContext;
    private BroadcastReceiver mReceiver;
    /**
     * Created only once storage permission is granted, so it stays null if permission is denied;
     * onDestroy checks for that.
     */
    private MyHandler mHandler;
    private int networkType = -1;
    /**
     * mSubscribed records that a successful ping started the presenter; mResubscribe carries that
     * across a pause so onResume knows to start it again.
     */
    private boolean mSubscribed, mResubscribe;
    private RelativeLayout rootLayout;
    private ImageView mSplashImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // The splash image and root layout are kept so showBackground and dismissBackground can
        // switch between them.
        mSplashImage = findViewById(R.id.splash_icon);
        rootLayout = findViewById(R.id.root_layout);
        mContext = this;
        mPresenter = new LoginPresenter(this, mContext);
        // Everything after this point runs only from onGranted; on denial or blocking the
        // callbacks just log and nothing further starts.
        Permissions.check(this
                , new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}
                , null, null, new PermissionHandler() {
                    @Override
                    public void onGranted() {
                        initProcess();
                    }

                    @Override
                    public void onDenied(Context context, ArrayList<String> deniedPermissions) {
                        super.onDenied(context, deniedPermissions);
                        Log.e(TAG, "onDenied");
                    }

                    @Override
                    public boolean onBlocked(Context context, ArrayList<String> blockedList) {
                        Log.e(TAG, "onBlocked()");
                        return super.onBlocked(context, blockedList);
                    }

                    @Override
                    public void onJustBlocked(Context context, ArrayList<String> justBlockedList, ArrayList<String> deniedPermissions) {
                        super.onJustBlocked(context, justBlockedList, deniedPermissions);
                        Log.e(TAG, "onJustBlocked()");
                    }
                });
    }

    private void initProcess() {
        // The handler is created before checkHardware because every branch there posts to it.
        mHandler = new MyHandler(this);
        checkHardware();

    }

    static class MyHandler extends Handler {
        /**
         * A weak reference lets queued or delayed messages outlive a destroyed activity without
         * keeping it in memory; messages that arrive after it is collected are dropped.
         */
        private WeakReference<LoginActivity> mActivity;

        public MyHandler(LoginActivity activity) {
            mActivity = new WeakReference<LoginActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            LoginActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_CHECK_INTERNET_CONNECTION:
                        // arg1 holds the ping result: 0 starts the presenter, -1 shows the
                        // no-internet dialog, and any other value does nothing.
                        if (msg.arg1 == 0) {
                            mPresenter.subscribe();
                            activity.mSubscribed = true;
                        } else if (msg.arg1 == -1) {
                            Utility.showNoInternetDialog(activity);
                        }
                        return;
                    case MSG_UNREGISTER_NETWORKBROADCAST:
                        // Either way the receiver is removed; the delayed disconnected message
                        // fires only if no connection arrived within six seconds, because a
                        // connected broadcast removes it.
                        if (msg.arg1 == NETWORK_CONNECTED) {
                            activity.unregisterReceiver();
                        } else if (msg.arg1 == NETWORK_DISCONNECTED) {
                            activity.unregisterReceiver();
                            Utility.showNoConnDialog(activity);
                        }
                        return;
                }
            }
        }
    }

    private void checkPing() {
        new Thread(() -> {
            // The ping runs on a background thread, and its result travels back to the main thread
            // as the message's arg1.
            Message msg = mHandler.obtainMessage(MSG_CHECK_INTERNET_CONNECTION);
            msg.arg1 = HttpUtils.pingInternet(PING_DOMAIN);
            // Only a non-zero result from the first address triggers a second try at the fallback
            // address, and that result replaces the first.
            if (msg.arg1 != 0) {
                msg.arg1 = HttpUtils.pingInternet("http://www.baidu.com");
            }
            mHandler.sendMessage(msg);
        }).start();
    }

    private boolean checkNetState() {
        boolean netstate = false;
        // Returns exactly what Utility.getNetworkState reports for this activity.
        if (!Utility.getNetworkState(this)) {
            netstate = false;
        } else {
            netstate = true;
        }

        return netstate;
    }


    private void unregisterReceiver() {
        // Android throws IllegalArgumentException for a receiver that is not registered, so this
        // runs only while handling the unregister message or, in onDestroy, while that message is
        // still queued.
        this.unregisterReceiver(mReceiver);
    }

    public void checkHardware() {
        // Without a network, a connectivity receiver watches for a connection while a six-second
        // disconnected message waits in the queue as the deadline.
        if (!checkNetState()) {
            mReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // A second connected broadcast before the unregister message is handled
                    // finds that message queued and changes nothing.
                    if (Utility.getNetworkState(context)
                            && !mHandler.hasMessages(MSG_UNREGISTER_NETWORKBROADCAST, this)) {
                        Log.i(TAG, "Network connected.");
                        checkPing();
                        // Removes the pending six-second disconnected message, so the
                        // no-connection dialog cannot follow a successful connection.
                        mHandler.removeMessages(MSG_UNREGISTER_NETWORKBROADCAST);
                        Message msg = mHandler.obtainMessage();
                        msg.what = MSG_UNREGISTER_NETWORKBROADCAST;
                        msg.arg1 = NETWORK_CONNECTED;
                        // Tagging the message with this receiver is what the hasMessages check
                        // above matches on.
                        msg.obj = this;
                        mHandler.sendMessage(msg);
                    }
                }
            };
            IntentFilter broadcastFilter = new IntentFilter();
            broadcastFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(mReceiver, broadcastFilter);
            Message msg = mHandler.obtainMessage();
            msg.what = MSG_UNREGISTER_NETWORKBROADCAST;
            msg.arg1 = NETWORK_DISCONNECTED;
            mHandler.sendMessageDelayed(msg, 6000);
        } else {
            // With a network present the ping starts at once, or after eight seconds when
            // networkType equals TYPE_WIFI.
            if (networkType == ConnectivityManager.TYPE_WIFI) {
                mHandler.postDelayed(() -> checkPing(), 8000);
            } else {
                checkPing();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Work that onPause stopped starts again from the update check.
        if (mResubscribe) {
            mResubscribe = false;
            mPresenter.subscribe();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A pending unregister message means the connectivity receiver is still registered.
        if (mHandler != null && mHandler.hasMessages(MSG_UNREGISTER_NETWORKBROADCAST)) {
            mHandler.removeMessages(MSG_UNREGISTER_NETWORKBROADCAST);
            unregisterReceiver();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        mPresenter.unsubscribe();
        // Record whether the presenter had been started, so onResume restarts it only in that
        // case.
        mResubscribe = mSubscribed;
    }

    @Override
    public Context getAppContext() {
        return getApplicationContext();
    }

    @Override
    public void showLogin() {
        // Implement the progress bar
        mProgressDialog = new ProgressDialog(this);
        // A new dialog is made on every call and dismissLogin dismisses only the latest one, so
        // the two calls must come in pairs with showLogin first.
        mProgressDialog.setMessage(getString(R.string.logining));
        mProgressDialog.show();
    }

    @Override
    public void showBackground() {
        rootLayout.setBackgroundColor(getResources().getColor(R.color.black));
        mSplashImage.setVisibility(View.VISIBLE);

    }

    @Override
    public void dismissBackground() {
        // Switches from the black splash look to a plain white background with the splash image
        // removed; showBackground reverses it.
        rootLayout.setBackgroundColor(getResources().getColor(R.color.white));
        mSplashImage.setVisibility(View.GONE);
    }

    @Override
    public void dismissLogin() {
        mProgressDialog.dismiss();
    }

    @Override
    public void showIllegalArgs() {
        // show loading illegal args for credentials
        Toast.makeText(this, getString(R.string.illegal_args_message), Toast.LENGTH_LONG).show();
    }

    /**
     * Builds the toast but does not show it; the caller must call show on the result.
     */
    public Toast showToast(Context context, String message, boolean isLongDialog) {
        LayoutInflater toastLayout = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = toastLayout.inflate(R.layout.toast_txt, findViewById(R.id.custom_toast_container));
        TextView text = layout.findViewById(R.id.text);
        text.setText(message);
        Toast toast = new Toast(context);
        toast.setGravity(Gravity.BOTTOM, 0, 40);
        toast.setDuration(isLongDialog ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
        toast.setView(layout);
        return toast;
    }

    @Override
    public void invalidCredentials(String message) {
        // The dialog text comes from resources plus the value PlatformUtil.getUserAccount returns,
        // labelled as the box MAC.
        String original_MAC = PlatformUtil.getUserAccount(mContext);
        showErrorDialog(getString(R.string.login_failed), getString(R.string.login_failed_message)+ "\nYour box MAC is: " + original_MAC);


    }

    public void showErrorDialog(String title, String message) {
        final Dialog helpDialog = new Dialog(this);
        helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        helpDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        helpDialog.setContentView(R.layout.app_dialog);
        // Unlike errorDialog, a touch outside does not close this dialog.
        helpDialog.setCanceledOnTouchOutside(false);

        TextView titleText = helpDialog.findViewById(R.id.title_text);
        TextView contentText = helpDialog.findViewById(R.id.content_text);
        Button button1 = helpDialog.findViewById(R.id.button1);
        Button button2 = helpDialog.findViewById(R.id.button2);
        button2.setText(R.string.dialog_exit_button);
        titleText.setText(title);
        contentText.setText(message);
        button1.setText(getString(R.string.enter_coupon_txt));

        // Fonts come from the typeface held statically by LoginPresenter.
        titleText.setTypeface(LoginPresenter.typefaceBook);
        contentText.setTypeface(LoginPresenter.typefaceBook);
        button1.setTypeface(LoginPresenter.typefaceBook);
        button2.setTypeface(LoginPresenter.typefaceBook);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens RenewActivity for a result with request code 0, leaving this dialog open
                // underneath.
                Intent intent = new Intent(mContext, RenewActivity.class);
                ((Activity)mContext).startActivityForResult(intent,0);
            }
        });

        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utility.exitApp();
            }
        });

        helpDialog.show();
    }

    @Override
    public void showServiceTimeOut() {
        // show loading info service time out
        errorDialog(getString(R.string.io_error_title), getString(R.string.service_time_out_message));
    }

    @Override
    public void showUnauthorizedUser(String username) {
        // show unauthorised user
        errorDialog(getString(R.string.unauthorized_user_title), String.format(Locale.ENGLISH, getString(R.string.unauthorized_user_message), username, username));
    }

    @Override
    public void showInactiveUser(String username) {
        // The username is passed twice so the resource string can use it in two places, and
        // Locale.ENGLISH keeps the formatting the same on every device.
        errorDialog(getString(R.string.inactive_user_title), String.format(Locale.ENGLISH, getString(R.string.inactive_user_message), username, username));
    }

    @Override
    public void showNetworkError() {
        // show IOException
        errorDialog(getString(R.string.io_error_title), getString(R.string.io_error_message));
    }

    @Override
    public void showConnectionReject(String username) {
        // username online connection reject
        errorDialog(getString(R.string.connection_reject_title), String.format(Locale.ENGLISH, getString(R.string.connection_reject_message), username, username));
    }

    private void errorDialog(String title, String message) {
        final Dialog helpDialog = new Dialog(this);
        helpDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        helpDialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        helpDialog.setContentView(R.layout.app_dialog);
        // Here a touch outside closes the dialog, and the only visible button exits the app
        // because the first button is hidden.
        helpDialog.setCanceledOnTouchOutside(true);

        TextView titleText = helpDialog.findViewById(R.id.title_text);
        TextView contentText = helpDialog.findViewById(R.id.content_text);
        Button button1 = helpDialog.findViewById(R.id.button1);
        Button button2 = helpDialog.findViewById(R.id.button2);

        button1.setVisibility(View.GONE);

        titleText.setText(title);
        contentText.setText(message);

        titleText.setTypeface(LoginPresenter.typefaceBook);
        contentText.setTypeface(LoginPresenter.typefaceBook);

        button2.setOnClickListener(v -> Utility.exitApp());

        helpDialog.show();
    }

    @Override
    public void startPlayerActivity(ArrayList<Channel> channels, ArrayList<Category> categories, String dialogMessage) {
        // start player
        Log.e(TAG, "startPlayerActivity: Channel 0 DB ID: " + channels.get(0).getId() + " Name: " + channels.get(0).getName());
        Log.e(TAG, "startPlayerActivity: " + categories.get(0).getCategoryType());
        startActivity(PlayerActivity.createIntent(this, channels, categories, dialogMessage));
        // Finishing here takes the login screen off the back stack, so pressing back in the player
        // does not return to it.
        finish();
    }

    /**
     * Report the startup
     */
    @Override
    public void reportUser(String username) {
        ECVideoView v = findViewById(R.id.video_view);
        // The user agent is set before the path is given, and the username fills both segments of
        // the stream address.
        v.setUserAgent(getUserAgent());
        v.setVideoPath(String.format(Locale.ENGLISH,"http://stream.example:25461/live/%1$s/%2$s/1.ts", username, username));
    }

    /**
     * Format is "Lk/<network>/<yyyyMMdd>/<firmware>". network is "WF", "Eth" or empty. The date comes
     * from a fixed timestamp, so it is the same on every run.
     */
    private String getUserAgent() {
        String network = "";
        String buildDisplay = Build.DISPLAY;
        String firmware = "";

        // Any network type other than Wi-Fi or Ethernet, including none, leaves the network
        // segment empty, giving a double slash right after Lk.
        if (Utility.getNetworkType(this) == ConnectivityManager.TYPE_WIFI) {
            network = "WF";
        } else if (Utility.getNetworkType(this) == ConnectivityManager.TYPE_ETHERNET) {
            network = "Eth";
        }
        // Keeps what follows the last dot of Build.DISPLAY, so "abc.1.27" gives "27"; with no dot,
        // lastIndexOf returns -1 and the whole string is kept.
        firmware = buildDisplay.substring(buildDisplay.lastIndexOf(".")+1);
        String userAgent = "Lk/" + network + "/" + Utility.convertDate(BuildConfig.BUILD_TIME, "yyyyMMdd") + "/" + firmware;
        Log.e(TAG, "getUserAgent: " + userAgent);
        return userAgent;
    }

    private void restartApp() {
        Intent i = new Intent(this, LoginActivity.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(i);
        LoginActivity.this.finish();
        Runtime.getRuntime().exit(0);
    }

    @Override
    public Context getContext() {
        // Unlike getAppContext, this returns the activity itself, which window-bound work such as
        // dialogs needs.
        return this;
    }
}
