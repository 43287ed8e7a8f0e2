// Stand-in for the old android-youtube-player API (not served here): full-screen changes.
package com.pierfrancescosoffritti.youtubeplayer.player;

public interface YouTubePlayerFullScreenListener {
    void onYouTubePlayerEnterFullScreen();

    void onYouTubePlayerExitFullScreen();
}
