/*
 * Drives a profile screen: it loads the signed-in user's details and a pending-message flag from
 * CloudRepository and binds them into the inflated layout. onActivityCreated wires click handlers,
 * subscribes to a LiveEventBus key that triggers a user-info reload, and fires the first query.
 * The isCreate flag is set only after that setup, so later visibility hints can safely call
 * querySystemMsg against an existing view. Every request sends the same clientId, OPENID and
 * ACCESSTOKEN map and is tied to baseFragmentDisposable. userInfo is null until queryUserInfo
 * succeeds and is then passed to the message and question screens.
 */
package com.melrarel.cloudhome.fragment.mine

import android.content.Context
import android.content.Intent
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Bundle
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.lifecycle.Observer
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseViewHolder
import com.hjq.permissions.OnPermissionCallback
import com.hjq.permissions.XXPermissions
import com.jeremyliao.liveeventbus.LiveEventBus
import com.melrarel.cloudhome.R
import com.melrarel.cloudhome.activity.login.UserAgreementActivity
import com.melrarel.cloudhome.activity.nvr.PhotoAlbumActivity
import com.melrarel.cloudhome.activity.setting.AccountInfoActivity
import com.melrarel.cloudhome.activity.setting.AppSettingActivity
import com.melrarel.cloudhome.activity.setting.MyMessageActivity
import com.melrarel.cloudhome.activity.setting.NewAboutActivity
import com.melrarel.cloudhome.activity.setting.RequestionReportActivity
import com.melrarel.cloudhome.base.base.contants.Constant
import com.melrarel.cloudhome.base.fragment.BaseFragment
import com.melrarel.cloudhome.base.net.CloudObserver
import com.melrarel.cloudhome.base.net.repository.CloudRepository
import com.melrarel.cloudhome.customs.CircleImageView
import com.melrarel.cloudhome.entity.SystemMsgEntity
import com.melrarel.cloudhome.entity.UserInfo
import com.melrarel.cloudhome.entity.cloudbackplay.MyCloudServiceActivity
import com.melrarel.cloudhome.entity.greendao.DeviceEntity
import com.melrarel.cloudhome.utils.AppManager
import com.melrarel.cloudhome.utils.DensitiyUtil
import com.melrarel.cloudhome.utils.GlideManager
import com.melrarel.cloudhome.utils.LiuHaiUtils
import io.reactivex.disposables.Disposable
import java.util.regex.Pattern

class MineFragment : BaseFragment() {
    /**
     * Filled only by queryUserInfo's onNext, so screens opened before the first response receive
     * null.
     */
    var userInfo: UserInfo?=null
    /**
     * True from the end of onActivityCreated until onDestroyView, which marks the window in which
     * requireView() can be called from setUserVisibleHint.
     */
    var isCreate: Boolean = false
    override fun getLayout(): Int {
      return  R.layout.fragment_mine
    }

