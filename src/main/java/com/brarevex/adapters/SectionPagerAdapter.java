/*
 * Feeds ViewPager2 with the fragments MessengerManager holds, reading the count, pages and titles
 * from it on every call.
 */
package com.brarevex.adapters;

import android.content.Context;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.brarevex.manager.MessengerManager;

import java.util.List;

/**
 * Pager adapter over MessengerManager's pages. Item ids follow the page instances, so
 * notifyDataSetChanged keeps each page with its fragment after adds, removes and swaps.
 */
public class SectionPagerAdapter extends FragmentStateAdapter {

    public SectionPagerAdapter(FragmentManager fragmentManager, Context context) {
        // The context must be a FragmentActivity, since its lifecycle is taken through a cast.
        super(fragmentManager, ((FragmentActivity) context).getLifecycle());
    }

    @NonNull
    @Override
    public Fragment createFragment(int position) {
        // Returns the existing page instance rather than a new fragment.
        return getItem(position);
    }

    public Fragment getItem(int position) {
        return MessengerManager.getInstance().getPages().get(position);
    }

    /**
     * Not part of FragmentStateAdapter; callers ask for titles directly.
     */
    public CharSequence getPageTitle(int position) {
        return MessengerManager.getInstance().getPageTitle(position);
    }

    @Override
    public int getItemCount() {
        return MessengerManager.getInstance().getCount();
    }

    @Override
    public long getItemId(int position) {
        // Example: pages [P1, P2] become [P2] after P1 is removed. Position 0 now reports P2's id
        // and containsItem for P1's id is false, so P1's fragment is dropped.
        return System.identityHashCode(getItem(position));
    }

    @Override
    public boolean containsItem(long itemId) {
        List<Fragment> pages = MessengerManager.getInstance().getPages();
        for (Fragment page : pages) {
            if (System.identityHashCode(page) == itemId) {
                return true;
            }
        }
        return false;
    }
}
