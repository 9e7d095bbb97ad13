/*
 * Gives every screen that extends it an immersive full-screen window with transparent system bars,
 * and a press-back-twice exit. onCreate applies both window settings, and onWindowFocusChanged
 * applies the full-screen flags again whenever focus returns. onPause cancels any delayed
 * full-screen timer held in mSubscription. A first back press shows a custom bottom toast, and a
 * confirmed second press finishes the whole task affinity.
 */
package com.bralebex.iptv.activity;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.bralebex.iptv.R;
import com.bralebex.iptv.util.DoubleClickHelper;

import java.util.concurrent.TimeUnit;

import rx.Observable;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;

public class BaseActivity extends Activity {
    /**
     * Pending delayed full-screen timer; null when nothing is scheduled, and set back to null both
     * when it fires and when it is cancelled.
     */
    private Subscription mSubscription;
    private Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setFullScreen();
        setTransparentBar();
    }

    @Override
    protected void onPause() {
        super.onPause();
        cancelSetFullScreenTask();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The system can drop these visibility flags while the window is unfocused, so they
            // are set again every time focus comes back.
            setFullScreen();
        }
    }

    @Override
    public void onBackPressed() {
        // While DoubleClickHelper reports no double press, only the exit prompt is shown and the
        // activity stays open.
        if (!DoubleClickHelper.isDoubleClicked()) {
            Log.e("TOAST EXIT", "onBackPressed: isDoubleClicked");
            showToast(this, getString(R.string.exit_prompt_message), false).show();
            return;
        }

        Log.e("TOAST EXIT", "onBackPressed: ");
        // finishAffinity closes this activity and every activity below it in the task that shares
        // its affinity, not only the current screen.
        super.finishAffinity();
    }

    /**
     * Returns a toast that is not yet shown, or null if building the toast_txt layout throws,
     * since the exception is only printed.
     */
    private Toast showToast(Context context, String message, boolean isLongDialog) {
        Toast toast = null;
        try {
            LayoutInflater toastLayout = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = toastLayout.inflate(R.layout.toast_txt, findViewById(R.id.custom_toast_container));
            TextView text = layout.findViewById(R.id.text);
            text.setText(message);
            toast = new Toast(context);
            toast.setGravity(Gravity.BOTTOM, 0, 40);
            toast.setDuration(isLongDialog ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.setView(layout);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return toast;

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    private void startSetFullScreenTaskDelay(int delayTime) {
        cancelSetFullScreenTask();
        mSubscription = Observable
                .timer(delayTime, TimeUnit.SECONDS, AndroidSchedulers.mainThread())
                .subscribe(new Action1<Long>() {
                    @Override
                    public void call(Long aLong) {
                        setFullScreen();
                        mSubscription = null;
                    }
                });
    }

    private void cancelSetFullScreenTask() {
        // Only a live subscription is unsubscribed; calling this with nothing scheduled does
        // nothing.
        if (mSubscription != null && !mSubscription.isUnsubscribed()) {
            mSubscription.unsubscribe();
            mSubscription = null;
        }
    }

    private void setFullScreen() {
        // The layout flags let content draw behind the bars, and IMMERSIVE_STICKY lets a swipe
        // show the bars briefly before they hide again on their own.
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    // Make the Status bar & Navigation bar transparent
    private void setTransparentBar() {
        // The window must draw the system bar backgrounds itself for the two colour calls below to
        // take effect.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().setStatusBarColor(Color.TRANSPARENT);
        getWindow().setNavigationBarColor(Color.TRANSPARENT);

    }

}
