/*
 * Serves the fragments in a SparseArray to a ViewPager, with the array's index order as page
 * positions and its keys as item ids. getItemPosition returns POSITION_NONE for every page, so
 * after notifyDataSetChanged the pager drops its current pages and asks for them again.
 */
package com.braviria.ryc.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.braviria.ryc.base.BaseFragment;

public class TabFragmentPagerAdapter extends FragmentPagerAdapter {

    /**
     * The adapter keeps this array itself, so adding or removing entries changes getCount and the
     * page order once the pager is notified.
     */
    public SparseArray<BaseFragment> fragments;

    public TabFragmentPagerAdapter(FragmentManager fragmentManager, SparseArray<BaseFragment> fragments) {
        super(fragmentManager);
        this.fragments = fragments;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.destroyItem(container, position, object);
    }

    public int getCount() {
        return this.fragments.size();
    }

    /**
     * valueAt follows ascending key order, so keys 20 and 10 give position 0 to the fragment under
     * key 10.
     */
    public Fragment getItem(int i) {
        return this.fragments.valueAt(i);
    }

    /**
     * FragmentPagerAdapter builds each fragment's tag from this id, so a key must stay with the
     * same fragment; keys 10 and 20 at positions 0 and 1 give ids 10 and 20.
     */
    public long getItemId(int position) {
        return this.fragments.keyAt(position);
    }

    @NonNull
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        return super.instantiateItem(container, position);
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        return POSITION_NONE;
    }

}
