/*
 * Binds discovered-device entries to rows. The online flag decides the status badge, and the name
 * and uid fill the other two labels. It also takes on the library's up-fetch and load-more
 * modules, which add no code here.
 */
package com.melrarel.cloudhome.adapter;

import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.module.LoadMoreModule;
import com.chad.library.adapter.base.module.UpFetchModule;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.melrarel.cloudhome.R;
import com.melrarel.cloudhome.entity.DiscoverStatueDev;

import java.util.List;

public class DeviceDemoAdapter extends BaseQuickAdapter<DiscoverStatueDev, BaseViewHolder> implements UpFetchModule, LoadMoreModule {


  public DeviceDemoAdapter(int layoutResId, List<DiscoverStatueDev> data) {
    super(layoutResId, data);
  }

  @Override
  protected void convert(BaseViewHolder helper, DiscoverStatueDev item) {
    View view = helper.getView(R.id.status_name);
    // The badge's background, text and text colour all branch on the same isOnLine value, so one
    // flag decides all three and they cannot disagree for a row.
    view.setBackground(view.getResources().getDrawable(item.isOnLine() ? R.drawable.ten_blue_round_shape :R.drawable.ten_red_round_shape));
    helper.setText(R.id.status_name, item.isOnLine() ?"已绑定": "待绑定");
    helper.setText(R.id.dev_name, item.name);
    helper.setText(R.id.ssid_name_tv, item.uid);
    helper.setTextColorRes(R.id.status_name, item.isOnLine() ? R.color.c_txt_blue : R.color.c_txt_db);
  }
}
