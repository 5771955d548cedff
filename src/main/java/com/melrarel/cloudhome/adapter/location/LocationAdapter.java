/*
 * Lists images from file paths, each drawn with rounded corners and labelled with its one-based
 * position.
 */
package com.melrarel.cloudhome.adapter.location;

import android.widget.ImageView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melrarel.cloudhome.R;
import com.melrarel.cloudhome.utils.GlideManager;

import java.io.File;
import java.util.List;

public class LocationAdapter extends BaseQuickAdapter<String, BaseViewHolder> {
    public LocationAdapter(int layoutResId, List<String> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, String item) {
        // Rows are non-recyclable so each image and index label stay with their own row.
        helper.setIsRecyclable(false);
        // Each item is treated as a file path, and 4 is passed to GlideManager as given.
        GlideManager.loadRoundLocationImg(new File(item), (ImageView) helper.getView(R.id.location_img),4);
        // Position 0 shows "1", position 1 shows "2", and so on.
        helper.setText(R.id.location_index,(helper.getAdapterPosition()+1)+"");
    }
}
