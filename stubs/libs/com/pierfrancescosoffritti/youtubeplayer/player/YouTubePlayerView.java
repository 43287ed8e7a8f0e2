// Stand-in for the old android-youtube-player API's view (not served here): a FrameLayout with a
// TextView in place of the web player. initialize hands over the player and then reports it
// ready; full screen is a flag whose changes call the listeners.
package com.pierfrancescosoffritti.youtubeplayer.player;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.lifecycle.LifecycleObserver;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayerView extends FrameLayout implements LifecycleObserver {
    private final TextView screen;
    private final List<YouTubePlayerFullScreenListener> fullScreenListeners = new ArrayList<>();
    private boolean fullScreen;

    public YouTubePlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        screen = new TextView(context);
        screen.setGravity(Gravity.CENTER);
        addView(screen, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void initialize(YouTubePlayerInitListener initListener, boolean handleNetworkEvents) {
        YouTubePlayer player = new YouTubePlayer(screen);
        initListener.onInitSuccess(player);
        for (AbstractYouTubePlayerListener listener : new ArrayList<>(player.listeners)) {
            listener.onReady();
        }
    }

    public boolean addFullScreenListener(YouTubePlayerFullScreenListener listener) {
        return fullScreenListeners.add(listener);
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void enterFullScreen() {
        if (fullScreen) return;
        fullScreen = true;
        for (YouTubePlayerFullScreenListener listener : fullScreenListeners) {
            listener.onYouTubePlayerEnterFullScreen();
        }
    }

    public void exitFullScreen() {
        if (!fullScreen) return;
        fullScreen = false;
        for (YouTubePlayerFullScreenListener listener : fullScreenListeners) {
            listener.onYouTubePlayerExitFullScreen();
        }
    }
}
