/*
 * Shows local photo and video files in a grid with an edit mode in which every row shows a checked
 * or unchecked mark. Selection is kept twice: map holds position to checked flag for drawing, and
 * checkedArray holds the chosen entities for deleteFile and callers. toggleItem, choiceAll,
 * removeAllChoice and changeEdit update both together, and deleteFile removes the chosen entities
 * from the data and then clears both.
 */
package com.melrarel.cloudhome.adapter;

import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melrarel.cloudhome.MyApplication;
import com.melrarel.cloudhome.R;
import com.melrarel.cloudhome.entity.PhotoEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhotoMultiWithOutDragAdapter extends BaseQuickAdapter<PhotoEntity, BaseViewHolder> {

    boolean caEdit = false;
    private ArrayList<PhotoEntity> checkedArray = new ArrayList<>();
    /**
     * Position to checked flag; only entries holding true draw as checked.
     */
    private HashMap<Integer, Boolean> map = new HashMap<>();

    public PhotoMultiWithOutDragAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder holder, PhotoEntity item) {
        holder.getView(R.id.play_icon).setVisibility(item.getType() == 1 ? View.GONE : View.VISIBLE);
        Glide.with(MyApplication.getInstance().getApplicationContext()).load(new File(item.getPath())).centerCrop().error(R.mipmap.pic).placeholder(R.mipmap.pic).diskCacheStrategy(DiskCacheStrategy.ALL)
                .into((ImageView) holder.getView(R.id.img));
        ImageView check = holder.getView(R.id.checkBox);
        if (caEdit) {
            check.setVisibility(View.VISIBLE);
            // Layout position is the key; a missing key or a false value draws the unchecked
            // image.
            if (map.containsKey(holder.getLayoutPosition()) && map.get(holder.getLayoutPosition())) {
                check.setImageResource(R.drawable.photo_choice);
            } else {
                check.setImageResource(R.drawable.photo_unchoice);
            }
        } else {
            check.setVisibility(View.GONE);
        }
    }

    /**
     * Switching edit mode in either direction discards any existing selection.
     */
    public void changeEdit(boolean canEdit) {
        caEdit = canEdit;
        map.clear();
        checkedArray.clear();
        notifyDataSetChanged();
    }


    public void removeAllChoice() {
        map.clear();
        checkedArray.clear();
        notifyDataSetChanged();
    }

    /**
     * 删除
     */
    public void deleteFile() {
        //删除实体类
        List<PhotoEntity> list = getData();
        for (PhotoEntity entity : checkedArray) {
            // Each chosen entity is removed by equality and setList refreshes the list; positions
            // then shift, which is why map must be cleared as well.
            list.remove(entity);
        }
        map.clear();
        checkedArray.clear();
        setList(list);
    }

    public void toggleItem(int position) {
        if (map.containsKey(position) && map.get(position)) {
            map.put(position, false);
            // Takes the entity at the current position, so this must run before the data changes.
            checkedArray.remove(getData().get(position));
            notifyItemChanged(position);
        } else {
            map.put(position, true);
            checkedArray.add(getData().get(position));
            notifyItemChanged(position);
        }
    }

    public ArrayList<PhotoEntity> getCheckedArray() {
        return checkedArray;
    }

    public void choiceAll() {
        map.clear();
        checkedArray.clear();
        List<PhotoEntity> list = getData();
        // Marks every index from 0 to size-1; an empty list leaves nothing selected.
        for (int i = 0; i < list.size(); i++) {
            map.put(i, true);
        }
        checkedArray.addAll(list);
        notifyDataSetChanged();
    }
}
