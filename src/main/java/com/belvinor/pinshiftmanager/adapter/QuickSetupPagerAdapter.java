/*
 * Supplies the three quick-setup pages to a ViewPager2 in the order store, shift setup and
 * employee setup. Each page is built with the hosting QuickSetupActivity passed to its
 * newInstance. FragmentStateAdapter asks only for positions below getItemCount, so the exception
 * branch is hit only by a direct call with another index.
 */
package com.belvinor.pinshiftmanager.adapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.belvinor.pinshiftmanager.activity.QuickSetupActivity;
import com.belvinor.pinshiftmanager.fragment.Quicksetup_addEmployee;
import com.belvinor.pinshiftmanager.fragment.Quicksetup_setShift;
import com.belvinor.pinshiftmanager.fragment.Quicksetup_store;

public class QuickSetupPagerAdapter extends FragmentStateAdapter {

    /**
     * Must equal the number of cases in createFragment, or paging reaches the exception.
     */
    public static final int pageCount = 3;
    private final QuickSetupActivity activity;

    public QuickSetupPagerAdapter(@NonNull FragmentManager fragmentManager, @NonNull Lifecycle lifecycle, QuickSetupActivity activity) {
        super(fragmentManager, lifecycle);
        this.activity = activity;
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Each call creates a fresh fragment; the pager keeps and restores page state itself.
        switch (position) {
            case 0:
                return Quicksetup_store.newInstance(activity);
            case 1:
                return Quicksetup_setShift.newInstance(activity);
            case 2:
                return Quicksetup_addEmployee.newInstance(activity);
            default:
                throw new RuntimeException("there is no such page ");
        }
    }

    @Override
    public int getItemCount() {
        return pageCount;
    }
}
