/*
 * Plays a stream through a new ExoPlayer built for each setVideoPath, whose HTTP data source sends
 * mUserAgent and which renders into this SurfaceView. Playback begins by itself once the stream is
 * ready, because play-when-ready is set before prepare. start, pause and isPlaying act on that
 * play-when-ready flag, and after stopPlayback releases the player they do nothing.
 */
package com.bralebex.iptv.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.SurfaceView;

import androidx.media3.common.MediaItem;
import androidx.media3.datasource.DefaultHttpDataSource;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory;

/**
 * Video view on androidx.media3 ExoPlayer, used in television UI mode. The stream is requested
 * with the User-Agent set by setUserAgent.
 */
public class ExoPlayerView extends SurfaceView {

    private ExoPlayer mPlayer;
    private String mUserAgent;
    private boolean mPaused;

    public ExoPlayerView(Context context) {
        this(context, null);
    }

    public ExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setUserAgent(String userAgent) {
        mUserAgent = userAgent;
    }

    public void setVideoPath(String path) {
        // The User-Agent is read only here, so setUserAgent must be called before setVideoPath to
        // apply to the stream.
        stopPlayback();
        DefaultHttpDataSource.Factory dataSourceFactory = new DefaultHttpDataSource.Factory()
                .setUserAgent(mUserAgent);
        mPlayer = new ExoPlayer.Builder(getContext())
                .setMediaSourceFactory(new DefaultMediaSourceFactory(dataSourceFactory))
                .build();
        mPlayer.setVideoSurfaceView(this);
        mPlayer.setMediaItem(MediaItem.fromUri(path));
        mPlayer.setPlayWhenReady(true);
        mPlayer.prepare();
    }

    public void start() {
        mPaused = false;
        if (mPlayer != null) {
            mPlayer.play();
        }
    }

    public void pause() {
        // mPaused is set only when the player was set to play, so a pause on an already paused or
        // missing player changes nothing.
        if (mPlayer != null && mPlayer.getPlayWhenReady()) {
            mPlayer.pause();
            mPaused = true;
        }
    }

    /**
     * True while the player is set to play, also while the stream is still buffering.
     */
    public boolean isPlaying() {
        return mPlayer != null && mPlayer.getPlayWhenReady();
    }

    public boolean isPaused() {
        return mPaused;
    }

    public void stopPlayback() {
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
        mPaused = false;
    }
}
