/*
 * Static helpers for the UI layer: device and screen checks, date parsing, formatting and
 * differences, network status, and two dialogs whose only action is to exit. Both dialogs end the
 * process through exitApp. They style their text with the static typeface held by LoginPresenter,
 * so that typeface needs to be loaded before either dialog is shown. No state is kept between
 * calls, and each date method creates its own SimpleDateFormat.
 */
package com.bralebex.iptv.util;

import android.app.Activity;
import android.app.Dialog;
import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Process;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowMetrics;
import android.widget.Button;
import android.widget.TextView;

import com.bralebex.iptv.R;
import com.bralebex.iptv.activity.login.LoginPresenter;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Utility {

    private static final String TAG = Utility.class.getSimpleName();

    /**
     * True only when the system UI mode is television; any other mode, such as normal, car or
     * desk, returns false.
     */
    public static boolean isAndroidTV(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        return uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /**
     * On API 30 and above, the width comes from the current window bounds, and is 0 if no
     * WindowManager is returned. Older versions read the Activity's display metrics, or the
     * resources' metrics when the context is not an Activity.
     */
    public static int getScreenWidth(Context context) {
        int screenWidth = 0;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            if (windowManager != null) {
                final WindowMetrics metrics = windowManager.getCurrentWindowMetrics();
                screenWidth = metrics.getBounds().width();
            }
        } else {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            if (context instanceof Activity) {
                ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                return displayMetrics.widthPixels;
            } else {
                return context.getResources().getDisplayMetrics().widthPixels;
            }
        }
        return screenWidth;
    }

    /**
     * Converts a date string from one pattern to another using the default locale. Input that does
     * not match inputDateFormat throws ParseException to the caller, unlike formatDate, which
     * returns null.
     */
    public static String formatDateFromDateString(String inputDateFormat, String outputDateFormat, String inputDate) throws ParseException {
        Date mParsedDate;
        String mOutputDateString;
        SimpleDateFormat mInputDateFormat = new SimpleDateFormat(inputDateFormat, Locale.getDefault());
        SimpleDateFormat mOutputDateFormat = new SimpleDateFormat(outputDateFormat, Locale.getDefault());
        mParsedDate = mInputDateFormat.parse(inputDate);
        mOutputDateString = mOutputDateFormat.format(mParsedDate);
        return mOutputDateString;
    }

    /**
     * Takes epoch seconds, not milliseconds, and multiplies them by 1000: 60 becomes 60000 ms, one
     * minute after the epoch. The result is formatted in the device's default time zone and
     * locale.
     */
    public static String epochToDate(long epoch) {

        Log.e(TAG, "epochToDate: " + epoch);

        String date = null;
        Date d = new Date(epoch * 1000L);
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        date = sdf.format(d);
        System.out.println("\n" + date + "\n");
        return date;
    }

    /**
     * Parses with Locale.US, so month and day names must be in English whatever the device locale
     * is. Both null input and unparseable text return null.
     */
    public static Date formatDate(String dateFormat, String noticeTime) {
        Log.e(TAG, "formatDate: " + noticeTime);

        if (noticeTime == null) return null;
        SimpleDateFormat mSDF = new SimpleDateFormat(dateFormat, Locale.US);
        Date mDate;

        try {
            mDate = mSDF.parse(noticeTime);
        } catch (ParseException e) {
            mDate = null;
        }

        return mDate;
    }

    /**
     * Takes milliseconds, unlike epochToDate, and uses Android's DateFormat patterns in the
     * default time zone.
     */
    public static String convertDate(long dateInMilliseconds, String dateFormat) {
        return DateFormat.format(dateFormat, dateInMilliseconds).toString();
    }

    /**
     * Utility to check internet connection status
     *
     * @param context app context
     * @return device network status
     */
    public static boolean getNetworkState(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when there is no active network or it is not connected yet; like other
        // ConnectivityManager queries, this needs the ACCESS_NETWORK_STATE permission.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Returns a ConnectivityManager TYPE_ constant such as TYPE_WIFI, or -1 when no network is
     * active.
     */
    public static int getNetworkType(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null ? activeNetworkInfo.getType() : -1;
    }

    /**
     * Returns whole days only; the hour, minute and second remainders are computed just for the
     * printed line. Java division truncates toward zero, so 90,061,000 ms (1 day, 1 h, 1 min, 1 s)
     * returns 1, and an end 23 hours before the start returns 0, not -1.
     */
    public static long getDateDifference(Date EndDate, Date StartDate) {
        //milliseconds
        long different = EndDate.getTime() - StartDate.getTime();

        System.out.println("startDate : " + StartDate);
        System.out.println("endDate : " + EndDate.toString());
        System.out.println("different : " + different);

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;

        System.out.printf(
                "getDateDifference %d days, %d hours, %d minutes, %d seconds%n",
                elapsedDays, elapsedHours, elapsedMinutes, elapsedSeconds);

        return elapsedDays;
    }

    public static long getDateDifferenceInMin(Date EndDate, Date StartDate) {
        //milliseconds
        long different = EndDate.getTime() - StartDate.getTime();

        System.out.println("startDate : " + StartDate);
        System.out.println("endDate : " + EndDate);
        System.out.println("different : " + different);

        long secondsInMilli = 1000;
        long minutesInMilli = secondsInMilli * 60;
        long hoursInMilli = minutesInMilli * 60;
        long daysInMilli = hoursInMilli * 24;

        // Each step keeps only the remainder below the next larger unit, so for a positive gap the
        // hours stay under 24 and the minutes under 60.
        long elapsedDays = different / daysInMilli;
        different = different % daysInMilli;

        long elapsedHours = different / hoursInMilli;
        different = different % hoursInMilli;

        long elapsedMinutes = different / minutesInMilli;
        different = different % minutesInMilli;

        long elapsedSeconds = different / secondsInMilli;
        Log.e(TAG, "getDateDifferenceInMin: " + elapsedMinutes);

        System.out.printf(
                "getDateDifferenceInMin: %d days, %d hours, %d minutes, %d seconds%n",
                elapsedDays, elapsedHours, elapsedMinutes, elapsedSeconds);
        // An expiry date before the start date gives 0, which the caller reads as expired.
        if (EndDate.before(StartDate)) {
            return 0;
        }

        return elapsedMinutes + (elapsedHours * 60) + elapsedDays + 3600;

    }

    /**
     * Kills the app's own process at once, so activities get no finishing callbacks first.
     */
    public static void exitApp() {
        Process.killProcess(Process.myPid());
    }

    /**
     * Uses the shared app_dialog layout with a single exit button: button1 is hidden and button2
     * is relabelled. The dialog stays cancelable, so touching outside it or pressing back closes
     * it without exiting.
     */
    public static void showNoInternetDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.app_dialog);
        dialog.setCanceledOnTouchOutside(true);

        // set the custom dialog components - text and buttons
        TextView title = dialog.findViewById(R.id.title_text);
        TextView msg = dialog.findViewById(R.id.content_text);
        Button cancelBtn = dialog.findViewById(R.id.button1);
        Button exitBtn = dialog.findViewById(R.id.button2);
        exitBtn.setText(R.string.dialog_exit_button);
        cancelBtn.setVisibility(View.GONE);
        title.setText(context.getString(R.string.dialog_nointernet_title));
        msg.setText(R.string.dialog_nointernet_msg);
        title.setTypeface(LoginPresenter.typefaceBook);
        msg.setTypeface(LoginPresenter.typefaceBook);
        cancelBtn.setTypeface(LoginPresenter.typefaceBook);
        exitBtn.setTypeface(LoginPresenter.typefaceBook);

        exitBtn.setOnClickListener(v -> exitApp());
        dialog.show();
    }

    /**
     * Uses the same layout and single exit button as showNoInternetDialog, but neither touching
     * outside nor pressing back closes it, so exiting is the only way out. Focus is placed on the
     * exit button so that a key press reaches it straight away.
     */
    public static void showNoConnDialog(final Context context) {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setContentView(R.layout.app_dialog);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);

        // set the custom dialog components - text and buttons
        TextView title = dialog.findViewById(R.id.title_text);
        TextView msg = dialog.findViewById(R.id.content_text);
        Button cancelBtn = dialog.findViewById(R.id.button1);
        Button exitBtn = dialog.findViewById(R.id.button2);
        exitBtn.setText(R.string.dialog_exit_button);
        cancelBtn.setVisibility(View.GONE);
        exitBtn.requestFocus();
        title.setText(context.getString(R.string.dialog_noconnection_title));
        msg.setText(R.string.dialog_noconnection_msg);
        title.setTypeface(LoginPresenter.typefaceBook);
        msg.setTypeface(LoginPresenter.typefaceBook);
        cancelBtn.setTypeface(LoginPresenter.typefaceBook);
        exitBtn.setTypeface(LoginPresenter.typefaceBook);

        exitBtn.setOnClickListener(v -> exitApp());
        dialog.show();

    }


}
