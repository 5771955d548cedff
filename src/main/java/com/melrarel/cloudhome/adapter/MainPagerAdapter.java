package com.melrarel.cloudhome.adapter;

import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/**
 * Pages over a fixed list of fragments. The pages learn that they are shown or hidden through
 * setUserVisibleHint, whichever behavior is passed: with another behavior than
 * BEHAVIOR_SET_USER_VISIBLE_HINT the adapter sends the hints itself.
 */
public class MainPagerAdapter extends FragmentPagerAdapter {
    private final List<Fragment> fragments;
    private final int behavior;
    private Fragment current;
    private Fragment primary;

    public MainPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
        this(fm, fragments, BEHAVIOR_SET_USER_VISIBLE_HINT);
    }

    public MainPagerAdapter(FragmentManager fm, List<Fragment> fragments, int behavior) {
        super(fm, behavior);
        this.fragments = fragments;
        this.behavior = behavior;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (behavior != BEHAVIOR_SET_USER_VISIBLE_HINT && fragment != current) {
            fragment.setUserVisibleHint(false);
        }
        return fragment;
    }

    @Override
    public void setPrimaryItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        super.setPrimaryItem(container, position, object);
        primary = (Fragment) object;
    }

    /**
     * The hints go out once the page transaction is committed, so the shown page is attached.
     */
    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        super.finishUpdate(container);
        if (behavior != BEHAVIOR_SET_USER_VISIBLE_HINT && primary != null && primary != current) {
            if (current != null) {
                current.setUserVisibleHint(false);
            }
            primary.setUserVisibleHint(true);
        }
        current = primary;
    }
}
