// Stand-in for the old android-youtube-player API (not served here): player events.
package com.pierfrancescosoffritti.youtubeplayer.player;

public abstract class AbstractYouTubePlayerListener {
    public void onReady() {
    }
}
