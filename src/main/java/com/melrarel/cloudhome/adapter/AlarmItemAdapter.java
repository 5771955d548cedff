/*
 * Binds alarm messages to list rows. Each row gets the device name found by MAC in the greenDAO
 * store, an icon and label picked by message type, the time part of the message time and a
 * divider; in edit mode it also gets a checkbox that adds the item to checkedArray or removes it.
 * When richUrl is set, convert also shows preview images: first from the per-message folder
 * IMAGE_ALARM_PATH/<mac><msgId>/, decoded near a fixed target size and kept in an LRU cache keyed
 * by file path. For positions listed in visibleArray whose folder is missing, it fetches the
 * images from the rich media service on a small thread pool. A downloaded multi-image body is
 * split into slices, shown, and written back to the folder, so later binds read it from disk.
 * Rendering is left to the subclass through showPicture, which is called on the binding thread and
 * on pool threads with a list that may be empty or hold nulls.
 */
package com.melrarel.cloudhome.adapter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;
import android.util.LruCache;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.melrarel.cloudhome.MyApplication;
import com.melrarel.cloudhome.R;
import com.melrarel.cloudhome.base.base.contants.Constant;
import com.melrarel.cloudhome.db.DeviceEntityDao;
import com.melrarel.cloudhome.entity.AlarmBean;
import com.melrarel.cloudhome.entity.MessageContent;
import com.melrarel.cloudhome.entity.greendao.DeviceEntity;
import com.melrarel.cloudhome.utils.DaoManager;
import com.melrarel.cloudhome.utils.DensitiyUtil;
import com.melrarel.cloudhome.utils.ImageUtils;
import com.melrarel.cloudhome.utils.SignUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class AlarmItemAdapter extends BaseQuickAdapter<AlarmBean, BaseViewHolder> {
    private AlaramDownLoadListener alaramDownLoadListener;
    /**
     * Maps a message id to a loaded flag; convert stores false for a message when it starts that
     * message's download.
     */
    private HashMap<String, Boolean> msgUrlMap;
    /**
     * A bounded ThreadPoolExecutor built in the constructor; it runs one download task per row
     * that needs network media.
     */
    ExecutorService fixedThreadPool;
    //富媒体服务地址
    private String richUrl;
    /**
     * Target decode size in pixels, derived from 120 by 92 in setRichUrl; both stay zero until
     * that setter runs.
     */
    int reqWidth;
    int reqHeight;
    /**
     * Adapter positions that may fetch and show network media; refilled by resetVisibleArray.
     */
    private ArrayList<Integer> visibleArray;
    SimpleDateFormat simpleDateFormat;
    /**
     * Edit mode shows the selection checkbox in place of the type icon.
     */
    boolean isEdit;
    /**
     * Selected items; membership uses AlarmBean equality, and the contains check in the listener
     * keeps out duplicates.
     */
    ArrayList<AlarmBean> checkedArray;
    /**
     * Decoded previews keyed by full file path, so a bitmap decoded once is reused across binds of
     * the same message.
     */
    LruCache<String, Bitmap> bitmapLruCache;

    public AlarmItemAdapter(int layoutResId) {
        super(layoutResId);
        msgUrlMap = new HashMap<>();
        // Keeps 2 threads and grows toward 8 only when the 16-slot queue is full; extra idle
        // threads exit after 10 s. With 8 busy and 16 waiting, DiscardOldestPolicy drops the
        // oldest queued download, so that row gets no showPicture call from it.
        fixedThreadPool =
                new ThreadPoolExecutor(2, 8, 10, TimeUnit.SECONDS, new LinkedBlockingDeque<Runnable>(16), Executors.defaultThreadFactory(), new ThreadPoolExecutor.DiscardOldestPolicy());
        // Decoding in convert only runs when richUrl is non-null, and setRichUrl sets these sizes
        // at the same time as richUrl.
        reqWidth = 0;
        reqHeight = 0;
        visibleArray = new ArrayList<>();
        simpleDateFormat = new SimpleDateFormat("hh:mm:ss");
        isEdit = false;
        checkedArray = new ArrayList<>();
        //内存缓存的大小
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 4);
        bitmapLruCache = new LruCache<String, Bitmap>(maxMemory) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Counts each entry by its real allocation in bytes, the same unit as the budget;
                // a 120 by 92 pixel RGB_565 bitmap costs about 120 * 92 * 2 = 22,080 bytes.
                return value.getAllocationByteCount();
            }
        };
    }

    /**
     * Synchronized on the adapter; android.util.LruCache already locks internally, and convert
     * reads the cache directly.
     */
    private synchronized Bitmap getBitMapByPath(String path) {
        return bitmapLruCache.get(path);
    }

    private synchronized void putBitMapByPath(String path, Bitmap bmp) {
        bitmapLruCache.put(path, bmp);
    }

    public String getRichUrl() {
        return richUrl;
    }

    public void setRichUrl(String richUrl) {
        this.richUrl = richUrl;
        // Sets the decode target from 120 and 92 through DensitiyUtil.dip2px with the adapter
        // context, so the target is in place whenever richUrl enables decoding.
        reqHeight = DensitiyUtil.dip2px(getContext(), 92);
        reqWidth = DensitiyUtil.dip2px(getContext(), 120);


    }

    public void resetVisibleArray(ArrayList<Integer> visibleArray) {
        // Equal contents in the same order mean nothing changed, so the copy is skipped. The items
        // are copied rather than the list being kept, so later edits to the caller's list do not
        // reach the adapter, and no rebind is triggered here.
        if (visibleArray.equals(this.visibleArray)) {
            return;
        }
        this.visibleArray.clear();
        this.visibleArray.addAll(visibleArray);
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        super.onViewRecycled(holder);

    }

    @Override
    public void onViewDetachedFromWindow(BaseViewHolder holder) {
        super.onViewDetachedFromWindow(holder);
    }

    @Override
    protected void convert(final BaseViewHolder helper, final AlarmBean item) {
        // Marks the holder as not recyclable, so RecyclerView does not return it to its pool for
        // reuse.
        helper.setIsRecyclable(false);
        helper.getView(R.id.type_img).setVisibility(isEdit?View.GONE:View.VISIBLE);
        helper.getView(R.id.xuanze_check).setVisibility(isEdit?View.VISIBLE:View.GONE);
        CheckBox xuanze_check = helper.getView(R.id.xuanze_check);
        // A fresh listener bound to this item replaces any listener from an earlier bind before
        // setChecked runs below, so the state restored there updates this item's entry and not a
        // previous item's.
        xuanze_check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked){
                    // The contains check keeps one entry per equal item even if the listener fires
                    // again for the same state.
                    if (!checkedArray.contains(item)) {
                        checkedArray.add(item);
                    }
                }else {
                    checkedArray.remove(item);
                }
            }
        });

        //设置loading
        Glide.with(MyApplication.getInstance()).load(R.drawable.loading).into((ImageView) helper.getView(R.id.picture_progress));

        //设备名称，通过mac地址
        DeviceEntity unique = DaoManager.getInstance().getDaoSession().getDeviceEntityDao().queryBuilder().where(DeviceEntityDao.Properties.MacAddr.eq(item.getIpcMac())).unique();
        // unique expects at most one device per MAC; with none, the name is set to blank so the
        // view does not keep an earlier name.
        if (unique != null) {
            helper.setText(R.id.name_tv, unique.getDeviceName());
        } else {
            helper.setText(R.id.name_tv, "");
        }
        // Maps the numeric message type to an icon and a label; several types share the motion
        // icon, and any type not listed falls to default, which shows the same as type 1.
        switch (item.getMsgType()) {
            case 0:
                helper.setImageResource(R.id.type_img, R.mipmap.icon_yidongzhnece_s);
                helper.setText(R.id.type_desc, "系统消息");
                break;
            case 1:
                helper.setImageResource(R.id.type_img, R.mipmap.icon_yidongzhnece_s);
                helper.setText(R.id.type_desc, "移动侦测报警");
                break;
            case 2:
                helper.setImageResource(R.id.type_img, R.mipmap.icon_shengyinzhence_s);
                helper.setText(R.id.type_desc, "声音侦测报警");
                break;
            case 3:
                helper.setImageResource(R.id.type_img, R.mipmap.icon_wenduzhence_s);
                helper.setText(R.id.type_desc, "温度侦测报警");
                break;
            case 4:
                helper.setImageResource(R.id.type_img, R.mipmap.humidness);
                helper.setText(R.id.type_desc, "湿度侦测报警");
                break;
            case 5:
                helper.setImageResource(R.id.type_img, R.mipmap.io);
                helper.setText(R.id.type_desc, "IO侦测报警");
                break;
            case 6:
                helper.setImageResource(R.id.type_img, R.mipmap.icon_yidongzhnece_s);
                helper.setText(R.id.type_desc, "活动侦测报警");
                break;
            case 7:
                helper.setImageResource(R.id.type_img, R.mipmap.body);
                helper.setText(R.id.type_desc, "人体侦测报警");
                break;

            case 8:
                helper.setImageResource(R.id.type_img, R.mipmap.icon_yidongzhnece_s);
                helper.setText(R.id.type_desc, "BPI电量报警");
                break;
            case 9:
                helper.setImageResource(R.id.type_img, R.mipmap.icon_wenduzhence_s);
                helper.setText(R.id.type_desc, "BPI温度报警");
                break;
            case 10:
                helper.setImageResource(R.id.type_img, R.mipmap.icon_yidongzhnece_s);
                helper.setText(R.id.type_desc, "BPI无限信号报警");
                break;
            case 11:
                helper.setImageResource(R.id.type_img, R.mipmap.icon_yidongzhnece_s);
                helper.setText(R.id.type_desc, "门磁报警");
                break;
            case 12:
                helper.setImageResource(R.id.type_img, R.mipmap.icon_yidongzhnece_s);
                helper.setText(R.id.type_desc, "PIR-sensor报警");
                break;
            case 13:
                helper.setImageResource(R.id.type_img, R.mipmap.icon_yidongzhnece_s);
                helper.setText(R.id.type_desc, "天然气报警");
                break;
            case 14:
                helper.setImageResource(R.id.type_img, R.mipmap.icon_yidongzhnece_s);
                helper.setText(R.id.type_desc, "水检测-sensor报警");
                break;
            case 15:
                helper.setImageResource(R.id.type_img, R.mipmap.icon_yidongzhnece_s);
                helper.setText(R.id.type_desc, "烟雾-sensor报警");
                break;
            case 16:
                helper.setImageResource(R.id.type_img, R.mipmap.icon_yidongzhnece_s);
                helper.setText(R.id.type_desc, "BPI储存空间已满");
                break;
            case 17:
                helper.setImageResource(R.id.type_img, R.mipmap.icon_yidongzhnece_s);
                helper.setText(R.id.type_desc, "一键呼叫");
                break;
            case 18:
                helper.setImageResource(R.id.type_img, R.mipmap.door_ring);
                helper.setText(R.id.type_desc, "doorbell门铃");
                break;
            case 19:
                helper.setImageResource(R.id.type_img, R.mipmap.icon_yidongzhnece_s);
                helper.setText(R.id.type_desc, "云端AI消息");
                break;
            case 20:
                helper.setImageResource(R.id.type_img, R.mipmap.voice_message);
                helper.setText(R.id.type_desc, "门铃留言");
                break;
            case 21:
                helper.setImageResource(R.id.type_img, R.mipmap.icon_yidongzhnece_s);
                helper.setText(R.id.type_desc, "设备端AI");
                break;
            case 22:
                helper.setImageResource(R.id.type_img, R.mipmap.yuexian);
                helper.setText(R.id.type_desc, "越线侦测报警");
                break;
            case 23:
                helper.setImageResource(R.id.type_img, R.mipmap.icon_yidongzhnece_s);
                helper.setText(R.id.type_desc, "安防侦测报警");
                break;
            default:
                helper.setImageResource(R.id.type_img, R.mipmap.icon_yidongzhnece_s);
                helper.setText(R.id.type_desc, "移动侦测报警");
                break;

        }
        // Shows the part after the first space of msgTime, so 'D 08:15:30' gives '08:15:30'; a
        // value with no space throws ArrayIndexOutOfBoundsException.
        helper.setText(R.id.time_tv, item.getMsgTime().split(" ")[1]);

        // Restores the checkbox from checkedArray; if the state changes, the listener above adds
        // or removes this same item, which leaves the list as it was.
        xuanze_check.setChecked(checkedArray.contains(item));

        //最后一条不显示分割线
        helper.setVisible(R.id.line_view, helper.getAdapterPosition() != getData().size() - 1);
        // This disk pass runs for every row, visible or not, and shows previews already saved
        // without using the network.
        if (richUrl != null) {
            // The folder name joins MAC and message id with no separator; for example, MAC 'AA'
            // and id '7' give 'AA7'.
            File file = new File(Constant.IMAGE_ALARM_PATH + "/" + item.getIpcMac() + item.getMsgId() + "/");
            if (file.exists()) {
                //文件夹存在
                helper.setVisible(R.id.picture_progress, true);
                ArrayList<Bitmap> list = new ArrayList<>();
                File[] files = file.listFiles();
                // Only the file count is used. Names 1.jpg to N.jpg are built from it, so a folder
                // with 3 files reads 1.jpg, 2.jpg and 3.jpg, and a numbered file that is absent
                // decodes to null, which still goes into the list.
                for (int i = 0; i < files.length; i++) {
                    String currentFilePaht = Constant.IMAGE_ALARM_PATH + "/" + item.getIpcMac() + item.getMsgId() + "/" + (i + 1) + ".jpg";
                    // The cache key is the full path, the same key built everywhere these files
                    // are decoded.
                    if (bitmapLruCache.get(currentFilePaht) != null) {
                        list.add(bitmapLruCache.get(currentFilePaht));
                    } else {
                        BitmapFactory.Options opts = new BitmapFactory.Options();
                        opts.inJustDecodeBounds = true;
                        // This first pass, with inJustDecodeBounds set, only reads width and
                        // height into opts, so the sample size can be chosen before any pixels are
                        // allocated.
                        BitmapFactory.decodeFile(currentFilePaht, opts);
                        //获取真实的图片尺寸
                        opts.inJustDecodeBounds = false;
                        opts.inSampleSize = ImageUtils.caculateSampleSize(opts, reqWidth, reqHeight);
                        // RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888 and drops
                        // alpha, which halves the size counted by sizeOf.
                        opts.inPreferredConfig = Bitmap.Config.RGB_565;
                        opts.inDither = true;
                        opts.inPurgeable = true;//同时设置才会有效
                        opts.inInputShareable = true;//当系统内存不够时候图片自动被回收
                        Bitmap bitmap = BitmapFactory.decodeFile(currentFilePaht, opts);
                        list.add(bitmap);
                        // Nulls from files that did not decode stay out of the cache, since
                        // LruCache.put throws on a null value.
                        if (bitmap != null) {
                            bitmapLruCache.put(currentFilePaht, bitmap);
                        }

                    }

                }
                if (list.contains(null)) {
                    showPicture(helper, list);
                    System.out.println("我是空心菜");
                } else {
                    showPicture(helper, list);
                }
            }

        }

        MessageContent content;
        // Network media is only considered for positions in visibleArray; other rows hide the
        // progress view in the else branch at the end.
        if (richUrl != null && visibleArray.contains(helper.getAdapterPosition())) {
            System.out.println("我的位置是---显示" + helper.getAdapterPosition());
            // Parses the message's JSON body with Gson; the media id, res and pre read below come
            // from it.
            content = new Gson().fromJson(item.getContent(), new TypeToken<MessageContent>() {
            }.getType());
            if (content.getMedia() == null) {
                //没有获取到媒体文件,不接着往下走
                helper.setVisible(R.id.picture_progress, false);
                return;
            } else {
                helper.setVisible(R.id.picture_progress, true);
                //查看本地文件
                File localFile = new File(Constant.IMAGE_ALARM_PATH + "/" + item.getIpcMac() + item.getMsgId() + "/");
                if (localFile.exists()) {
                    //文件夹存在
                    ArrayList<Bitmap> list = new ArrayList<>();
                    File[] files = localFile.listFiles();
                    // Uses the same numbering rule as the disk pass, N files read as 1.jpg to
                    // N.jpg, and bitmaps decoded there are usually cache hits here.
                    for (int i = 0; i < files.length; i++) {
                        String currentFilePaht = Constant.IMAGE_ALARM_PATH + "/" + item.getIpcMac() + item.getMsgId() + "/" + (i + 1) + ".jpg";
                        if (bitmapLruCache.get(currentFilePaht) != null) {
                            list.add(bitmapLruCache.get(currentFilePaht));
                        } else {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(currentFilePaht, opts);
                            opts.inJustDecodeBounds = false;
                            opts.inSampleSize = ImageUtils.caculateSampleSize(opts, reqWidth, reqHeight);
                            opts.inPreferredConfig = Bitmap.Config.RGB_565;
                            opts.inDither = true;
                            opts.inPurgeable = true;//同时设置才会有效
                            opts.inInputShareable = true;//当系统内存不够时候图片自动被回收
                            Bitmap bitmap = BitmapFactory.decodeFile(currentFilePaht, opts);
                            list.add(bitmap);
                            if (bitmap != null) {
                                bitmapLruCache.put(currentFilePaht, bitmap);
                            }
                        }
                    }

                    if (list.contains(null)) {
                        showPicture(helper, list);
                        System.out.println("我是空心菜");
                    } else {
                        showPicture(helper, list);
                    }


                } else {
                    //标记为未加载完成
                    msgUrlMap.put(item.getMsgId(), false);

                    // 生成图片url地址
                    StringBuilder strBuilder = new StringBuilder();
                    // Builds richUrl + /rich_media/security_get with devId, type, mediaId, index,
                    // timestamp and token as query parameters; the values are appended without URL
                    // encoding.
                    String url = getRichUrl() + "/rich_media/security_get?";
                    strBuilder.append(url);
                    //设备mac地址
                    strBuilder.append("devId=" + item.getIpcMac() + "&");
                    //媒体文件类型，gif为动画，jpg为静图
                    String fileTye = content.getMedia().getRes().get(0);
                    // The type is the first entry of media.res and also picks the parser below:
                    // 'gif' for the multi-image body and 'jpg' for a single image; any other value
                    // is downloaded but nothing is shown.
                    strBuilder.append("type=" + fileTye + "&");
                    String mediaId = content.getMedia().getId();
                    strBuilder.append("mediaId=" + mediaId + "&");
                    // The index value is taken from media.pre.
                    strBuilder.append("index=" + content.getMedia().getPre() + "&");
                    // Timestamp in seconds, 1000 s after now; for example, 5,000,000 ms gives
                    // 5,000 + 1000 = 6,000.
                    long currentTimeMillis = System.currentTimeMillis() / 1000L + 1000L; //过期时间戳
                    strBuilder.append("timestamp=" + currentTimeMillis + "&");
                    // The subtoken of the current server session is hashed into the signature
                    // below.
                    String subtoken = MyApplication.BASE_SERVER.getSubtoken();
                    //标记位
                    String signStr = "1." + SignUtils.getMD5String(subtoken + currentTimeMillis) + "." + currentTimeMillis;
                    // The token is '1.' plus the MD5 of subtoken followed by the timestamp, then
                    // '.' and the same timestamp again.
                    strBuilder.append("token=" + signStr);
                    try {
                        // The request runs off the binding thread; the task captures helper, item
                        // and fileTye, and calls showPicture from the pool thread.
                        fixedThreadPool.execute(new Runnable() {
                            @Override
                            public void run() {
                                //请求连接
                                HttpURLConnection connection = null;
                                InputStream inputStream = null;
                                // The whole body is buffered in memory because the gif layout
                                // below is read by byte offsets.
                                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                                try {
                                    URL requestUrl = new URL(strBuilder.toString());
                                    connection = (HttpURLConnection) requestUrl.openConnection();
                                    // Connect and read each give up after 10 s. The IOException is
                                    // then printed, and showPicture gets an empty list.
                                    connection.setConnectTimeout(10000);
                                    connection.setReadTimeout(10000);
                                    connection.setRequestMethod("GET");
                                    int responseCode = connection.getResponseCode();
                                    if (responseCode == HttpURLConnection.HTTP_OK) {//成功
                                        inputStream = connection.getInputStream();
                                        int bykeLength = 0;
                                        // Reads in 1 MB chunks until the stream reports end of
                                        // data.
                                        byte[] buffer = new byte[1024 * 1024];
                                        while ((bykeLength = inputStream.read(buffer)) != -1) {
                                            outputStream.write(buffer, 0, bykeLength);
                                        }
                                        android.util.Log.e("dadstime", System.currentTimeMillis() + "拿到图片数据mm");
                                        byte[] data = outputStream.toByteArray();
                                        //gif：4字节头长度 + json头(每张图片的长度) + 图片数据
                                        if (fileTye.equals("gif")) {
                                            // Body layout: 4 ASCII bytes giving the header length
                                            // in decimal, then that many bytes of JSON, then the
                                            // images back to back. Fewer than 4 bytes cannot hold
                                            // the length field, so the empty list is shown.
                                            if (data.length < 4) {
                                                showPicture(helper, new ArrayList<Bitmap>());
                                                return;
                                            }
                                            // Trimming strips padding, so bytes '  57' give '57';
                                            // decoding uses the platform default charset. A body
                                            // starting with '{"er' is an error JSON rather than a
                                            // length, and it leads to the empty list.
                                            String lengthHead = new String(data, 0, 4).trim();
                                            // 长度判断，是否全文档异常
                                            if (lengthHead.equals("{\"er")) {
                                                //异常处理，直接show 默认显示
                                                showPicture(helper, new ArrayList<Bitmap>());
                                                return;
                                            }
                                            // A length field that is not a decimal number also
                                            // leads to the empty list.
                                            int headLength;
                                            try {
                                                headLength = Integer.parseInt(lengthHead);
                                            } catch (NumberFormatException e) {
                                                showPicture(helper, new ArrayList<Bitmap>());
                                                return;
                                            }
                                            // The header must fit in what follows the 4 length
                                            // bytes; for example, 100 bytes of data allow a header
                                            // of at most 96.
                                            if (headLength < 0 || headLength > data.length - 4) {
                                                showPicture(helper, new ArrayList<Bitmap>());
                                                return;
                                            }
                                            // The header JSON sits at bytes 4 through 4 +
                                            // headLength - 1, so headLength 57 covers bytes 4 to
                                            // 60.
                                            String jsonStr = new String(data, 4, headLength);
                                            JSONArray jsonArray = null;
                                            try {
                                                JSONObject object = new JSONObject(jsonStr);
                                                // Expected header shape:
                                                // {"data":[{"length0":"1200"},{"length1":"980"}]}. A
                                                // missing or malformed data array ends the task at
                                                // the null check below.
                                                jsonArray = object.getJSONArray("data");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            if (jsonArray == null) {
                                                return;

                                            }
                                            // Byte length of each image, in header order.
                                            ArrayList<Integer> lengthArray = new ArrayList<>();
                                            //获取每个图片的长度
                                            JSONObject jsonObject = null;
                                            // Element i must use the key 'length' + i. An element
                                            // that lacks its key or holds a non-number is skipped,
                                            // so lengthArray can end up shorter than the array.
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                try {
                                                    jsonObject = jsonArray.getJSONObject(i);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                if (jsonObject != null) {
                                                    if (!jsonObject.isNull("length" + i)) {

                                                        try {
                                                            lengthArray.add(Integer.parseInt(jsonObject.getString("length" + i)));
                                                        } catch (JSONException | NumberFormatException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }

                                            }
                                            //去掉首部获取数据
                                            int start = headLength + 4;
                                            // Images start right after the header. With headLength
                                            // 57, the first image begins at byte 61, and lengths
                                            // 1200 and 980 cover bytes 61 to 1260 and 1261 to
                                            // 2240.
                                            ArrayList<Bitmap> bytes = new ArrayList<>();
                                            for (int i = 0; i < lengthArray.size(); i++) {
                                                int childLength = lengthArray.get(i);
                                                // A slice that runs past the end stops the loop:
                                                // what was decoded so far is shown, and neither that
                                                // slice nor later ones are saved.
                                                if (childLength < 0 || childLength > data.length - start) {
                                                    showPicture(helper, bytes);
                                                    break;
                                                }
                                                byte[] childBytes = new byte[lengthArray.get(i)];
                                                System.arraycopy(data, start, childBytes, 0, lengthArray.get(i));
                                                start += lengthArray.get(i);
                                                // Reuses a bitmap cached from an earlier disk read
                                                // of the same numbered file. Bitmaps decoded from
                                                // the network here are not cached, but the files
                                                // written below are cached when they are next read
                                                // from disk.
                                                if (bitmapLruCache.get(Constant.IMAGE_ALARM_PATH + "/" + item.getIpcMac() + item.getMsgId() + "/" + (i + 1) + ".jpg") != null) {
                                                    bytes.add(bitmapLruCache.get(Constant.IMAGE_ALARM_PATH + "/" + item.getIpcMac() + item.getMsgId() + "/" + (i + 1) + ".jpg"));
                                                } else {
                                                    BitmapFactory.Options options = new BitmapFactory.Options();
                                                    options.inJustDecodeBounds = true;
                                                    // Two-pass decode on the slice, sized the same way
                                                    // as files read from disk.
                                                    BitmapFactory.decodeByteArray(childBytes, 0, lengthArray.get(i), options);
                                                    options.inJustDecodeBounds = false;
                                                    options.inSampleSize = ImageUtils.caculateSampleSize(options, reqWidth, reqHeight);
                                                    options.inPreferredConfig = Bitmap.Config.RGB_565;
                                                    options.inDither = true;
                                                    options.inPurgeable = true;//同时设置才会有效
                                                    options.inInputShareable = true;//当系统内存不够时候图片自动被回收
                                                    bytes.add(BitmapFactory.decodeByteArray(childBytes, 0, lengthArray.get(i), options));
                                                }
                                                // The decoded list is shown once, after the last
                                                // slice, in header order. Each slice is then saved
                                                // as <i+1>.jpg; for the last one, if that file
                                                // already exists, saveThumbToRichDir reloads the
                                                // folder and calls showPicture a second time.
                                                if (i == lengthArray.size() - 1) {
                                                    showPicture(helper, bytes);
                                                }
                                                //保存图片
                                                saveThumbToRichDir(item, i + 1, childBytes, i == lengthArray.size() - 1, helper);
                                            }
                                        } else if (fileTye.equals("jpg")) {
                                            // A 'jpg' body is one image. It is decoded and shown
                                            // but neither cached nor written to the folder, so the
                                            // next bind of a visible row downloads it again.
                                            BitmapFactory.Options options = new BitmapFactory.Options();
                                            options.inJustDecodeBounds = true;
                                            BitmapFactory.decodeByteArray(data, 0, data.length, options);
                                            options.inJustDecodeBounds = false;
                                            options.inSampleSize = ImageUtils.caculateSampleSize(options, reqWidth, reqHeight);
                                            options.inPreferredConfig = Bitmap.Config.RGB_565;
                                            options.inDither = true;
                                            options.inPurgeable = true;//同时设置才会有效
                                            options.inInputShareable = true;//当系统内存不够时候图片自动被回收
                                            Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length, options);
                                            ArrayList<Bitmap> bitmaps = new ArrayList<>();
                                            bitmaps.add(bitmap);
                                            showPicture(helper, bitmaps);
                                        }
                                    } else {
                                        //不成功
                                        Log.e("富媒体来了--------", "失败" + responseCode);
                                        // Logs the URL only up to 'token=', which keeps the signed
                                        // token out of the log.
                                        Log.e("富媒体来了--------", "失败" + strBuilder.substring(0, strBuilder.indexOf("token=")));
                                        showPicture(helper, new ArrayList<Bitmap>());
                                    }

                                } catch (MalformedURLException e) {
                                    e.printStackTrace();
                                } catch (ProtocolException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    showPicture(helper, new ArrayList<Bitmap>());
                                } finally {
                                    // Cleanup runs on every path out of the try, including the
                                    // early returns inside the gif branch.
                                    if (inputStream != null) {
                                        try {
                                            inputStream.close();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    try {
                                        outputStream.close();
                                        if (connection != null) {
                                            connection.disconnect();
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
                    } catch (OutOfMemoryError e) {
                        // This only covers errors raised while submitting the task; errors inside
                        // run happen on the pool thread and are not caught here.
                        System.gc();
                        System.runFinalization();
                        e.printStackTrace();
                        showPicture(helper, new ArrayList<Bitmap>());
                    }

                }
            }


        } else {
            //不是在可见列表里面
            System.out.println("我的位置是---隐藏" + helper.getAdapterPosition());
            helper.setVisible(R.id.picture_progress, false);
        }

    }

    public boolean isEdit() {
        return isEdit;
    }

    /**
     * Switching mode clears the selection and rebinds every row, so each row swaps its type icon
     * and checkbox in convert.
     */
    public void setEdit(boolean edit) {
        isEdit = edit;
        checkedArray.clear();
        notifyDataSetChanged();
    }


    /**
     * Returns the adapter's own list, not a copy, so changes made by the caller change the
     * selection.
     */
    public ArrayList<AlarmBean> getCheckedArray() {
        return checkedArray;
    }

    public void setAllChoice() {
        // Selects every item of the current data; the rebind then checks each checkbox through
        // convert.
        checkedArray.clear();
        checkedArray.addAll(getData());
        notifyDataSetChanged();
    }

    public void setCancleChoice() {
        // Clears the selection and rebinds, so every checkbox shows unchecked.
        checkedArray.clear();
        notifyDataSetChanged();
    }

    /**
     * 报警信息预览图目录，不存在时创建
     */
    public File getRichMediaDir(AlarmBean item) {
        // The same <mac><msgId> folder that convert reads; it is created with any missing parents
        // when absent.
        File richDirPath = new File(Constant.IMAGE_ALARM_PATH + "/" + item.getIpcMac() + item.getMsgId() + "/");
        if (!richDirPath.exists()) {
            richDirPath.mkdirs();
        }
        return richDirPath;
    }

    /**
     * 保存图片
     */
    public void saveThumbToRichDir(AlarmBean item, int index, byte[] bitmap, boolean isFinally, BaseViewHolder helper) {
        // Messages without a MAC are not saved.
        if (TextUtils.isEmpty(item.getIpcMac())) return;
        File richDir = getRichMediaDir(item);
        if (richDir == null) return;
        // Files are numbered from 1, which matches the 1.jpg to N.jpg names that convert reads.
        File path = new File(richDir, index + ".jpg");
        if (path.exists()) {
            //存在不重复去生成图片
            if (isFinally) {
                // Only the call for the last slice reloads. The folder is read back in the same 1
                // to N order, decoded and cached as in convert, and passed to showPicture again.
                File file = new File(Constant.IMAGE_ALARM_PATH + "/" + item.getIpcMac() + item.getMsgId() + "/");
                ArrayList<Bitmap> list = new ArrayList<>();
                if (file.exists()) {
                    //文件夹存在
                    File[] files = file.listFiles();
                    for (int i = 0; i < files.length; i++) {
                        String currentFilePath = Constant.IMAGE_ALARM_PATH + "/" + item.getIpcMac() + item.getMsgId() + "/" + (i + 1) + ".jpg";
                        if (bitmapLruCache.get(currentFilePath) != null) {
                            list.add(bitmapLruCache.get(currentFilePath));
                        } else {
                            BitmapFactory.Options opts = new BitmapFactory.Options();
                            opts.inJustDecodeBounds = true;
                            BitmapFactory.decodeFile(currentFilePath, opts);
                            opts.inJustDecodeBounds = false;
                            opts.inSampleSize = ImageUtils.caculateSampleSize(opts, reqWidth, reqHeight);
                            opts.inPreferredConfig = Bitmap.Config.RGB_565;
                            opts.inDither = true;
                            opts.inPurgeable = true;//同时设置才会有效
                            opts.inInputShareable = true;//当系统内存不够时候图片自动被回收
                            Bitmap bitmap1 = BitmapFactory.decodeFile(currentFilePath, opts);
                            list.add(bitmap1);
                            if (bitmap1 != null) {
                                bitmapLruCache.put(currentFilePath, bitmap1);
                            }
                        }
                    }
                }
                showPicture(helper, list);

            }

            return;
        }
        // Null or empty bytes write nothing. The existence check runs first, so an existing file
        // still triggers the final reload.
        if (bitmap == null) {
            return;
        }
        if (bitmap.length == 0) {
            return;
        }
        FileChannel fileChannel = null;
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(path);
            //开启一个通道
            fileChannel = outputStream.getChannel();
            //new 一个内存字节缓冲区
            ByteBuffer buffer = ByteBuffer.allocate(bitmap.length);
            //默认position ==0 , 这个方法将原始数组 读取 并写入，给了初始位置src:0 写入len 位置
            buffer.put(bitmap, 0, bitmap.length);
            // flip sets the limit to the bytes just put and moves the position back to 0, so write
            // sends exactly bitmap.length bytes; without it the buffer would appear empty to the
            // channel.
            buffer.flip();
            //将剩余的字节写入到通道去
            fileChannel.write(buffer);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The channel and the stream are closed separately, and a failure in either is only
            // printed.
            if (fileChannel != null) {
                try {
                    fileChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputStream != null)
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }

    }

    /**
     * 显示图片数据
     *
     * @param helper      列表项
     * @param bitmapArray 要显示的图片，可能为空
     */
    public abstract void showPicture(BaseViewHolder helper, ArrayList<Bitmap> bitmapArray);



    public void setAlaramDownLoadListener(AlaramDownLoadListener alaramDownLoadListener) {
    }

    //图片下载完毕
    public interface AlaramDownLoadListener {
         void loadOver(BaseViewHolder helper);
    }

}
