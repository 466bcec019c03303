// Stand-in for android-youtube-player's player UI controller (not served by any registry): shows
// or hides the video title line of a YouTubePlayerView.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player.views;

import android.view.View;
import android.widget.TextView;

public class PlayerUiController {

    private final TextView titleView;

    PlayerUiController(TextView titleView) {
        this.titleView = titleView;
    }

    public PlayerUiController showVideoTitle(boolean show) {
        titleView.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }
}
