// Stand-in for android-youtube-player's YouTubePlayer (not served by any registry): the commands
// this app sends to a player.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

public interface YouTubePlayer {
    void loadVideo(String videoId, float startSeconds);

    void play();

    void seekTo(float time);
}
