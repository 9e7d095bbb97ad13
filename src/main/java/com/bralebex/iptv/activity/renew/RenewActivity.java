/*
 * Takes a coupon typed into four boxes, sends it through UserRepository on an I/O thread, and
 * shows the answer in the result text on the main thread. renew checks every box before any
 * request is made. showResult picks the message from the panel's ServerResult, and on status 200
 * it schedules restartApp on mHandler two seconds later. onDestroy removes that pending restart
 * and the live subscription, so neither runs against a destroyed activity.
 */
package com.bralebex.iptv.activity.renew;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.bralebex.iptv.R;
import com.bralebex.iptv.activity.BaseActivity;
import com.bralebex.iptv.activity.login.LoginActivity;
import com.bralebex.iptv.data.bean.ServerResult;
import com.bralebex.iptv.data.source.UserRepository;
import com.bralebex.iptv.util.Utility;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Coupon screen: the four boxes of a renewal or activation coupon are sent to the panel; an
 * accepted coupon restarts the app from LoginActivity.
 */
public class RenewActivity extends BaseActivity {
    private static final int COUPON_PART_LENGTH = 4;
    private static final long RESTART_DELAY = 2000;

    /**
     * Filled in onCreate in on-screen order, and renew joins the boxes in that order. The array
     * length of 4 must match the four findViewById calls, or the loop in renew meets a null
     * editor.
     */
    private final EditText[] mCouponEditors = new EditText[4];
    private TextView mResultText;
    private Subscription mSubscription;
    private final Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_renew);
        mCouponEditors[0] = findViewById(R.id.coupons_editor1);
        mCouponEditors[1] = findViewById(R.id.coupons_editor2);
        mCouponEditors[2] = findViewById(R.id.coupons_editor3);
        mCouponEditors[3] = findViewById(R.id.coupons_editor4);
        mResultText = findViewById(R.id.renew_result);
        Button renewButton = findViewById(R.id.renew_go);
        renewButton.setOnClickListener(v -> renew());
    }

    /**
     * Each trimmed box must hold exactly COUPON_PART_LENGTH characters, or the retype text is
     * shown and nothing is sent. For example, "ABCD", "EFGH", "IJKL", "MNOP" become
     * "ABCDEFGHIJKLMNOP", while "ABC" in any box stops here.
     */
    private void renew() {
        StringBuilder code = new StringBuilder();
        for (EditText editor : mCouponEditors) {
            String part = editor.getText().toString().trim();
            if (part.length() != COUPON_PART_LENGTH) {
                mResultText.setText(R.string.retype);
                return;
            }
            code.append(part);
        }
        // The subscription is kept so onDestroy can drop a late answer. A failed request shows the
        // I/O error text instead of a result.
        mSubscription = UserRepository.getInstance().renew(this, code.toString())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showResult, e -> mResultText.setText(R.string.io_error_message));
    }

    private void showResult(ServerResult result) {
        // mStatus is boxed, so it is checked for null before it is compared with 200.
        if (result.mStatus != null && result.mStatus == 200) {
            mResultText.setText(getString(R.string.coupon_success) + "\n" + getString(R.string.restaring_app));
            mHandler.postDelayed(this::restartApp, RESTART_DELAY);
        } else if (result.mMessage != null && result.mMessage.length() > 0) {
            // For any status other than 200, the panel's own message wins when it has text, and
            // the generic invalid-coupon text covers a null or empty message.
            mResultText.setText(result.mMessage);
        } else {
            mResultText.setText(R.string.invalid_coupon);
        }
    }

    private void restartApp() {
        Intent intent = new Intent(this, LoginActivity.class);
        // CLEAR_TASK together with NEW_TASK starts LoginActivity as the root of a fresh task
        // before this activity finishes and Utility.exitApp runs.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
        Utility.exitApp();
    }

    @Override
    protected void onDestroy() {
        // A null token removes every pending callback, including a restartApp posted by
        // showResult.
        mHandler.removeCallbacksAndMessages(null);
        if (mSubscription != null) {
            mSubscription.unsubscribe();
        }
        super.onDestroy();
    }
}
