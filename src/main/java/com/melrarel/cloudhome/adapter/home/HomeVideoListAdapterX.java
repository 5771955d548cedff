/*
 * Binds a list of device entities to RecyclerView rows that show a device name, an online or
 * offline status and a cover image read from a local file. The status comes from the entity, but a
 * cached IvyCamera for the same uid overrides it. Child view ids are collected through
 * addChildClickViewIds. At bind time, each matching view gets a click listener that forwards the
 * adapter, the view and the bound position to the OnItemChildClickListener. The adapter keeps the
 * caller's list, and setList and setData change that list in place before notifying the
 * RecyclerView.
 */
package com.melrarel.cloudhome.adapter.home;

import android.content.Context;
import android.content.res.Resources;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dordato.ipclibrary.model.IvyCamera;
import com.melrarel.cloudhome.MyApplication;
import com.melrarel.cloudhome.R;
import com.melrarel.cloudhome.base.base.contants.Constant;
import com.melrarel.cloudhome.entity.greendao.DeviceEntity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

/**
 * 画面列表的适配器
 */

public class HomeVideoListAdapterX extends RecyclerView.Adapter<HomeVideoListAdapterX.ViewHolder> {


    private Context context;

    HomeVideoListAdapterX adapterX;
    private COnClickListener cOnClickListener;

    /**
     * The constructor replaces this empty list with the caller's list, so the adapter reads and
     * mutates the caller's own object.
     */
    private List<DeviceEntity> data = new ArrayList<>();


    public HomeVideoListAdapterX(Context context, List<DeviceEntity> data) {

        this.context = context;
        this.data = data;
        // Kept so that the anonymous click listeners can pass the adapter itself to the callback.
        adapterX = this;
    }




    public List<DeviceEntity> getData() {
        return data;
    }

    /**
     * Insertion order is preserved and duplicate ids are stored once, so each view gets a single
     * listener.
     */
    private LinkedHashSet childClickViewIds = new LinkedHashSet();

    public LinkedHashSet<Integer> getChildClickViewIds() {
        return childClickViewIds;
    }

    /**
     * Ids must be added before rows are bound, because listeners are attached only inside
     * onBindViewHolder.
     */
    public void addChildClickViewIds(@IdRes int... viewIds) {
        for (int viewId : viewIds)
            childClickViewIds.add(viewId);
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // With a null parent, the root's layout attributes from the XML are not applied, and
        // RecyclerView gives the row its default layout params.
        View view = LayoutInflater.from(context).inflate(R.layout.item_home_video_list, null, false);
        return new ViewHolder(view);
    }



    private OnItemChildClickListener mOnItemChildClickListener;

    public interface OnItemChildClickListener {

        void onItemChildClick(HomeVideoListAdapterX adapter, View view, int position);
    }

    public void setOnItemChildClickListener(OnItemChildClickListener onItemChildClickListener) {
        mOnItemChildClickListener = onItemChildClickListener;
    }

    public void setList(List<DeviceEntity> list) {
        // If the argument is the adapter's own list, it is copied first, so clear() does not empty
        // the source. For example, setList(getData()) with 3 items keeps all 3.
        if (list == data) list = new ArrayList<>(list);
        data.clear();
        // A null or empty argument leaves the adapter with no rows.
        if (list != null && !list.isEmpty()) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }




    /**
     * 更新数据
     */
    public void setData(int attachedPosition, DeviceEntity item) {
        // Positions at or past the end are ignored. With 4 items, position 4 returns without any
        // change.
        if (attachedPosition >= data.size()) return;
        data.set(attachedPosition, item);
        notifyItemChanged(attachedPosition);
    }


    @Override
    public void onBindViewHolder(@NonNull ViewHolder helper, int position) {
        // The holder is excluded from recycling, so RecyclerView does not reuse it for another
        // position.
        helper.setIsRecyclable(false);
        DeviceEntity entity = data.get(position);

        helper.device_name_tv.setText(entity.getDeviceName());
        helper.statue_tv.setText(entity.isOnLine() ? "在线" : "离线");
        helper.statue_circle_view.setBackground(helper.itemView.getResources().getDrawable(entity.isOnLine() ? R.drawable.online_shape : R.drawable.offline_shape));
        // When a camera is cached under this uid, a checkHandle() value of 2 shows the device as
        // online and any other value shows it as offline, replacing the entity's flag.
        if (MyApplication.getInstance().getCache(entity.getUid()) != null) {
            IvyCamera ivyCamera = (IvyCamera) MyApplication.getInstance().getCache(entity.getUid());
            helper.statue_tv.setText(ivyCamera.checkHandle() == 2 ? "在线" : "离线");
            helper.statue_circle_view.setBackground(helper.itemView.getResources().getDrawable(ivyCamera.checkHandle() == 2 ? R.drawable.online_shape : R.drawable.offline_shape));
        }


        // The file is named after the MAC address plus ".jpg". Disk and memory caching are both
        // disabled, so a rewritten file with the same name is reloaded. A missing file shows the
        // pic mipmap.
        Glide.with(MyApplication.getInstance().getApplicationContext())
                .load(new File(Constant.IMAGE_COVER_PARENT_PATH, entity.getMacAddr() + ".jpg"))
                .centerCrop()
                .error(R.mipmap.pic)
                .placeholder(R.mipmap.pic)
                .diskCacheStrategy(DiskCacheStrategy.NONE)//不使用磁盘缓存
                .skipMemoryCache(true)
                .into(helper.current_img);

        // If no listener is set at bind time, no click handlers are attached, so setting the
        // listener later requires the rows to be rebound.
        if (mOnItemChildClickListener != null) {
            if (getChildClickViewIds() == null) return;
            for (int child_ids:getChildClickViewIds()){

                // Every registered id must exist in the item layout, because findViewById is used
                // without a null check.
                helper.itemView.findViewById(child_ids).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Position is the value captured at bind time. An out-of-range value is
                        // still passed to the listener, and the extra step only logs it.
                        if (position == -1 || position >= data.size()) {
                            mOnItemChildClickListener.onItemChildClick(adapterX, v, position);
                            Log.e("首页点击越界", "position: --" + position);
                            return;
                        }
                        mOnItemChildClickListener.onItemChildClick(adapterX, v, position);



                    }
                });
            }
        }
    }


    @Override
    public int getItemCount() {
        return data.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public View itemView;
        public  TextView device_name_tv;
        public  TextView statue_tv;
        public  ImageView current_img;
        public  View statue_circle_view;


        public ViewHolder(View itemView) {
            super(itemView);
            this.itemView = itemView;
            device_name_tv=itemView.findViewById(R.id.device_name_tv);
            statue_tv=itemView.findViewById(R.id.statue_tv);
            statue_circle_view=itemView.findViewById(R.id.statue_circle_view);
            current_img=itemView.findViewById(R.id.current_img);
        }

    }



    public void setcOnClickListener(COnClickListener cOnClickListener) {
        this.cOnClickListener = cOnClickListener;
    }

    public interface COnClickListener {
        void onClick();
    }




    /**
     * Ids equal positions. Because getItemViewType also returns the position, every row gets its
     * own view type.
     */
    public long getItemId(int position) {
        return position;
    }

    public int getItemViewType(int position) {
        return position;
    }


}
