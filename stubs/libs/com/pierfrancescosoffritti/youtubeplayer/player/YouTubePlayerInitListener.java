// Stand-in for the old android-youtube-player API (not served here): called with the ready player.
package com.pierfrancescosoffritti.youtubeplayer.player;

public interface YouTubePlayerInitListener {
    void onInitSuccess(YouTubePlayer youTubePlayer);
}
