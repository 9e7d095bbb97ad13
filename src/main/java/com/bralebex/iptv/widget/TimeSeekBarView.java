/*
 * Shows a remote-controlled bar for choosing how many minutes behind live to watch, up to just
 * under a day, and passes the chosen offset to the player presenter. Key presses call show(),
 * which steps the offset, rolls it back with a toast when it leaves its range, and redraws the bar
 * and labels. Key releases apply the result through PlayerPresenter and PlayerActivity and restart
 * a 12-second timer whose message dismisses the bar through TimeSeekBar. onFinishInflate() and
 * then init() must run before keys arrive, because the key handlers use the views, presenter,
 * activity and TimeSeekBar they set.
 */
package com.bralebex.iptv.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.bralebex.iptv.R;
import com.bralebex.iptv.activity.player.PlayerActivity;
import com.bralebex.iptv.activity.player.PlayerPresenter;
import com.warkiz.widget.Indicator;
import com.warkiz.widget.IndicatorSeekBar;
import com.warkiz.widget.IndicatorStayLayout;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Overlay for picking a time-shift offset of up to 24 hours, kept in minutesBehindLive.
 * timeShiftMin always moves the opposite way by the same amount. Their sum therefore stays 1440,
 * and maxMinutes - timeShiftMin equals minutesBehindLive once show() has set maxMinutes.
 */
public class TimeSeekBarView extends LinearLayout {

    /**
     * Log tag built from the class name.
     */
    private static final String TAG = TimeSeekBarView.class.getCanonicalName();
    private SeekBar seekBar;
    private IndicatorSeekBar indicatorSeekBar;
    private IndicatorStayLayout indicatorStayLayout;
    private FrameLayout container;
    private FrameLayout.LayoutParams clockViewParam;
    private View clockView;
    private TextView shiftTimeTxt;
    private TextView liveTimeTxt;
    /**
     * Starts at 1440 and is changed only together with minutesBehindLive, so onKeyUp can send
     * maxMinutes - timeShiftMin as the offset.
     */
    private int timeShiftMin=1440;
    Indicator indicator;
    /**
     * Stays 0 until the first show() sets it to 1440, so key releases before any press compare
     * against 0.
     */
    private int maxMinutes;

    /**
     * Offset from live in minutes, kept between 0 and 1439 by the rollbacks in show().
     */
    private int minutesBehindLive=0;

    private boolean isLive=false;

    private String shiftTime = "";
    private String liveTime = "";

    private static final int MSG_AUTO_DISMISS = 0;

    private PlayerPresenter mPlayerPresenter;
    private TimeSeekBar mTimeSeekBar;
    private PlayerActivity mPlayerActivity;
    private Toast limitToast;

    public TimeSeekBarView(Context context) {
        this(context,null);

    }



