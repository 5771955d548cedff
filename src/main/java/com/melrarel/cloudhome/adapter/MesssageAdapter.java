/*
 * Binds system message entities to rows: the title fills the message label, and the description is
 * written into the label with the time id, so whatever the description holds appears there.
 */
package com.melrarel.cloudhome.adapter;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melrarel.cloudhome.R;
import com.melrarel.cloudhome.entity.SystemMsgEntity;

public class MesssageAdapter extends BaseQuickAdapter<SystemMsgEntity, BaseViewHolder> {


    public MesssageAdapter(int layoutResId) {
        super(layoutResId);
    }

    @Override
    protected void convert(BaseViewHolder helper, SystemMsgEntity item) {
        helper.setText(R.id.message_tv,item.getTitle());
        helper.setText(R.id.message_time_tv, item.getDescription());
    }
}
