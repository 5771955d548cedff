/*
 * Shows a grid of local photo and video files and keeps a set of selected adapter positions for
 * drag selection. The drag-select library reads and writes that set through isSelected,
 * setSelected and isIndexSelectable, while toggleSelection and removeAllChoice change it directly.
 * Each change triggers a redraw so convert shows or hides the check mark. Selection is stored by
 * position rather than by item.
 */
package com.melrarel.cloudhome.adapter;

import android.view.View;
import android.widget.ImageView;

import com.afollestad.dragselectrecyclerview.DragSelectReceiver;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melrarel.cloudhome.MyApplication;
import com.melrarel.cloudhome.R;
import com.melrarel.cloudhome.entity.PhotoEntity;

import java.io.File;
import java.util.ArrayList;

public class PhotoMultiAdapter extends BaseQuickAdapter<PhotoEntity, BaseViewHolder> implements DragSelectReceiver {

    /**
     * Boxed positions; the contains checks before each add keep duplicates out.
     */
    ArrayList<Integer> selectArrays = new ArrayList<>();

    public PhotoMultiAdapter(int layoutResId) {
        super(layoutResId);
    }


    @Override
    public boolean isSelected(int index) {
        return selectArrays.contains(index);
    }

    @Override
    public void setSelected(int index, boolean selected) {
        if (selected && !selectArrays.contains(index)) {
            selectArrays.add(new Integer(index));
        } else if (!selected) {
            // Boxing matters here: remove(Object) deletes the matching value, whereas remove(int)
            // would delete by list index.
            selectArrays.remove(new Integer(index));
        }
        notifyItemChanged(index);
    }

    public void removeAllChoice(){
        selectArrays.clear();
        notifyDataSetChanged();
    }

    @Override
    protected void convert(BaseViewHolder holder, PhotoEntity item) {
        holder.getView(R.id.play_icon).setVisibility(item.getType() == 1 ? View.GONE : View.VISIBLE);
        // Type 1 hides the play icon. Glide loads straight from the file with the memory cache
        // skipped, and shows the placeholder while loading or on error.
        Glide.with(MyApplication.getInstance().getApplicationContext()).load(new File(item.getPath())).centerCrop().error(R.mipmap.pic).placeholder(R.mipmap.pic).diskCacheStrategy(DiskCacheStrategy.ALL).skipMemoryCache(true).into((ImageView) holder.getView(R.id.img));
        ImageView check = holder.getView(R.id.checkBox);
        if (isSelected(holder.getAdapterPosition())) {
            check.setVisibility(View.VISIBLE);
        } else {
            check.setVisibility(View.GONE);
        }
    }

    public void toggleSelection(int i){
        if (selectArrays.contains(new Integer(i))) {
            selectArrays.remove(new Integer(i));
        } else {
            selectArrays.add(new Integer(i));
        }
        notifyItemChanged(i);
    }

    private boolean isActive=false;

    public boolean isActive() {
        return isActive;
    }

    public void setActive(boolean active) {
        // Returns early when the value is unchanged, so repeated calls cost no full redraw.
        if(isActive==active){
            return;
        }
        isActive = active;
        notifyDataSetChanged();
    }

    @Override
    public boolean isIndexSelectable(int i) {
        return true;
    }
}
