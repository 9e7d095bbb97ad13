/*
 * Plays one stream at a time through a platform MediaPlayer drawn into this SurfaceView.
 * setVideoPath replaces any earlier player, sends the User-Agent header and prepares
 * asynchronously. A start before preparation only sets mStartWhenPrepared, and the prepared
 * callback starts playback later. The surface callbacks track mSurfaceHolder, so a player gets the
 * display whether it is created before or after the surface. Outside listeners are read when each
 * callback fires, so they can be set before or after setVideoPath. OnPlayStateChangedListener
 * hears of new paths and of real starts, pauses and stops.
 */
package com.bralebex.iptv.widget;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.util.HashMap;
import java.util.Map;

/**
 * Video view on the platform MediaPlayer. The stream is requested with the User-Agent set by
 * setUserAgent, and a start before the stream is prepared waits for it.
 */
public class ECVideoView extends SurfaceView implements SurfaceHolder.Callback {

    public interface OnPlayStateChangedListener {
        void onStateChanged(boolean isPlaying);

        void onVideoPathSet();
    }

    private static final String TAG = "ECVideoView";

    private MediaPlayer mMediaPlayer;
    private String mUserAgent;
    /**
     * True only from the prepared callback until release or an error. While it is false, start,
     * pause and isPlaying leave the MediaPlayer alone.
     */
    private boolean mPrepared;
    /**
     * Set by a start that comes before preparation. pause and release clear it, so a pause before
     * preparation cancels the deferred start.
     */
    private boolean mStartWhenPrepared;
    /**
     * Set only by a pause that really paused; start and release clear it.
     */
    private boolean mPaused;
    private SurfaceHolder mSurfaceHolder;
    private MediaPlayer.OnPreparedListener mOnPreparedListener;
    private MediaPlayer.OnCompletionListener mOnCompletionListener;
    private MediaPlayer.OnErrorListener mOnErrorListener;
    private MediaPlayer.OnInfoListener mOnInfoListener;
    private OnPlayStateChangedListener mOnPlayStateChangedListener;

    public ECVideoView(Context context) {
        this(context, null);
    }

    public ECVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getHolder().addCallback(this);
    }

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    public void setVideoPath(String path) {
        // release frees the old player and clears mStartWhenPrepared, so start must be called
        // after setVideoPath to take effect for the new stream.
        release();
        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(mp -> {
            mPrepared = true;
            if (mOnPreparedListener != null) {
                mOnPreparedListener.onPrepared(mp);
            }
            // The deferred start runs after the outside onPrepared listener, so that listener sees
            // a prepared player that is not yet playing.
            if (mStartWhenPrepared) {
                start();
            }
        });
        mMediaPlayer.setOnCompletionListener(mp -> {
            if (mOnCompletionListener != null) {
                mOnCompletionListener.onCompletion(mp);
            }
        });
        mMediaPlayer.setOnErrorListener((mp, what, extra) -> {
            // After an error the player counts as unprepared, so a later start only queues itself
            // until a new setVideoPath prepares again.
            mPrepared = false;
            return mOnErrorListener != null && mOnErrorListener.onError(mp, what, extra);
        });
        mMediaPlayer.setOnInfoListener((mp, what, extra) ->
                mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra));
        Map<String, String> headers = new HashMap<>();
        // With no User-Agent set, an empty header map is passed.
        if (mUserAgent != null) {
            headers.put("User-Agent", mUserAgent);
        }
        try {
            // Attaches the surface only if it already exists; otherwise surfaceCreated attaches it
            // later.
            if (mSurfaceHolder != null) {
                mMediaPlayer.setDisplay(mSurfaceHolder);
            }
            mMediaPlayer.setDataSource(getContext(), Uri.parse(path), headers);
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
            Log.e(TAG, "setVideoPath: " + path, e);
            if (mOnErrorListener != null) {
                mOnErrorListener.onError(mMediaPlayer, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
        if (mOnPlayStateChangedListener != null) {
            mOnPlayStateChangedListener.onVideoPathSet();
        }
    }

    public void start() {
        mPaused = false;
        if (mMediaPlayer == null || !mPrepared) {
            mStartWhenPrepared = true;
            return;
        }
        mStartWhenPrepared = false;
        // A start while already playing sends no second state change.
        if (!mMediaPlayer.isPlaying()) {
            mMediaPlayer.start();
            notifyStateChanged(true);
        }
    }

    public void pause() {
        mStartWhenPrepared = false;
        if (mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mPaused = true;
            notifyStateChanged(false);
        }
    }

    public boolean isPlaying() {
        return mMediaPlayer != null && mPrepared && mMediaPlayer.isPlaying();
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void stopPlayback() {
        // The playing state is read before release, because release nulls the player and isPlaying
        // would then return false. The false state change is sent only if the player was playing.
        boolean wasPlaying = isPlaying();
        release();
        if (wasPlaying) {
            notifyStateChanged(false);
        }
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnPlayStateChangedListener(OnPlayStateChangedListener listener) {
        mOnPlayStateChangedListener = listener;
    }

    private void notifyStateChanged(boolean isPlaying) {
        if (mOnPlayStateChangedListener != null) {
            mOnPlayStateChangedListener.onStateChanged(isPlaying);
        }
    }

    private void release() {
        if (mMediaPlayer != null) {
            // After this, the field is null, so every later call takes its no-player branch until
            // setVideoPath builds a new player.
            mMediaPlayer.reset();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        mPrepared = false;
        mStartWhenPrepared = false;
        mPaused = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        mSurfaceHolder = holder;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(holder);
        }
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // Only the display is detached, and the player keeps its state. surfaceCreated attaches
        // the next holder.
        mSurfaceHolder = null;
        if (mMediaPlayer != null) {
            mMediaPlayer.setDisplay(null);
        }
    }
}
