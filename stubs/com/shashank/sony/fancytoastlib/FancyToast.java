// Stand-in for FancyToast (not served by any registry): shows a plain android Toast with the text;
// only the members this app calls.
package com.shashank.sony.fancytoastlib;

import android.content.Context;
import android.widget.Toast;

public class FancyToast {

    // Kinds of message. A plain Toast has no styling, so the kind does not change how it looks.
    public static final int SUCCESS = 1;
    public static final int WARNING = 2;
    public static final int ERROR = 3;
    public static final int INFO = 4;

    private FancyToast() {
    }

    /**
     * duration is in milliseconds or one of Toast.LENGTH_SHORT / LENGTH_LONG; anything longer
     * than the short toast (2 s) is shown as a long toast. The type and the icon flag only choose
     * the decoration of the original, so they are accepted and not used.
     */
    public static Toast makeText(Context context, String message, int duration, int type, boolean androidIcon) {
        int length = (duration == Toast.LENGTH_LONG || duration > 2000) ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
        return Toast.makeText(context, message, length);
    }
}
