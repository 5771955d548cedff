/*
 * Each position is the view at that index, added to the pager when instantiated and removed when
 * destroyed; the view itself is the page's key. After removeIndex, getItemPosition tells the pager
 * which pages moved.
 */
package com.melrarel.cloudhome.adapter;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;

import com.melrarel.cloudhome.entity.PhotoEntity;

import java.util.ArrayList;

/**
 * One page per photo view. The entity list is the caller's own: removeIndex shrinks it together
 * with the pages.
 */
public class PhotoPagerAdapter extends PagerAdapter {
    private final ArrayList<View> viewList;
    private final ArrayList<PhotoEntity> typeArray;

    public PhotoPagerAdapter(ArrayList<View> viewList, ArrayList<PhotoEntity> typeArray) {
        this.viewList = viewList;
        this.typeArray = typeArray;
    }

    public View getPositionView(int position) {
        return viewList.get(position);
    }

    /**
     * Both lists must keep the same indexes; removing from only one would pair photos with the
     * wrong views.
     */
    public void removeIndex(int index) {
        viewList.remove(index);
        typeArray.remove(index);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return viewList.size();
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Works because instantiateItem returns the view itself as the key.
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        View view = viewList.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // A removed page is dropped; the others move to their new index.
        int index = viewList.indexOf(object);
        // Removing index 1 of three pages: the old third view now reports 1, and the removed view
        // reports POSITION_NONE, so the pager destroys it.
        return index < 0 ? POSITION_NONE : index;
    }
}