    public TimeSeekBarView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);



    }

    public TimeSeekBarView(Context context, AttributeSet attrs,
                           int defStyleAttr) {

        super(context, attrs, defStyleAttr);
        setFocusable(true);

        // Both animations are loaded once here; only the dismiss animation gets a listener.
        mShowAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_up_in);
        mDismissAnim = AnimationUtils.loadAnimation(getContext(), R.anim.slide_down_out);
        mDismissAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Hides the view only after the slide-down finishes, so it stays visible while
                // animating out.
                TimeSeekBarView.this.setVisibility(INVISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });



    }

    private void dismissSeekBar() {

        // Dismissal is delegated to the TimeSeekBar given to init(), so init() must have run
        // first.
        mTimeSeekBar.dismiss();

    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        container = findViewById(R.id.timeshift_line_container_jb);
        shiftTimeTxt = findViewById(R.id.sbtstime);
        indicatorSeekBar = findViewById(R.id.indicator);
        // The indicator comes from the seek bar itself, so the bar must be found before it.
        indicator = indicatorSeekBar.getIndicator();
        indicatorStayLayout = findViewById(R.id.pp);
        Log.e(TAG, "onFinishInflate: " );
        liveTimeTxt = findViewById(R.id.sblivetime);

    }

    public void init(PlayerPresenter presenter, int direction, TimeSeekBar timeSeekBar, PlayerActivity playerActivity, boolean isFastMedia) {
        mPlayerPresenter = presenter;
        mTimeSeekBar = timeSeekBar;
        mPlayerActivity = playerActivity;

        // Builds the limit toast once up front; showOutLimitToast rebuilds it only if this
        // returned null.
        limitToast=showToast(getContext(),"Beyond The Limit!",false);

    }

    /**
     * Moves the time shift position one step back (0) or forward (1); fast media keys step by 5 minutes.
     */
   public void show(int direction,boolean isFastMedia) {
       // Cleared on every press, so a release acts on a limit hit only by the press just before
       // it.
       noTimeShift = false;
       maxMinutes=1440;
       indicatorSeekBar.setMax(maxMinutes);
       Log.e(TAG, "show: "+isFastMedia );
       // Media keys step by 5 and the D-pad by 1; each branch applies its own step and bounds.
       if (isFastMedia){
           if (direction==0) {
               minutesBehindLive += 5;
               timeShiftMin-=5;

           }

           else if (direction==1) {
               minutesBehindLive-=5;
               timeShiftMin+=5;

           }

           Log.e(TAG, "show: "+minutesBehindLive+"--" );
           // A step that leaves the range is undone at once. At 0, a next press gives -5, is
           // rolled back to 0 and shows the toast.
           if (minutesBehindLive<0){
               minutesBehindLive+=5;
               timeShiftMin-=5;
               showOutLimitToast();

           }
           else if (minutesBehindLive>=maxMinutes){
               minutesBehindLive-=5;
               timeShiftMin+=5;
               showOutLimitToast();
           }
           else if (TimeSeekBarView.this.getVisibility() != VISIBLE){
               // The first in-range step while hidden makes the bar visible and sets the
               // activity's static flag.
               PlayerActivity.timeSeekBarIsShowing = true;
               TimeSeekBarView.this.setVisibility(VISIBLE);
               // Progress is inverted so the right end of the bar is live. For example, minutesBehindLive
               // 90 gives progress 1350.
               indicatorSeekBar.setProgress((maxMinutes -minutesBehindLive));
           }
               else {
               indicatorSeekBar.setProgress((maxMinutes - minutesBehindLive));
           }

       }

      else {

         if (direction==0) {
                minutesBehindLive++;
           timeShiftMin--;


          }
        else if (direction==1) {
               minutesBehindLive--;
               timeShiftMin++;

          }

           // The upper test rejects 1440 because 1440 + 1 > 1440, so single steps stop at 1439 and
           // progress never goes below 1.
           if (minutesBehindLive<0){
               minutesBehindLive++;
               timeShiftMin--;
               showOutLimitToast();

           }
           else if (minutesBehindLive+1>maxMinutes){
               minutesBehindLive--;
               timeShiftMin++;
               showOutLimitToast();
           }
           else if (TimeSeekBarView.this.getVisibility() != VISIBLE) {
               PlayerActivity.timeSeekBarIsShowing = true;
               TimeSeekBarView.this.setVisibility(VISIBLE);
               indicatorSeekBar.setProgress((maxMinutes -minutesBehindLive));

           }
           else {
               indicatorSeekBar.setProgress((maxMinutes - minutesBehindLive));
           }

       }
        // The indicator shows the wall-clock time being watched. At 20:15 with minutesBehindLive 90 it
        // shows 18:45.
        Date now = Calendar.getInstance().getTime();

        Calendar calendar = Calendar.getInstance();
        calendar.setTime(now);
        calendar.add(Calendar.MINUTE, -minutesBehindLive);


        Date watchedTime = calendar.getTime();
        Log.e(TAG, "showTIMESEEK: "+(maxMinutes -minutesBehindLive)+"--"+ minutesBehindLive );
        showLiveTime();
        // Runs on every press, including rejected ones; after a rollback the progress simply stays
        // where it was.
        indicatorSeekBar.setProgress((maxMinutes - minutesBehindLive));
        // The indicator text format receives the raw minute count, while the progress text view
        // below receives the watched clock time.
        indicatorSeekBar.setIndicatorTextFormat(String.valueOf(minutesBehindLive));
        // maxMinutes / 60 gives 24, displayed as "24:00 hr".
        shiftTime=String.format(Locale.US,"%02d",(maxMinutes /60));
            indicator.setProgressTextView(DateFormat.format("HH:mm", watchedTime).toString());
           shiftTimeTxt.setText(String.format("%s:00 hr",shiftTime));
        // This gives a negative hh:mm offset, e.g. minutesBehindLive 90 becomes "-01:30hr". The same text
        // is reused in the "TS" label on key release.
        liveTime=String.format("-%s:%s",String.format(Locale.US,"%02d",(minutesBehindLive /60))
                ,String.format(Locale.US,"%02d",(minutesBehindLive %60)));
          liveTime=String.format("%shr",liveTime);
          liveTimeTxt.setText(liveTime);


    }
    /**
     * Builds a custom-layout toast from R.layout.toast_txt without showing it; the caller decides
     * when to show it.
     */
    private Toast showToast(Context context, String message, boolean longDuration) {
       try {
           Toast toast = null;
           LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
           View layout = inflater.inflate(R.layout.toast_txt,
                   findViewById(R.id.custom_toast_container));

           TextView text = layout.findViewById(R.id.text);
           text.setText(message);

           toast = new Toast(context);
           // Placed at the bottom of the screen, 40 pixels up.
           toast.setGravity(Gravity.BOTTOM, 0, 40);

           int toastDuration = longDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;

           toast.setDuration(toastDuration);
           toast.setView(layout);


           return toast;
       }
       catch (Exception e){
           // Any failure while inflating or building the toast gives null, which callers check
           // before use.
           e.printStackTrace();
          return null;
       }
    }


    /**
     * Created without a Looper, so it is bound to the thread that builds the view; it only handles
     * MSG_AUTO_DISMISS.
     */
    public Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case MSG_AUTO_DISMISS:
                    dismissSeekBar();
                    break;
                default:
                    break;
            }
        }
    };

    private final Animation mShowAnim,mDismissAnim;
