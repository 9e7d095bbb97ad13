/*
 * Reacts to connectivity broadcasts by checking the active network and, through Utility, showing a
 * dialog when the device is offline. onReceive hands off to isOnline, which separates three cases:
 * connected, which is only logged; a network that exists but is not connected; and no active
 * network at all.
 */
package com.bralebex.iptv.receiver;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.bralebex.iptv.R;
import com.bralebex.iptv.activity.login.LoginPresenter;
import com.bralebex.iptv.util.Utility;

public class NetworkChangeReceiver extends BroadcastReceiver {

private static final String TAG = NetworkChangeReceiver.class.getName();


@Override
public void onReceive(final Context context, final Intent intent) {
  try {
    // Null pointer exceptions from the check, such as a missing connectivity service, are caught
    // here and in isOnline so they do not escape onReceive.
    isOnline(context);
  } catch (NullPointerException e) {
    e.printStackTrace();
  }
}

//Dialog box showing a rejected connection, with a button that exits the app
private void showConnectionReject(Context context, String messageHead, String messageBody) {
  final Dialog dialog = new Dialog(context);
  dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
  dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
  dialog.setContentView(R.layout.app_dialog);
  dialog.setCanceledOnTouchOutside(true);

  TextView titleText = dialog.findViewById(R.id.title_text);
  TextView contentText = dialog.findViewById(R.id.content_text);
  Button button1 = dialog.findViewById(R.id.button1);
  Button button2 = dialog.findViewById(R.id.button2);

  // Only the second button is shown, and it exits the whole app rather than just closing the
  // dialog. Tapping outside is the other way to dismiss it.
  button1.setVisibility(View.GONE);

  titleText.setText(messageHead);
  contentText.setText(messageBody);
  titleText.setTypeface(LoginPresenter.typefaceBook);
  contentText.setTypeface(LoginPresenter.typefaceBook);


  button2.setOnClickListener(v -> Utility.exitApp());
  dialog.show();
}


private void isOnline(Context context) {
  try {
    ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    NetworkInfo netInfo = cm.getActiveNetworkInfo();
    // A null NetworkInfo means there is no active network and gets the no-connection dialog. A
    // non-null but disconnected one gets the no-internet dialog instead.
    if (netInfo != null) {
      if (netInfo.isConnected()) {
        Log.e(TAG, "isOnline: isConnected");
      } else {
        Utility.showNoInternetDialog(context);
        Log.e(TAG, "isOnline: NO INTERNET");
      }
    } else {
      Utility.showNoConnDialog(context);
      Log.e(TAG, "isOnline: IS NULL");
    }
  } catch (NullPointerException e) {
    e.printStackTrace();
  }
}
}
