// Stand-in for android-youtube-player's YouTubePlayerView (not served by any registry): a plain
// view that plays nothing. Once attached to a window it reports onReady to its listeners; the
// player it hands out keeps the video id and position and reports them back. Only the members
// this app calls.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.DefaultLifecycleObserver;
import androidx.lifecycle.LifecycleOwner;

import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.YouTubePlayer;
import com.pierfrancescosoffritti.androidyoutubeplayer.core.player.listeners.YouTubePlayerListener;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout implements DefaultLifecycleObserver {

    private final List<YouTubePlayerListener> listeners = new ArrayList<>();
    private final TextView titleView;
    private final PlayerUiController uiController;
    private final Player player = new Player();
    private boolean ready;
    private boolean released;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
        titleView = new TextView(context);
        titleView.setTextColor(Color.WHITE);
        addView(titleView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        uiController = new PlayerUiController(titleView);
    }

    public PlayerUiController getPlayerUiController() {
        return uiController;
    }

    /** Makes the view fill its parent. */
    public void enterFullScreen() {
        ViewGroup.LayoutParams lp = getLayoutParams();
        if (lp != null) {
            lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
            lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
            setLayoutParams(lp);
        }
    }

    /** A listener added after the player is ready hears no onReady: it hears the later events. */
    public boolean addYouTubePlayerListener(YouTubePlayerListener listener) {
        if (released || listeners.contains(listener)) {
            return false;
        }
        listeners.add(listener);
        return true;
    }

    public boolean removeYouTubePlayerListener(YouTubePlayerListener listener) {
        return listeners.remove(listener);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!ready && !released) {
            post(() -> {
                if (ready || released) {
                    return;
                }
                ready = true;
                for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
                    listener.onReady(player);
                }
            });
        }
    }

    /** Releases the player with the lifecycle it observes: no more events after this. */
    @Override
    public void onDestroy(@NonNull LifecycleOwner owner) {
        released = true;
        ready = false;
        listeners.clear();
    }

    private class Player implements YouTubePlayer {
        private String videoId;

        @Override
        public void loadVideo(String videoId, float startSeconds) {
            this.videoId = videoId;
            titleView.setText(videoId);
            for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
                listener.onVideoId(this, videoId);
                listener.onCurrentSecond(this, startSeconds);
            }
        }

        @Override
        public void play() {
            // Nothing is rendered, so there is nothing to start.
        }

        @Override
        public void seekTo(float time) {
            if (videoId == null) {
                return;
            }
            for (YouTubePlayerListener listener : new ArrayList<>(listeners)) {
                listener.onCurrentSecond(this, time);
            }
        }
    }
}
