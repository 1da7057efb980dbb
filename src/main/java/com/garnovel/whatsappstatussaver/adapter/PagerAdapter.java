/*
 * Supplies the main screen's view pager with its pages and their tab titles. Position 0 gets a
 * MyStatusFragment and every other position a DownloadFragment. The page count and the titles both
 * come from the title list, so that list decides how many tabs there are.
 */
package com.garnovel.whatsappstatussaver.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.garnovel.whatsappstatussaver.fragment.DownloadFragment;
import com.garnovel.whatsappstatussaver.fragment.MyStatusFragment;

import java.util.ArrayList;

/** Page 0 lists the statuses, page 1 the saved ones. */
public class PagerAdapter extends FragmentPagerAdapter {
    private final ArrayList<String> titles;

    public PagerAdapter(FragmentManager fragmentManager, ArrayList<String> titles) {
        super(fragmentManager);
        this.titles = titles;
    }

    @Override
    public Fragment getItem(int position) {
        // Builds a new fragment on each call; FragmentPagerAdapter calls this only when it has no
        // stored fragment for the position.
        return position == 0 ? new MyStatusFragment() : new DownloadFragment();
    }

    @Override
    public int getCount() {
        // With more than two titles, every extra page would also be a DownloadFragment.
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
