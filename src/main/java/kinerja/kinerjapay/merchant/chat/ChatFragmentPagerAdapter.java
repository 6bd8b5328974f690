package kinerja.kinerjapay.merchant.chat;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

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

    /**
     * A page may get the fragment the system restored for it (after a rotation, say) instead of
     * the one in the list, so the list takes that one and new chat data reaches the page shown.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.set(position, fragment);
        return fragment;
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
