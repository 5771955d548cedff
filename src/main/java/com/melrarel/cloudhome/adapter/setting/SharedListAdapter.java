package com.melrarel.cloudhome.adapter.setting;

import android.text.TextUtils;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melrarel.cloudhome.R;
import com.melrarel.cloudhome.entity.CamreaShareInfoEntity;

import java.util.List;

/**
 * The members a camera is shared with: name, account and the days left of the share.
 */
public class SharedListAdapter extends BaseQuickAdapter<CamreaShareInfoEntity.MembersDTO, BaseViewHolder> {
    public SharedListAdapter(int layoutResId, List<CamreaShareInfoEntity.MembersDTO> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CamreaShareInfoEntity.MembersDTO item) {
        String name = item.getSharedNickname();
        helper.setText(R.id.name_tv, TextUtils.isEmpty(name) ? item.getSharedUsername() : name);
        helper.setText(R.id.account_tv, item.getSharedUsername());
        // 999999 days is how a share without end is sent (ShareInvitationActivity).
        if (item.getDays() != null && item.getDays() == 999999) {
            helper.setText(R.id.days_tv, "永久");
        } else {
            helper.setText(R.id.days_tv, item.getLeftDays() == null ? "" : "剩余" + item.getLeftDays() + "天");
        }
    }
}
