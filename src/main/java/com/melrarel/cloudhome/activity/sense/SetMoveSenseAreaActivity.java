/*
 * Lets the user draw a motion-detection area for a camera over its stored cover image and sends it
 * to the camera as one bitmask per grid row. On start the activity takes the camera from the
 * application cache and reads the current detection config. It sizes the grid from the length of
 * the config's area array and draws the stored area as a frame on the crop view. Each frame
 * change, the full-screen button and leaving after a change send the area back through
 * setMotionDetectConfig. setArea and getArea convert between row masks and the frame rectangle,
 * and both rely on the static grid size set by the last config read.
 */
package com.melrarel.cloudhome.activity.sense;

import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.dordato.ipclibrary.model.DevInfo;
import com.dordato.ipclibrary.model.DevMotionDetect;
import com.dordato.ipclibrary.model.IvyCamera;
import com.dordato.ipclibrary.sdk.ISdkCallback;
import com.melrarel.cloudhome.MyApplication;
import com.melrarel.cloudhome.R;
import com.melrarel.cloudhome.base.activity.BaseActivity;
import com.melrarel.cloudhome.base.base.contants.Constant;
import com.melrarel.cloudhome.customs.CropImageView;
import com.melrarel.cloudhome.entity.greendao.DeviceEntity;
import com.melrarel.cloudhome.utils.StatusBarUtil;

import java.io.File;
import java.util.Arrays;

public class SetMoveSenseAreaActivity extends BaseActivity {
    CropImageView cropImageView;
    TextView titleTv;
    /**
     * Set by any frame change; decides whether leaving the page sends the area to the camera
     * first.
     */
    boolean isChanged=false;
    private boolean isSuccess=false;
    DeviceEntity dev;
    @Override
    protected int getlayoutId() {
        return R.layout.activity_set_move_sense_area;
    }

