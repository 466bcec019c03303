// Stand-in for MaterialChipsInput's ChipInterface (not served by any registry): the data a chip
// shows; exactly the methods this app's PositionChip implements.
package com.pchmn.materialchips.model;

import android.graphics.drawable.Drawable;
import android.net.Uri;

public interface ChipInterface {
    Object getId();

    Drawable getAvatarDrawable();

    Uri getAvatarUri();

    String getLabel();

    String getInfo();
}
