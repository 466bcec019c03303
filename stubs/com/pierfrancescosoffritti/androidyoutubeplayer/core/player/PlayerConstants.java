// Stand-in for android-youtube-player's PlayerConstants (not served by any registry): the value
// types passed to player listeners; only the constants this app uses.
package com.pierfrancescosoffritti.androidyoutubeplayer.core.player;

public class PlayerConstants {

    private PlayerConstants() {
    }

    public enum PlayerState {
        ENDED
    }

    public enum PlaybackQuality {
    }

    public enum PlaybackRate {
    }

    public enum PlayerError {
    }
}
