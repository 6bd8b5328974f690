package kinerja.kinerjapay.merchant.chat;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages of the chat screen. Every page counts as changed on notifyDataSetChanged, so the pager
 * detaches and re-attaches the fragments and their views are built again from new chat data.
 */
public class ChatFragmentPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;

    public ChatFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
