// Stand-in for the old android-youtube-player API (not served here): no web player; loadVideo
// shows the video id in the player view's text.
package com.pierfrancescosoffritti.youtubeplayer.player;

import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class YouTubePlayer {
    private final TextView screen;
    final List<AbstractYouTubePlayerListener> listeners = new ArrayList<>();

    YouTubePlayer(TextView screen) {
        this.screen = screen;
    }

    public boolean addListener(AbstractYouTubePlayerListener listener) {
        return listeners.add(listener);
    }

    public void loadVideo(String videoId, float startSeconds) {
        screen.setText("YouTube video " + videoId);
    }
}