    override fun initView(bundle: Bundle?, view: View) {
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        initClick()
        // observe(this, ...) binds the observer to the fragment's lifecycle, and the payload must
        // equal the same key string before a reload happens, so other values posted on this key
        // are ignored.
        LiveEventBus.get("修改用户信息", String::class.java).observe(this, object : Observer<String> {
            override fun onChanged(t: String?) {
                if (t == "修改用户信息") {
                    queryUserInfo()
                }
            }

        })
        // The initial load runs once here, and later reloads come only through the event above.
        queryUserInfo()
        // Set last so a visibility hint arriving during setup cannot query before the click wiring
        // and first load are in place.
        isCreate=true
    }
    override fun onDestroyView() {
        super.onDestroyView()
        isCreate=false
    }
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        // Both conditions are needed: a hint can arrive before the view exists, and
        // querySystemMsg's callbacks call requireView().
        if(isVisibleToUser&&isCreate){
            querySystemMsg()
        }
    }

    /**
     * Toggles the red dot on the message row: any returned item shows it and an empty list or a
     * failed request hides it.
     */
    private fun querySystemMsg() {
        val map = HashMap<String,String>() as MutableMap<String,String>
        map.put("clientId",  "oemkey")
        map.put("openId", Constant.OPENID)
        map.put("accessToken", Constant.ACCESSTOKEN)
        map.put("language", "CHS")
        CloudRepository.getIns().querySystemMsg(map).
        subscribe(object : CloudObserver<List<SystemMsgEntity>>(baseFragmentDisposable) {
            override fun onNext(t: List<SystemMsgEntity>) {
                // Drops a response that arrives after the fragment is detached so requireView() is
                // not reached without a view.
                if (isDetached) {
                    return
                }
                if (t.isNotEmpty()) {
                    requireView().findViewById<View>(R.id.circle_red_View).visibility=View.VISIBLE
                } else {
                    requireView().findViewById<View>(R.id.circle_red_View).visibility=View.GONE
                }
            }

            override fun onError(e: Throwable?) {
                super.onError(e)
                // On failure the dot is hidden rather than left in its previous state, after the
                // base observer has handled the error.
                requireView().findViewById<View>(R.id.circle_red_View).visibility=View.GONE
            }

        })
    }
    /**
     * Splits usable screen height so three rows (message, help, settings) each get one sixth of
     * it. The offset subtracted is 292dp when hasLiuHai() is true and 340dp otherwise. For
     * example, if dip2px returns 1020 for 340f, a 2340-pixel-tall display gives 1320, and each row
     * becomes 220 pixels.
     */
    private fun initItemHight() {
        //获取屏幕信息
        val dm = DisplayMetrics()
        val wm = mContext!!.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        wm.defaultDisplay.getMetrics(dm)
        logUtils("高度---", dm.heightPixels.toString())
        val height = dm.scaledDensity
        logUtils("高度scaledDensity---", dm.heightPixels.toString())
        logUtils("减去高度---", DensitiyUtil.dip2px(mContext, 340f).toString())
        val cloudHeight = if(hasLiuHai()){
            dm.heightPixels - DensitiyUtil.dip2px(mContext, 292f)
        }else{
            dm.heightPixels - DensitiyUtil.dip2px(mContext, 340f)
        }
        val mRl = requireView().findViewById<RelativeLayout>(R.id.message_rl)
        // 得到所需的布局参数
        val layoutParams = mRl.layoutParams
        // 重新赋值
        layoutParams.height = (cloudHeight / 6)
        // requestLayout is needed because changing the height field of existing params does not by
        // itself trigger a new measure pass.
        requireView().findViewById<RelativeLayout>(R.id.message_rl).requestLayout()
        val ImgaeRl = requireView().findViewById<RelativeLayout>(R.id.help_rl)
        val layoutParams2 = ImgaeRl.layoutParams
        layoutParams2.height = (cloudHeight / 6)
        requireView().findViewById<RelativeLayout>(R.id.help_rl).requestLayout()
        val setRl = requireView().findViewById<RelativeLayout>(R.id.set_rl)
        val layoutParams3 = setRl.layoutParams
        layoutParams3.height = (cloudHeight / 6)
        requireView().findViewById<RelativeLayout>(R.id.set_rl).requestLayout()
    }

    private fun hasLiuHai(): Boolean {
       // True if any one of the four vendor check and hasNotch pairs matches, and false when none
       // of the vendor checks applies.
       return (LiuHaiUtils.isHuawei() && LiuHaiUtils.hasNotchInScreen(mContext)
                || LiuHaiUtils.isOPPO() && LiuHaiUtils.hasNotchInOppo(mContext)
                || LiuHaiUtils.isVivo() && LiuHaiUtils.hasNotchAtVivo(mContext)
                || LiuHaiUtils.isXiaomi() && LiuHaiUtils.hasNotchXiaoMi(mContext))
    }

    lateinit var adapter: BaseQuickAdapter<String, BaseViewHolder>
    /**
     * Builds a list adapter whose rows are driven purely by label strings. convert picks a
     * background and icon per label, and a label with no matching branch keeps only its text.
     */
    private fun initAdapter() {
        adapter = object :BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_mine) {
            override fun convert(holder: BaseViewHolder, item: String) {
                holder.setText(R.id.cloud_txt, item)
                when (item) {
                    "我的云服务" -> {
                        holder.getView<RelativeLayout>(R.id.cloud_service_rl).setBackgroundResource(R.drawable.bg_yunfuwu)
                        holder.getView<ImageView>(R.id.cloud_img).setImageResource(R.mipmap.icon_wode_yunfuwu)
                    }
                    "帮助" ->{
                        holder.getView<RelativeLayout>(R.id.cloud_service_rl).setBackgroundResource(R.drawable.bg_bangzhu)
                        holder.getView<ImageView>(R.id.cloud_img).setImageResource(R.mipmap.icon_wode_bangzhu)
                    }
                    "APP设置" ->{
                        holder.getView<RelativeLayout>(R.id.cloud_service_rl).setBackgroundResource(R.drawable.bg_shezhi)
                        holder.getView<ImageView>(R.id.cloud_img).setImageResource(R.mipmap.icon_wode_shezhi)
                    }
                    "我的消息" -> {
                        holder.getView<RelativeLayout>(R.id.cloud_service_rl).setBackgroundResource(R.drawable.bg_wodexiaoxi)
                        holder.getView<ImageView>(R.id.cloud_img).setImageResource(R.mipmap.icon_wode_xiaoxi2)
                    }
                    "艾家小铺" ->{
                        holder.getView<RelativeLayout>(R.id.cloud_service_rl).setBackgroundResource(R.drawable.bg_xiaopu)
                        holder.getView<ImageView>(R.id.cloud_img).setImageResource(R.mipmap.icon_wode_shangdian)
                    }
                }
            }

        }
        var list = ArrayList<String>()
        list.add("我的云服务")
        list.add("艾家小铺")
        list.add("我的消息")
        list.add("帮助")
        list.add("APP设置")
        // Registers the row container as a clickable child. The item listener below then acts only
        // when the clicked view carries this id.
        adapter.addChildClickViewIds(R.id.cloud_service_rl)
        adapter.setOnItemClickListener { cadapter, view, i ->
            kotlin.run {
                if(view.id==R.id.cloud_service_rl){
                    // The row's label is used as the routing key, so the strings in the list, in
                    // convert and in dealWith must match exactly.
                    dealWith(adapter.data.get(i)as String)
                }
            }
        }
        // setList replaces any existing data with these five labels in this order.
        adapter.setList(list)
    }

    /**
     * Maps a row label to its destination screen. Unknown labels fall through without any action.
     */
    private fun dealWith(dest: String) {
        when(dest){
            "我的云服务" -> AppManager.jump(
              MyCloudServiceActivity::class.java
            )
                    "帮助" ->AppManager.jump(UserAgreementActivity::class.java,"urlTag","https://web.vendor.example/html/mobile/help/")
                    "APP设置" ->AppManager.jump(AppSettingActivity::class.java)
                    "我的消息" ->AppManager.jump(MyMessageActivity::class.java,"userInfo",userInfo)
                    "艾家小铺" ->{
                        // The package check selects a custom-scheme link when that app is
                        // installed and a plain web URL in the browser otherwise.
                        if(isPkgInstalled("com.taobao.taobao")){
                            gotoShop("taobao://shop.m.taobao.com/shop/shop_index.htm?shop_id=100000000")
                        }else{
                            val intent = Intent()
                            intent.action = "android.intent.action.VIEW"
                            val content_url = "https://shop.vendor.example/search.htm?search=y&scene=taobao_shop"
                            intent.data = Uri.parse(content_url)
                            startActivity(intent)
                        }

                    }
        }
    }

    /**
     * getPackageInfo throws NameNotFoundException for a package that is not installed, which is
     * mapped to false. Any returned info counts as installed.
     */
    fun isPkgInstalled(pkgName: String): Boolean {
        var packageInfo: PackageInfo? = null
        try {

            packageInfo = mContext!!.packageManager.getPackageInfo(pkgName, 0)
        } catch (e: PackageManager.NameNotFoundException) {
            e.printStackTrace()
            packageInfo = null
        }
        if (packageInfo == null) {
            return false
        } else {
            return true
        }
    }

    /**
     * The catch means that if no activity can handle the link, such as an unresolved custom
     * scheme, the tap does nothing instead of crashing.
     */
    fun gotoShop(url: String) {
        try {
            val intent = Intent()
            intent.action = "android.intent.action.VIEW"
            intent.data = Uri.parse(url)
            startActivity(intent)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * Attaches a click handler to each fixed entry in the layout, so it must run after the view
     * exists, which onActivityCreated guarantees.
     */
    private fun initClick() {
        requireView().findViewById<RelativeLayout>(R.id.set_rl).setOnClickListener {
            AppManager.jump(AppSettingActivity::class.java)
        }
        requireView().findViewById<CircleImageView>(R.id.header_img).setOnClickListener {
            AppManager.jump(AccountInfoActivity::class.java)
        }
        requireView().findViewById<TextView>(R.id.shop_text).setOnClickListener {
            if(isPkgInstalled("com.taobao.taobao")){
                gotoShop("taobao://shop.m.taobao.com/shop/shop_index.htm?shop_id=100000000")
            }else{
                val intent = Intent()
                intent.action = "android.intent.action.VIEW"
                val content_url = "https://shop.vendor.example/search.htm?search=y&scene=taobao_shop"
                intent.data = Uri.parse(content_url)
                startActivity(intent)
            }

        }
        requireView().findViewById<RelativeLayout>(R.id.help_rl).setOnClickListener {
            AppManager.jump(NewAboutActivity::class.java)
        }
        requireView().findViewById<TextView>(R.id.cloud_txt).setOnClickListener {

                AppManager.jump(MyCloudServiceActivity::class.java)
        }
        requireView().findViewById<RelativeLayout>(R.id.message_rl).setOnClickListener {
            // The red dot is cleared locally before navigating. It reappears only if a later
            // querySystemMsg returns items.
            requireView().findViewById<View>(R.id.circle_red_View).visibility=View.GONE
            AppManager.jump(MyMessageActivity::class.java,"userInfo",userInfo)
        }
        requireView().findViewById<TextView>(R.id.photo_text).setOnClickListener {
            // The album opens only through the permission callback, never directly from this
            // click.
            requestReadPermissions()
        }
        requireView().findViewById<TextView>(R.id.question_text).setOnClickListener {
            AppManager.jump(RequestionReportActivity::class.java,"userInfo",userInfo)
        }
    }

    /**
     * Requests both storage permissions together. The album starts only when every one is granted,
     * and a message appears only when the denial is permanent, so an ordinary denial stays silent.
     */
    private fun requestReadPermissions() {
        XXPermissions.with(mContext)
            .permission("android.permission.WRITE_EXTERNAL_STORAGE", "android.permission.READ_EXTERNAL_STORAGE")
            .request(object : OnPermissionCallback {
                override fun onGranted(permissions: MutableList<String>, allGranted: Boolean) {
                    if (allGranted) {
                        mContext!!.startActivity(Intent(mContext, PhotoAlbumActivity::class.java))
                    }
                }

                override fun onDenied(permissions: MutableList<String>, doNotAskAgain: Boolean) {
                    if (doNotAskAgain) {
                        showMsg("没有读写权限无法使用相册")
                    }
                }
            })
    }

    /**
     * 隐藏手机号
     * @param phone
     * @return
     */
     fun hidePhoneNum(phone: String?): String {
        // Keeps the first three and the last characters from index 7 onward, and replaces the rest
        // with four asterisks. For example, "13812345678" becomes "138****5678". Non-empty input
        // must have at least seven characters for substring(7), and null or empty input returns an
        // empty string.
        var phone = phone
        var mPhone = ""
        if (!TextUtils.isEmpty(phone)) {
            mPhone = phone!!.substring(0, 3) + "****" + phone.substring(7)
        }
        return mPhone
    }

    //校验手机号是否合法
     fun isMobileNum(mobiles: String): Boolean {
        // Accepts exactly 11 digits: a two-digit prefix from 13, 14, 15, 18 or 19 followed by
        // eight digits. For example, "13812345678" matches, while "17012345678" and any 10-digit
        // string do not.
        val pattern =
            Pattern.compile("^((13[0-9])|(14[0-9])|(15[0-9])|(18[0-9])|(19[0-9]))\\d{8}$")
        val matcher = pattern.matcher(mobiles)
        return matcher.matches()
    }
    /**
     * Loads the user's profile, caches it in userInfo and fills the name, masked number and avatar
     * views.
     */
    private fun queryUserInfo() {
        val map = HashMap<String,String>() as MutableMap<String,String>
        map.put("clientId", "oemkey")
        map.put("openId", Constant.OPENID)
        map.put("accessToken", Constant.ACCESSTOKEN)
        CloudRepository.getIns().queryUserMsg(map).
        subscribe(object : CloudObserver<UserInfo>(baseFragmentDisposable) {
            override fun onNext(t: UserInfo?) {
                if (isDetached) {
                    return
                }
                // The response is stored before binding so the message and question screens
                // receive the latest value.
                userInfo = t!!
                // The nickname is written only when it is non-empty, so the layout's existing text
                // stays in place otherwise.
                if (!TextUtils.isEmpty(userInfo!!.nickname)) {
                    requireView().findViewById<TextView>(R.id.user_name_tv).text =t.nickname
                }
                // The username is passed through hidePhoneNum, so the displayed number is masked.
                requireView().findViewById<TextView>(R.id.number_tv).text=hidePhoneNum(t.username)
                userInfo?.run {
                    // A gender of 2 selects one default avatar, and every other value, including
                    // unset, selects the other.
                    GlideManager.loadImg(if(t.gender==2) R.mipmap.head_nv else R.mipmap.head_nan,requireView().findViewById(R.id.header_img))
                }
            }

        })
    }

    /**
     * Fetches the devices bound to this user with the same credential map. onError and onSubscribe
     * only delegate to CloudObserver, and onNext ignores the list, so the call has no effect on
     * the screen.
     */
    private fun queryDeviceByUser() {
        val map = HashMap<String, String>()
        map["clientId"] = "oemkey"
        map["openId"] = Constant.OPENID
        map["accessToken"] = Constant.ACCESSTOKEN
        CloudRepository.getIns().getOemDeviceByUser(map)
            .subscribe(object :CloudObserver<List<DeviceEntity>>(baseFragmentDisposable){

                override fun onError(e: Throwable?) {
                    super.onError(e)
                }

                override fun onSubscribe(d: Disposable) {
                    super.onSubscribe(d)
                }

                override fun onNext(t: List<DeviceEntity>) {
                }
            })

    }

}
