/*
 * Finds a device uid by scanning a QR code with the camera or decoding a picture picked from the
 * gallery, then opens the matching setup screen. Every decoded text reaches onScanQRCodeSuccess,
 * which strips the "u=" and ";e=" markers, refuses uids already in deviceEntityList (filled once
 * in initView from the local database), and routes by one character of the uid. The camera runs
 * from onStart to onStop and is released in onDestroy. The screen broadcast receiver is registered
 * in initView and unregistered in onDestroy. Gallery permissions pass through invoke and
 * onRequestPermissionsResult, which share invokeParam.
 */
package com.melrarel.cloudhome.activity.add_equipment.zxing

import android.app.Activity
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Environment
import android.os.Vibrator
import android.view.View
import cn.bingoogolapple.qrcode.core.BarcodeType
import cn.bingoogolapple.qrcode.core.QRCodeView
import com.jph.takephoto.app.TakePhoto
import com.jph.takephoto.app.TakePhotoImpl
import com.jph.takephoto.model.InvokeParam
import com.jph.takephoto.model.TContextWrap
import com.jph.takephoto.model.TResult
import com.jph.takephoto.permission.InvokeListener
import com.jph.takephoto.permission.PermissionManager
import com.jph.takephoto.permission.TakePhotoInvocationHandler
import com.melrarel.cloudhome.MyApplication
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.add_equipment.AddEquipmentPrepareActivity
import com.melrarel.cloudhome.activity.add_equipment.gun.GunCameraPrepareActivity
import com.melrarel.cloudhome.activity.setting.SafeSettingActivity
import com.melrarel.cloudhome.base.activity.BaseActivity
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.utils.DaoManager
import kotlinx.android.synthetic.main.activity_scan_zxing.*

/**
 * @Description: 扫描
 */
class ScanZxingActivity : BaseActivity() , QRCodeView.Delegate, TakePhoto.TakeResultListener, InvokeListener {


     // Read only by the duplicate check in onScanQRCodeSuccess; it holds every stored device at
     // the time initView ran, so devices added later in this screen's life are not seen.
     var deviceEntityList= ArrayList<DeviceEntity>()
    private lateinit var receiver: MyReceiver
    // Shows the picked image's original path as a message; a null result is ignored.
    override fun takeSuccess(result: TResult?) {
      if(result != null) {
          showMsg(result.image.originalPath)
      }
    }

    override fun takeCancel() {
        TODO("not implemented")
    }

    override fun takeFail(result: TResult?, msg: String?) {
        TODO("not implemented")

    }
    // Holds the call that is waiting on a permission, so onRequestPermissionsResult can resume or
    // drop it once the user answers.
    var invokeParam: InvokeParam? = null
    lateinit var takePhoto: TakePhoto