    @Override
    protected void initView(Bundle savedInstanceState) {
        // The device passed by the caller; its uid keys the cached camera and its MAC names the
        // cover image file.
        dev = (DeviceEntity) getIntent().getSerializableExtra("ivyDevice");
        cropImageView = findViewById(R.id.cropImageView);
        titleTv=findViewById(R.id.tv_titlebar_title);
        titleTv.setText("指定侦测区域");

        // Without a cached camera, camera stays null and the config is never read, so every send
        // path returns early and the frame stays local.
        if (MyApplication.getInstance().getCache(dev.getUid())!=null) {
            isSuccess = true;
            camera = (IvyCamera) MyApplication.getInstance().getCache(dev.getUid());
           initData();}

        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.tv_set).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                allScreen();
            }
        });

        // Each frame change is sent at once, and the frame is sent again on leaving because
        // isChanged stays true.
        cropImageView.setChangeAreaListener(new CropImageView.ChangeAreaListener() {
            @Override
            public void areaChange() {
                isChanged=true;
                if (camera == null || devMotionDetect == null) return;
                // A missing or empty areaHisi means the config carries no grid area, so nothing is
                // sent and only a log line is written.
                if (devMotionDetect!= null && devMotionDetect.areaHisi != null && devMotionDetect.areaHisi.length > 0) {
                    long[] areas;
                    int[] ints = getArea();
                    // getArea returns ints while the config stores longs, so each row mask is
                    // widened one by one.
                    areas = new long[ints.length];
                    for (int i = 0; i < ints.length; i++) {
                        areas[i] = ints[i];
                    }
                    devMotionDetect.areaHisi = areas;
                    camera.setMotionDetectConfig(devMotionDetect, new ISdkCallback<DevMotionDetect>() {
                        @Override
                        public void onSuccess(DevMotionDetect detect) {
                            // The camera's reply replaces the local config, so later sends start
                            // from what it accepted.
                            devMotionDetect = detect;
                            logUtils("看看areaHisi-->", Arrays.toString(devMotionDetect.areaHisi));
                        }
                        @Override
                        public void onError(int code) {logUtils("区域设置-----onError",""+code);
                        }
                        @Override
                        public void onLoginError(int code) {
                            logUtils("区域设置-----onLoginError",""+code);
                        }
                    });
                }else{
                    logUtils("设置区域-----","芯片未适配");
                }
            }
        });
        cropImageView.setCropEnabled(true);
        // The target below overrides only onResourceReady, so this drawable is what stays shown
        // while loading and if the cover file fails.
        cropImageView.setImageDrawable(getResources().getDrawable(R.mipmap.public_no_data));
        // Disk and memory caching are off, so the cover file, named by the device MAC, is decoded
        // fresh on each visit.
        Glide.with(MyApplication.getInstance().getApplicationContext()).
                load(new File(Constant.IMAGE_COVER_PARENT_PATH, "/"+dev.getMacAddr()+".jpg")).
                centerCrop().error(R.mipmap.public_no_data).
                placeholder(R.mipmap.public_no_data).
                diskCacheStrategy(DiskCacheStrategy.NONE).
                skipMemoryCache(true).
                into(new SimpleTarget<Drawable>() {

                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        cropImageView.setImageDrawable(resource);
                    }
                });

    }

    /**
     * Both stay null until a cached camera exists and its config has been read; every send path
     * checks them first.
     */
    private IvyCamera camera;
    DevMotionDetect devMotionDetect;
    /**
     * Replaces every row mask with all column bits set and sends it. 1023 is ten set bits for the
     * 10x10 grid and 4194303 is twenty-two set bits for the 22x18 grid, so setArea reads each cell
     * as selected and the frame covers the whole view once the camera confirms.
     */
    private void allScreen() {
        if (camera == null || devMotionDetect == null) return;
        if (devMotionDetect != null && devMotionDetect.areaHisi != null && devMotionDetect.areaHisi.length > 0) {
            long[] fullScreen;
            if (devMotionDetect.areaHisi.length == 10) {
                fullScreen = new long[]{1023, 1023, 1023, 1023, 1023, 1023, 1023, 1023, 1023, 1023};
            } else {
                fullScreen = new long[]{4194303, 4194303, 4194303, 4194303, 4194303, 4194303, 4194303, 4194303, 4194303, 4194303,
                        4194303, 4194303, 4194303, 4194303, 4194303, 4194303, 4194303, 4194303};//18
            }
            devMotionDetect.areaHisi = fullScreen;
            camera.setMotionDetectConfig(devMotionDetect, new ISdkCallback<DevMotionDetect>() {
                @Override
                public void onSuccess(DevMotionDetect detect) {
                    devMotionDetect = detect;
                    // The redraw uses the camera's reply, not the local fullScreen array.
                    setView();
                    showMsg("设置移动侦测成功");
                }
                @Override
                public void onError(int code) {
                    showMsg("设置移动侦测失败"+code);
                }
                @Override
                public void onLoginError(int code) {
                    showMsg("设置移动侦测失败"+code);
                }
            });
        }
    }

    @Override
    protected void beforeInitView() {
        super.beforeInitView();
        StatusBarUtil.setColor(this, Color.WHITE, 0);
    }

    @Override
    public void onBackPressed() {
        RectF rectF = cropImageView.getFrameRect();
        logUtils("选中区域----left","离开前left"+rectF.left);
        logUtils("选中区域----top","离开前top"+rectF.top);
        logUtils("选中区域----right","离开前right"+rectF.right);
        logUtils("选中区域----bottom","离开前bottom"+rectF.bottom);
        // Without a change the page closes at once. With one, the current frame is sent with the
        // loading popup shown, and the page closes only when the camera answers, on success or on
        // either error.
        if(isChanged){
        if (camera == null || devMotionDetect == null) {
            super.onBackPressed();
            return;
        }
        if (devMotionDetect != null && devMotionDetect.areaHisi != null && devMotionDetect.areaHisi.length > 0) {
            long[] areas;
            int[] ints = getArea();
            areas=new long[ints.length];
            for (int i = 0; i < ints.length; i++) {
                areas[i] = ints[i];
            }
            showLoading("SetMoveSenseAreaActivity");
            devMotionDetect.areaHisi = areas;
            camera.setMotionDetectConfig(devMotionDetect, new ISdkCallback<DevMotionDetect>() {
                @Override
                public void onSuccess(DevMotionDetect detect) {
                    hideLoading();
                    SetMoveSenseAreaActivity.super.onBackPressed();
                }

                @Override
                public void onError(int code) {
                    hideLoading();
                    SetMoveSenseAreaActivity.super.onBackPressed();
                }

                @Override
                public void onLoginError(int code) {
                    hideLoading();
                    SetMoveSenseAreaActivity.super.onBackPressed();
                }
            });
       }else{
            super.onBackPressed();
            return;
        }}else{
            super.onBackPressed();
        }
    }

    private void initData() {
        if(camera==null){
            return;
        }
        // Reading the config is the only start step; it sets the grid size that setArea and
        // getArea need.
        getMotionDetectConfig();
    }

    /**
     * Loads the cover named by the MAC the camera reports straight into the crop view, with the
     * same placeholder and error drawables.
     */
    private void getDevInfo() {
        camera.getDevInfo(new ISdkCallback<DevInfo>() {
            @Override
            public void onSuccess(DevInfo devInfo) {
             Glide.with(MyApplication.getInstance().getApplicationContext()).
                            load(new File(Constant.IMAGE_COVER_PARENT_PATH, "/"+devInfo.mac+".jpg")).
                            centerCrop().error(R.mipmap.public_no_data).
                            placeholder(R.mipmap.public_no_data).
                            diskCacheStrategy(DiskCacheStrategy.NONE).
                            skipMemoryCache(true).
                    into(cropImageView);

            }

            @Override
            public void onError(int code) { }
            @Override
            public void onLoginError(int code) { }
        });
    }

    private void getMotionDetectConfig() {
        camera.getMotionDetectConfig(new ISdkCallback<DevMotionDetect>() {
            @Override
            public void onSuccess(DevMotionDetect detect) {
                devMotionDetect = detect;
                // A 10-entry area array means a 10x10 grid; any other length is treated as 22
                // columns by 18 rows.
                if (devMotionDetect.areaHisi != null && devMotionDetect.areaHisi.length == 10) {
                    HISI_BASE_NUM_H = 10;
                    HISI_BASE_NUM_W = 10;
                } else {
                    HISI_BASE_NUM_W = 22;
                    HISI_BASE_NUM_H = 18;
                }

                setView();

            }

            @Override
            public void onError(int code) {
                showMsg("获取区域失败，请重试");
            }
            @Override
            public void onLoginError(int code) {
                showMsg("获取区域失败，请重试");
            }
        });
    }


    /**
     * 设置新的区域信息
     */
    private void setView() {
        // Each long mask is cast to int, which keeps only its low 32 bits; setArea reads at most
        // 22 of them.
        if (devMotionDetect.areaHisi != null && devMotionDetect.areaHisi.length > 0) {
            int[] areas = new int[devMotionDetect.areaHisi.length];
            long[] pk_areas = devMotionDetect.areaHisi;
            for (int i = 0; i < pk_areas.length; i++) {
                areas[i] = (int) pk_areas[i];
            }
            setArea(areas);
        }
    }

   /**
    * Static, so the grid size set by one config read stays for later instances of this page until
    * the next read; 18 rows by 22 columns is assumed before any read.
    */
   private static  int HISI_BASE_NUM_H = 18;
    private static int HISI_BASE_NUM_W = 22;
    private static final double AMBA_BASE_NUM = 10000.0d;


    /**
     * 设置侦测区域
     *
     * @param arrInt 每行一个位掩码，低位对应左侧列
     */
    private void setArea(int[] arrInt) {
        if (arrInt == null) {
            return;
        }
        int row = HISI_BASE_NUM_H;
        int col = HISI_BASE_NUM_W;

        int[][] areaArr = new int[row][col];

        // arrInt must hold at least HISI_BASE_NUM_H entries. Each is split into its low col bits,
        // lowest first, so bit 0 is column 0; with 10 columns a mask of 6 gives 0,1,1,0 and then
        // zeros.
        for (int i = 0; i < row; i++) {
            int temp = arrInt[i];
            for (int j = 0; j < col; j++) {
                areaArr[i][j] = temp % 2;
                temp /= 2;
            }
        }

        // Run lengths let the first selected cell also give the frame width.
        int[][] ints = rebuild(areaArr);

        //左上角必为上层
        int x = -1;
        int y = -1;
        int m = 0;
        int n = 0;

        // Scans row by row for the first selected cell: x becomes its row, y its column, and m the
        // length of the run starting there, taken as the frame width.
        for (int i = 0; i < ints.length; i++) {
            for (int j = 0; j < ints[0].length; j++) {
                if (ints[i][j] > 0) {
                    m = ints[i][j];
                    x = i;
                    y = j;
                    break;
                }
            }
            if (-1 != x) {
                break;
            }
        }

        if (-1 != x && -1 != y) {
            // n counts the rows from x down that hold a run of at least m cells at or right of
            // column y. Rows 2 to 4 each selecting columns 3 to 7 give x 2, y 3, m 5 and n 3.
            for (int i = x; i < ints.length; i++) {
                for (int j = y; j < ints[0].length; j++) {
                    if (ints[i][j] >= m && ints[i][j] != 0) {
                        n++;
                        break;
                    }
                }
            }
        } else {
            // With no selected cell, m and n stay 0, so the rectangle has a zero right or bottom
            // edge and the full frame is shown.
            y = 0;
            x = 0;
        }

        // The arguments swap here: column y becomes the horizontal start and row x the vertical
        // start.
        showHisiDetectionArea(y, x, m, n);
    }

    /**
     * 根据xy坐标呈现指定侦测区域，并显示给用户
     *
     * @param x x坐标
     * @param y y坐标
     * @param m x方向扩展总数
     * @param n y方向扩展总数
     */
    public void showHisiDetectionArea(int x, int y, int m, int n) {
        // A camera answering before the first layout: the area is shown once the view has its size.
        if (cropImageView.getWidth() == 0) {
            cropImageView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int l, int t, int r, int b, int ol, int ot, int or, int ob) {
                    v.removeOnLayoutChangeListener(this);
                    showHisiDetectionArea(x, y, m, n);
                }
            });
            return;
        }
        // The integer division happens before the float conversion, so leftover pixels are
        // dropped. A 1000 px wide view over 22 columns gives 45 px cells.
        float cellWidth = cropImageView.getWidth() / HISI_BASE_NUM_W;
        float cellHeight = cropImageView.getHeight() / HISI_BASE_NUM_H;
        // With column 3, row 2, m 5 and n 3 on 45 px by 50 px cells, the frame spans 135 to 360
        // horizontally and 100 to 250 vertically.
        float left = x * cellWidth;
        float top = y * cellHeight;
        float right = left + m * cellWidth;
        float bottom = top + n * cellHeight;
        RectF area = new RectF(left, top, right, bottom);
        logUtils("选中区域----left","left"+left);
        logUtils("选中区域----top","top"+top);
        logUtils("选中区域----right","right"+right);
        logUtils("选中区域----bottom","bottom"+bottom);
        // A zero right or bottom edge means no area was decoded, so the whole view is selected
        // instead.
        if (!(right == 0.0f || bottom == 0.0f)) {
            cropImageView.setFrameRect(area);
        } else {
            cropImageView.setFullFrame();
        }
    }

    /**
     * 获取选择区域信息
     * @return 每行一个位掩码，低位对应左侧列
     */
    private int[] getArea() {
        // Integer cell sizes, as in showHisiDetectionArea, so a frame drawn from a mask maps back
        // onto the same cells.
        int cellWidth = cropImageView.getWidth() / HISI_BASE_NUM_W;
        int cellHeight = cropImageView.getHeight() / HISI_BASE_NUM_H;
        RectF area = cropImageView.getFrameRect();
        // startX 为起始行，startY 为起始列
        int startX = (int) (area.top / cellHeight);
        int startY = (int) (area.left / cellWidth);
        // The two cell-size variables are reused to hold the frame's span in cells, rounded down.
        cellWidth = (int) ((area.right - area.left) / (float) cellWidth);
        cellHeight = (int) ((area.bottom - area.top) / (float) cellHeight);

        int row = HISI_BASE_NUM_H;
        int col = HISI_BASE_NUM_W;
        int[][] areaArr = new int[row][col];
        for (int i = 0; i < row; i++) {
            for (int j = 0; j < col; j++) {
                // With 50 px rows, a frame from 100 to 250 px gives startX 2 and span 3, and marks
                // rows 2 to 4. Cells past the grid edge are never marked.
                if (i >= startX && i < startX + cellHeight && j >= startY && j < startY + cellWidth) {
                    areaArr[i][j] = 1;
                } else {
                    areaArr[i][j] = 0;
                }
            }
        }

        int[] area_str = new int[HISI_BASE_NUM_H];
        for (int i = 0; i < areaArr.length; i++) {
            StringBuilder lineArea = new StringBuilder();
            // Columns are appended from last to first, so column 0 lands in the lowest bit. On a
            // 10-column grid, selecting columns 0 to 2 gives 0000000111, which parses to 7, the
            // same layout setArea decodes.
            for (int j = areaArr[0].length - 1; j >= 0; j--) {
                lineArea.append(areaArr[i][j]);
            }
            area_str[i] = Integer.valueOf(lineArea.toString(), 2);
        }
        return area_str;
    }

    /**
     * 根据xy坐标呈现指定侦测区域，并显示给用户
     *
     * @param x           x坐标
     * @param y           y坐标
     * @param width       x方向扩展总数
     * @param height      y方向扩展总数
     * @param currentArea 移动侦测区域1 人型侦测区域2
     */
    public void showAmbaDetectionArea(int x, int y, int width, int height, int currentArea) {
        // Here the coordinates are on a 0 to 10000 scale in each direction. On a 1080 px wide
        // view, x 5000 and width 2500 give left 540 and right 810.
        double widthRatio = cropImageView.getWidth() / AMBA_BASE_NUM;
        double heightRatio = cropImageView.getHeight() / AMBA_BASE_NUM;

        int left = (int)(x * widthRatio);
        int top = (int)(y * heightRatio);
        int right = (int)(left+width * widthRatio);
        int bottom = (int)(top + height * heightRatio);

        RectF area = new RectF(left, top, right, bottom);

        // As in the grid path, a zero right or bottom edge falls back to the full frame.
        if (!(right == 0 || bottom == 0)) {
            cropImageView.setFrameRect(area);
        } else {
            cropImageView.setFullFrame();
        }
    }

    private void getAmbaArea() {
        RectF area = cropImageView.getFrameRect();
        int viewWidth = cropImageView.getWidth();
        int viewHeight = cropImageView.getHeight();

        float aLeft = area.left;
        float aTop = area.top;
        float aWidth = area.right - area.left;
        float aHeight = area.bottom - area.top;
    }

    // 每个格子的值为从该格向右连续为1的格子数
    public static int[][] rebuild(int[][] areaArr) {
        // Each cell counts the consecutive selected cells from it to the right, stopping at the
        // first 0, so the row 0,1,1,0,1 becomes 0,2,1,0,1. areaArr must have at least one row.
        int[][] ints = new int[areaArr.length][areaArr[0].length];
        for (int i = 0; i < areaArr.length; i++) {
            for (int j = 0; j < areaArr[0].length; j++) {
                int length = 0;
                for (int k = j; k < areaArr[0].length; k++) {
                    if (areaArr[i][k] == 1) {
                        length++;
                    } else {
                        break;
                    }
                }

                ints[i][j] = length;
            }
        }

        return ints;

    }
}
