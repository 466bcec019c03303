/*
 * Supplies the ViewPager2 onboarding pages, creating the fragment for each index through
 * OnBoardActivity.IntroFragment.newInstance.
 */
package com.belvinor.pinshiftmanager.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.belvinor.pinshiftmanager.activity.OnBoardActivity;

public class IntroPagerAdapter extends FragmentStateAdapter {

    /**
     * Public and static, so one value sets the page count for every instance; getItemCount reads
     * it on each call.
     */
    public static int pageCount = 5;

    public IntroPagerAdapter(FragmentManager fm, Lifecycle lifecycle) {
        super(fm, lifecycle);
    }

    // Create a new fragment corresponding to the viewpager position
    @Override
    public Fragment createFragment(int position) {
       return OnBoardActivity.IntroFragment.newInstance(position);
    }

    @Override
    public int getItemCount() {
        return pageCount;
    }
}