    // Only request code 1006 with RESULT_OK and a non-null Uri is handled; the Uri is turned into
    // a file path because decodeQRCode is given a path.
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == 1006 && resultCode == Activity.RESULT_OK) {
            if(data != null) {
                if(data.data != null) {
                    val imagePath = MyApplication.getRealPathFromUriAboveApi19(MyApplication.getInstance().applicationContext, data.data)
                    logUtils("图片地址>>>>>>>>>>>>", imagePath)
                    qr_zx.decodeQRCode(imagePath)
                    logUtils("<external-path/>-->>>>>", Environment.getExternalStorageDirectory().absolutePath)
                    logUtils("<cache-path/>-->>>>>", cacheDir.absolutePath)
                    logUtils("<files-path/>-->>>>>", filesDir.absolutePath)
                }
            }
        }
    }

    // Checks the permission for the method being invoked; only on WAIT is the call stored for
    // onRequestPermissionsResult.
    override fun invoke(invokeParam: InvokeParam?): PermissionManager.TPermissionType {
        val type: PermissionManager.TPermissionType = PermissionManager.checkPermission(TContextWrap.of(this), invokeParam!!.method)
        if (PermissionManager.TPermissionType.WAIT == type) {
            this.invokeParam = invokeParam;
        }
        return type
    }


    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        val type = PermissionManager.onRequestPermissionsResult(requestCode, permissions, grantResults)
        PermissionManager.handlePermissionsResult(this, type, invokeParam, this)
    }
    /**
     * 摄像头环境亮度发生变化
     *
     * @param isDark 是否变暗
     */
    override fun onCameraAmbientBrightnessChanged(isDark: Boolean) {
        // Keeps at most one copy of the dark hint: darkness appends it only if it is missing, and
        // brightness cuts the text at the hint's first occurrence, dropping it and anything after
        // it.
        val tipText: String = qr_zx.getScanBoxView().getTipText()
        if (isDark) {
            if (!tipText.contains("\n环境过暗，请打开闪光灯")) {
                qr_zx.getScanBoxView().setTipText("$tipText\n环境过暗，请打开闪光灯")
            }
        } else {
            if (tipText.contains("\n环境过暗，请打开闪光灯")) {
                val tip = tipText.substring(0, tipText.indexOf("\n环境过暗，请打开闪光灯", ignoreCase = false))
                qr_zx.getScanBoxView().tipText = tip
            }
        }
    }

    override fun getlayoutId(): Int {
        return R.layout.activity_scan_zxing
    }

    override fun initView(savedInstanceState: Bundle?) {
        initqr_zx()
        // Of these four actions, MyReceiver acts only on SCREEN_OFF.
        val filter = IntentFilter()
        filter.addAction("android.intent.action.CLOSE_SYSTEM_DIALOGS")
        filter.addAction("android.intent.action.SCREEN_ON")
        filter.addAction("android.intent.action.SCREEN_OFF")
        filter.addAction("android.intent.action.USER_PRESENT")
        this.receiver = MyReceiver()
        registerReceiver(this.receiver, filter)
        // Wrapping TakePhotoImpl in the invocation handler makes its calls go through invoke for
        // permission checks; the cast is needed because the proxy is returned untyped.
        val takePhoto = TakePhotoInvocationHandler.of(this).bind(TakePhotoImpl(this, this))
        this.takePhoto = takePhoto as TakePhoto
        img_back.setOnClickListener {
          onBackPressed()
        }
        deviceEntityList.addAll(DaoManager.getInstance().daoSession.deviceEntityDao.queryBuilder().list())
    }
    private fun initqr_zx() {
        qr_zx.setDelegate(this)
        // Decoding is not limited to the scan box, so a code anywhere in the preview is read.
        qr_zx.setType(BarcodeType.ONLY_QR_CODE, null);//设置只识别二维码
        qr_zx.getScanBoxView().setOnlyDecodeScanBoxArea(false);
        initClick()
    }

    override fun onScanQRCodeSuccess(result: String?) {
        if (result == null) {
            showMsg("识别失败了")
            return
        }else{
            // Hiding the view and stopping the spot keeps more results from arriving while this
            // one is handled.
            qr_zx.setVisibility(View.GONE)
            qr_zx.stopSpot()
            logUtils("uid------>",result)
            for (deviceEntity in deviceEntityList){
                // The markers are removed wherever they occur, so "u=ABC;e=" compares as "ABC".
                if (deviceEntity.uid.equals(result.replace("u=", "").replace(";e=", ""))){
                    showMsg( "请勿重复添加设备")
                    finish()
                    return
                }

            }

            var resul=result.replace("u=", "").replace(";e=", "")
            // Lengths up to 21 fail because index 21 is logged next; scanning restarts so the user
            // can try again.
            if (resul.length < 22) {
                showMsg("识别失败了")
                qr_zx.setVisibility(View.VISIBLE)
                qr_zx.startSpot()
                return
            }
            logUtils("21-------",resul[21].toString())
            logUtils("目标uid--->",resul)
            // The character at index 20 of the stripped uid picks the next screen. 'M' or 'L' goes
            // to GunCameraPrepareActivity, '4' to SafeSettingActivity, and anything else to
            // AddEquipmentPrepareActivity. A uid shorter than 22 characters is rejected before
            // index 21 is read.
            if(resul.toCharArray()[20]=='M'||resul.toCharArray()[20]=='L'){
                var intent = Intent(mContext, GunCameraPrepareActivity::class.java)
                intent.putExtra("uid",resul)
                startActivity(intent)
                finish()
                return
            }else if (resul.toCharArray()[20]=='4'){
                var intent = Intent(mContext, SafeSettingActivity::class.java)
                // Passes the same stripped uid as resul, worked out again from result.
                intent.putExtra("uid",result.replace("u=","").replace(";e=",""))
                startActivity(intent)
                finish()
                return
            }
            var intent = Intent(mContext, AddEquipmentPrepareActivity::class.java)
            intent.putExtra("uid",result.replace("u=","").replace(";e=",""))
            startActivity(intent)
            finish()
        }
    }


    private fun initClick() {
        // The checkbox state drives the torch directly: checked turns it on and unchecked turns it
        // off.
        light_checkBox.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                qr_zx.openFlashlight()
            } else {
                qr_zx.closeFlashlight()
            }
        }
        // Picking goes through the proxied takePhoto, so its permission check runs first.
        picture_checkBox.setOnClickListener {
            goToPhoto()
        }
    }

    private fun goToPhoto() {
        takePhoto.onPickFromGallery()

    }


    // The screen closes when the camera cannot be opened, since nothing can be scanned.
    override fun onScanQRCodeOpenCameraError() {
       showMsg("打开相机出错")
        finish()
    }
    // Stopping in onStop and restarting in onStart lets the camera be freed while the screen is
    // hidden.
    override fun onStop() {
        if( qr_zx!=null) qr_zx.stopCamera()
        super.onStop()
    }

    override fun onStart() {
        super.onStart()
        qr_zx.startCamera()

        // The scan box is shown and spotting started on each start, so returning to the screen
        // resumes scanning.
        qr_zx.showScanRect()
        qr_zx.startSpot()
    }

    override fun onDestroy() {
        super.onDestroy()
        if( qr_zx!=null) qr_zx.onDestroy()
        // Pairs with registerReceiver in initView.
        unregisterReceiver(this.receiver)
    }


    private fun vibrate() {
        val vibrator: Vibrator = this.getSystemService("vibrator") as Vibrator
        vibrator.vibrate(200)
    }

    // Closes the scanner when the screen turns off; SCREEN_ON and every other action cause
    // nothing.
    inner class MyReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val action = intent.action
            if (action == Intent.ACTION_SCREEN_OFF) {
                finish()
            } else if (action == Intent.ACTION_SCREEN_ON) {
            }
        }
    }
}
