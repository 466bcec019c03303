/*
 * Wraps a position name as a chip for the material chips widget. The chip's label is the name, its
 * id is the name's hash code, and it has no avatar or info.
 */
package com.belvinor.pinshiftmanager.model;

import android.graphics.drawable.Drawable;
import android.net.Uri;

import com.pchmn.materialchips.model.ChipInterface;

public class PositionChip implements ChipInterface {

    public String position;

    public PositionChip(String position) {
        this.position = position;
    }

    @Override
    public Object getId() {
        // Equal names give equal ids, but different names can share a hash. position must be
        // non-null here.
        return position.hashCode();
    }

    @Override
    public String getLabel() {
        return this.position;
    }

    @Override
    public Drawable getAvatarDrawable() {
        return null;
    }

    @Override
    public Uri getAvatarUri() {
        return null;
    }

    @Override
    public String getInfo() {
        return null;
    }


}
