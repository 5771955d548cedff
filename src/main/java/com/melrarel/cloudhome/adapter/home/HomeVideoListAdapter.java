/*
 * Binds each device record to a home-list card showing its name, online status, a cover image and
 * its share or setting controls. The status from the record is shown at once. A background check
 * on the device object cached under its uid then replaces it on the main thread. NVR rows and
 * camera rows differ in which cached type they cast to, how the check result is read, and which
 * controls they hide. Both kinds load the cover from a file named after the MAC address.
 */
package com.melrarel.cloudhome.adapter.home;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.dordato.ipclibrary.model.IvyCamera;
import com.dordato.ipclibrary.model.IvyNVR;
import com.melrarel.cloudhome.MyApplication;
import com.melrarel.cloudhome.R;
import com.melrarel.cloudhome.base.base.contants.Constant;
import com.melrarel.cloudhome.entity.greendao.DeviceEntity;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.List;

public class HomeVideoListAdapter extends BaseQuickAdapter<DeviceEntity, BaseViewHolder> {

    boolean hasPermission = false;

    public HomeVideoListAdapter(int layoutResId, List<DeviceEntity> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, DeviceEntity item) {
        // Turning recycling off keeps the status TextView and circle view, which the async
        // callbacks below capture, tied to this item. Otherwise a reused holder could show another
        // device's status.
        helper.setIsRecyclable(false);
        ImageView videoImg = helper.getView(R.id.safety_img);
        // setText returns the helper, so the chained getView fetches the same status TextView that
        // the later callback updates.
        TextView onLineStatus = helper.setText(R.id.status_tv, item.isOnLine() ? "在线" : "离线").getView(R.id.status_tv);
        View circleView = helper.getView(R.id.statue_circle_view);
        circleView.setBackground(helper.itemView.getResources().getDrawable(item.isOnLine() ? R.drawable.online_shape:R.drawable.offline_shape));
        helper.setText(R.id.title_tv,item.getDeviceName());
        videoImg.setImageResource(R.drawable.icon_xiangce);
        // In the NVR branch the delete-share control is always hidden and the setting control is
        // left as it is.
        if (item.getNvr()) { //如果类型为NVR
            helper.getView(R.id.delete_share).setVisibility(View.GONE);
            Observable.just(item.getUid()).map(new Function<String, Boolean>() {
                @Override
                public Boolean apply(String s) throws Exception {
                    // A uid with no cached object counts as offline. Otherwise the cached value is
                    // cast to IvyNVR, so an NVR uid must map to that type.
                    if (MyApplication.getInstance().getCache(s) == null)
                        return false;
                    return ((IvyNVR) MyApplication.getInstance().getCache(s)).checkHandle();
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    onLineStatus.setText(aBoolean ? "在线" : "离线");
                    circleView.setBackground(helper.itemView.getResources().getDrawable(aBoolean ? R.drawable.online_shape:R.drawable.offline_shape));
                }
            });
            // The path is IMAGE_COVER_PARENT_PATH plus "/<mac>.jpg". Disk and memory caching are
            // both off, so a cover rewritten under the same name is read again rather than served
            // from cache. A missing file falls back to the pic resource.
            Glide.with(MyApplication.getInstance().getApplicationContext())
                    .load(new File(Constant.IMAGE_COVER_PARENT_PATH, "/"+item.getMacAddr() + ".jpg"))
                    .error(R.mipmap.pic)
                    .placeholder(R.mipmap.pic)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into((ImageView) helper.getView(R.id.current_img));
        } else {
            // A shareType of 1 hides settings and shows delete-share. Any other value does the
            // reverse.
            if (item.getShareType() == 1) {
                helper.getView(R.id.setting).setVisibility(View.GONE);
            } else {
                helper.getView(R.id.setting).setVisibility(View.VISIBLE);
            }
            helper.getView(R.id.delete_share).setVisibility(item.getShareType() == 1 ? View.VISIBLE : View.GONE);
            Observable.just(item.getUid()).map(new Function<String, Boolean>() {
                @Override
                public Boolean apply(String s) throws Exception {
                    if (MyApplication.getInstance().getCache(s) == null)
                        return false;
                    // A camera counts as online only when checkHandle returns exactly 2. Any other
                    // value, or no cached object, shows it as offline.
                    return ((IvyCamera) MyApplication.getInstance().getCache(s)).checkHandle() == 2;
                }
            }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<Boolean>() {
                @Override
                public void accept(Boolean aBoolean) throws Exception {
                    onLineStatus.setText(aBoolean ? "在线" : "离线");
                    circleView.setBackground(helper.itemView.getResources().getDrawable(aBoolean ? R.drawable.online_shape:R.drawable.offline_shape));
                }
            });
            Glide.with(MyApplication.getInstance().getApplicationContext())
                    .load(new File(Constant.IMAGE_COVER_PARENT_PATH, "/"+item.getMacAddr() + ".jpg"))
                    .error(R.mipmap.pic)
                    .placeholder(R.mipmap.pic)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .into((ImageView) helper.getView(R.id.current_img));
        }
    }
}