/**
 * Set by showOutLimitToast and cleared by show(), so releases can skip the time-shift call after a
 * rejected step.
 */
private boolean noTimeShift = false;

    private void showLiveTime() {


    }

    private void showOutLimitToast(){
        // Set before the toast logic, so the following key release skips timeShiftChannel even if
        // no toast appears.
        noTimeShift = true;
        if (limitToast!=null){
            // Repeated hits alternate: a toast already on screen is cancelled and a hidden one is
            // shown.
            if (limitToast.getView().isShown())
                limitToast.cancel();
            else
                limitToast.show();

        }
        else {
            // Fallback for when the toast could not be built in init().
            limitToast=showToast(getContext(),"Beyond The Limit!",false);
            limitToast.show();

        }
        Log.e(TAG, "showOutLimitToast: " );

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e(TAG, "onKeyDown: "+keyCode );
            if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                Log.e(TAG, "onKeyDown: KEYCODE_DPAD_LEFT");
                event.startTracking();
                // Direction 0 moves further behind live, one minute per press.
                show(0,false);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                Log.e(TAG, "onKeyDown: KEYCODE_DPAD_RIGHT");
                event.startTracking();
                show(1,false);
                return true;
            }
            if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
                Log.e(TAG, "onKeyDown: KEYCODE_MEDIA_PREVIOUS");
                event.startTracking();
                // Media previous and next use the same directions in 5-minute steps.
                show(0,true);
                return true;
            }

            if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
                Log.e(TAG, "onKeyDown: KEYCODE_MEDIA_NEXT");
                event.startTracking();
                show(1,true);
                return true;
            }


        // Other keys go to the default handling.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            Log.e(TAG, "onKeyLongPress: KEYCODE_DPAD_LEFT");
        }
        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            Log.e(TAG, "onKeyLongPress: KEYCODE_DPAD_RIGHT");
        }

        return super.onKeyLongPress(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Every release restarts the 12-second auto-dismiss countdown, so the bar closes 12
        // seconds after the last key.
        mHandler.removeMessages(MSG_AUTO_DISMISS);
        mHandler.sendEmptyMessageDelayed(MSG_AUTO_DISMISS, 12000);
        Log.e(TAG, "onKeyUp: "+minutesBehindLive+"--"+maxMinutes );
        if (keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
            // isLive is set by a left or previous release and cleared once openChannel runs. It
            // lets a later return to zero reopen the live stream.
            isLive=true;
              Log.e(TAG, "onKeyUp: KEYCODE_DPAD_LEFT"+(minutesBehindLive+1>maxMinutes ));
              // When the press did not hit the limit, the "TS" label is shown and the offset is
              // sent. For example, minutesBehindLive 90 gives timeShiftChannel(1440 - 1350) = 90.
              if (!noTimeShift){
                  mPlayerActivity.timeShiftTimeView("TS "+liveTime,true);
                  mPlayerPresenter.timeShiftChannel(maxMinutes -timeShiftMin);
                  return true;
              }

            // After a rejected step the release goes to default handling instead of being
            // consumed.
            return super.onKeyUp(keyCode, event);
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
            Log.e(TAG, "onKeyUp: KEYCODE_DPAD_RIGHT");



                // maxMinutes != timeShiftMin holds only while minutesBehindLive is not 0, so
                // stepping right down to 0 goes to the else branch.
                if (!noTimeShift && maxMinutes!=timeShiftMin){
                    mPlayerPresenter.timeShiftChannel(maxMinutes -timeShiftMin);

                    mPlayerActivity.timeShiftTimeView("TS "+liveTime,true);
                }
               else if(minutesBehindLive == 0 && isLive){
                    // Back at 0 after a left or previous release, the live stream is reopened once
                    // and isLive is cleared so repeats do nothing.
                    mPlayerPresenter.openChannel();
                    isLive=false;
                }



            return true;
        }
        if (keyCode == KeyEvent.KEYCODE_MEDIA_PREVIOUS) {
            Log.e(TAG, "onKeyUp: KEYCODE_MEDIA_PREVIOUS "+noTimeShift+"  "+ (minutesBehindLive+5>=maxMinutes ));
            // Set before the check, so a later return to 0 by right or next reopens live.
            isLive=true;
            if (!noTimeShift) {
                mPlayerPresenter.timeShiftChannel(maxMinutes -timeShiftMin);
                mPlayerActivity.timeShiftTimeView("TS "+liveTime,true);
            }else if(minutesBehindLive == 0 && isLive){
                mPlayerPresenter.openChannel();
                isLive=false;
            }
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_MEDIA_NEXT) {
            Log.e(TAG, "onKeyUp: KEYCODE_MEDIA_NEXT "+(minutesBehindLive-5<0));

            // Same rule as right: shift while behind live, reopen live once on reaching 0.
            if (!noTimeShift && maxMinutes!=timeShiftMin) {
                mPlayerPresenter.timeShiftChannel(maxMinutes -timeShiftMin);
                mPlayerActivity.timeShiftTimeView("TS "+liveTime,true);
            }else if(minutesBehindLive == 0 && isLive){
                mPlayerPresenter.openChannel();
                isLive=false;
            }
            return true;
        }

        // Changing channel closes the bar first. The offset is kept in minutesBehindLive for the next
        // show().
        if (keyCode == KeyEvent.KEYCODE_DPAD_UP) {
            Log.e(TAG, "onKeyUp: KEYCODE_DPAD_UP");
            dismissSeekBar();
            mPlayerPresenter.openNextChannel();

            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN) {
            Log.e(TAG, "onKeyUp: KEYCODE_DPAD_DOWN");
            dismissSeekBar();
            mPlayerPresenter.openPreviousChannel();

            return true;
        }

        // Closes the bar without sending any offset.
        if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER) {
            Log.e(TAG, "onKeyUp: KEYCODE_DPAD_CENTER");
            dismissSeekBar();
            return true;
        }

        if (keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            Log.e(TAG, "onKeyUp: KEYCODE_MEDIA_PLAY_PAUSE "+keyCode);
            // Play and pause go to the activity while the bar keeps focus.
            mPlayerActivity.playPauseVideo();
            return true;
        }

        // Other key releases fall back to default handling after the timer restart above.
        return super.onKeyUp(keyCode, event);
    }




}
