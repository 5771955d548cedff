/*
 * Wraps one RecyclerView item view for an adapter, passing it to the base holder unchanged.
 */
package com.melrarel.cloudhome.viewholder;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public class PhotoViewHolder extends RecyclerView.ViewHolder {
    ImageView selectImg;

    public PhotoViewHolder(View itemView) {
        super(itemView);
    }
}
