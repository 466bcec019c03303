/*
 * Empty page of the quick-setup flow that newInstance builds with no arguments and that shows no
 * view of its own.
 */
package com.belvinor.pinshiftmanager.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

public class Quicksetup_dummy extends Fragment {
    public Quicksetup_dummy() {
    }

    public static Quicksetup_dummy newInstance() {
        return new Quicksetup_dummy();
    }


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // No layout id was passed to a constructor, so Fragment's default returns null and the
        // page has no view hierarchy.
        return super.onCreateView(inflater, container, savedInstanceState);
    }
}
