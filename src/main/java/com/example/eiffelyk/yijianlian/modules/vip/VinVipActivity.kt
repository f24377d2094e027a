/*
 * Shows the user's VIN membership status and the VIN service packages on sale, and runs the
 * purchase flow. onCreate wires the views, binds the status cached under "HasVinServices", then
 * fetches the fresh status and the package list in parallel. A purchase runs
 * checkPayPreconditions, then createVinOrder (directly, or through showRenewDialog for current
 * members), then requestWxPay, which hands a PayReq to YJLApp.wxApi. A "tl_wx_pay" broadcast then
 * starts queryPayResult polling until the order is paid or fails. orderCode is the shared state
 * that links order creation, payment and polling.
 */
package com.example.eiffelyk.yijianlian.modules.vip

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.example.eiffelyk.yijianlian.R
import com.example.eiffelyk.yijianlian.base.ActionConstants
import com.example.eiffelyk.yijianlian.base.BaseRecyclerViewAdapter
import com.example.eiffelyk.yijianlian.base.MultiButtonDialog
import com.example.eiffelyk.yijianlian.base.YJLApp
import com.example.eiffelyk.yijianlian.base.YJLBaseActivity
import com.example.eiffelyk.yijianlian.base.YJLHtml5Activity
import com.example.eiffelyk.yijianlian.modules.common.IntentKeys
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs
import com.example.eiffelyk.yijianlian.modules.order.model.YJLModelOrderPayResult
import com.example.eiffelyk.yijianlian.modules.api.OrderPayApi
import com.example.eiffelyk.yijianlian.modules.vip.activity.PaySuccessActivity
import com.example.eiffelyk.yijianlian.modules.vip.adapter.VinVipAdapter
import com.example.eiffelyk.yijianlian.modules.vip.api.VipApi
import com.example.eiffelyk.yijianlian.modules.vip.model.HasVinServices
import com.example.eiffelyk.yijianlian.modules.vip.model.PayResult
import com.example.eiffelyk.yijianlian.modules.vip.model.PaySign
import com.example.eiffelyk.yijianlian.modules.vip.model.VinServices
import com.example.eiffelyk.yijianlian.view.YJLTitleBar
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity
import com.gyf.barlibrary.ImmersionBar
import com.tencent.mm.opensdk.modelpay.PayReq
import app.net.api.RouteRetrofitClient
import app.net.api.UrlConfig
import app.net.api.util.NetworkHelper
import app.net.api.util.PrefsUtil
import app.util.StorageUtils
import app.common.ui.widget.util.ExpireDateUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VinVipActivity : YJLBaseActivity(){
    /**
     * Value of Message.what that mHandler acts on; any other value is ignored.
     */
    private val payMessageCode:Int=100
    /**
     * Stays -1 until selectPayType runs; 0 is the tv_wx_pay button and 1 is tv_alipay.
     * restoreCachedVipState sets it to 0 during onCreate, so a fresh screen starts on 0.
     */
    private var payType:Int=-1
    /**
     * Null until a createOrder response arrives; requestWxPay sends it and queryPayResult uses it
     * both as the query argument and as the key into the returned map.
     */
    var orderCode:String ?=null
    /**
     * Kept only so onDestroy can cancel these two requests.
     */
    private var vinServicesCall: Call<WrapperRspEntity<List<VinServices>>>? =null
    private var hasVinServicesCall: Call<WrapperRspEntity<HasVinServices>>? =null
    /**
     * Runs on the main looper. For payMessageCode, obj must be a non-null map, or the cast throws;
     * it is wrapped in PayResult to read the status string.
     */
    private val mHandler:Handler=object:Handler(Looper.getMainLooper()){
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
           when(msg?.what){
               payMessageCode->{
                   var resultObject:MutableMap<String,String>  = msg?.obj as  MutableMap<String,String>
                   val payResult = PayResult(resultObject)
                   val resultStatus = payResult.resultStatus
                   // the status is compared but no action follows
                   if (resultStatus == "9000") {
                   }
               }

           }
        }
    }
    /**
     * Assigned in setupRecyclerView; anything that touches it earlier throws, which is why
     * onCreate builds the list before any loading starts.
     */
    lateinit var adapter :VinVipAdapter

    /**
     * The order matters: views and the adapter exist before restoreCachedVipState binds cached
     * data. Both network loads are asynchronous, so their results may arrive in either order.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_vin_vip)
        var titleBar :YJLTitleBar = findViewById<YJLTitleBar>(R.id.titleBar)!!
        titleBar.setLeftImageOnClickListener {
            finish()
        }
        setupClickListeners()
        setupRecyclerView()
        restoreCachedVipState()
        loadHasVinServices()
         loadVinServices()
    }

    /**
     * Cancelling makes the pending callbacks reach onFailure with isCanceled true, so they skip
     * error handling after the screen is gone.
     */
    override fun onDestroy() {
        super.onDestroy()
        vinServicesCall?.cancel()
        hasVinServicesCall?.cancel()
    }

    /**
     *
     *接收广播
     */
    override fun onBroadcastReceived(intent: Intent) {
        // Only broadcasts whose action is ActionConstants.actionName and whose
        // "BroadCase_INTENT_type" extra is "tl_wx_pay" start polling.
        super.onBroadcastReceived(intent)
        val action = intent.action
        if (ActionConstants.actionName == action)
        {
            var type = intent.getStringExtra("BroadCase_INTENT_type")
            // Calling equals on the literal keeps a missing extra (null) from throwing.
            if ("tl_wx_pay".equals(type)) {
                // This dialog stays up until queryPayResult reaches a final status (2 or failure).
                showProgressDialog(false)

                queryPayResult()
            }
        }
    }
    private fun setupRecyclerView() {
        // init list
        val manager = LinearLayoutManager(this)
        // Packages scroll sideways in one row.
        manager.orientation = LinearLayoutManager.HORIZONTAL

        val recyclerView = findViewById<RecyclerView>(R.id.recycler_view)!!
        recyclerView.layoutManager = manager
        adapter=VinVipAdapter()
        recyclerView.adapter = adapter

        adapter.setOnItemClickListener(object: BaseRecyclerViewAdapter.OnItemClickListener{
            @SuppressLint("SetTextI18n")
            override fun onItemClick(baseAdapter: BaseRecyclerViewAdapter<Any>, view: View, position: Int) {
                val item=adapter.data.get(position)
                // selectedPosition is the single record of the chosen package;
                // checkPayPreconditions, createVinOrder and showRenewDialog all read it.
                adapter.selectedPosition=position
                adapter.notifyDataSetChanged()
                findViewById<TextView>(R.id.tv_description)!!.visibility = View.VISIBLE
                // The display name is the text before the first line break, e.g. "年卡\n¥100" gives
                // "年卡".
                var name = (item as VinServices)?.name?.substringBefore('\n')
                // With an empty desc the hint is just "选择<name>"; otherwise the desc and a closing
                // "！" are appended.
                if(TextUtils.isEmpty((item as VinServices)?.desc)){
                    findViewById<TextView>(R.id.tv_description)!!.text = "选择<" + name + ">"
                }else{
                    findViewById<TextView>(R.id.tv_description)!!.text = "选择<" + name + ">，" +(item as VinServices)?.desc+"！"
                }
            }


        })

    }

    private fun setupClickListeners() {
        findViewById<TextView>(R.id.tv_wx_pay)!!.setOnClickListener {
            selectPayType(0)
        }
        findViewById<TextView>(R.id.tv_alipay)!!.setOnClickListener {
            selectPayType(1)
        }

        // For current members checkPayPreconditions returns false after opening the renew dialog,
        // and that dialog's confirm button calls createVinOrder itself.
        findViewById<Button>(R.id.bt_open_now)!!.setOnClickListener {
            if (checkPayPreconditions()) {
                createVinOrder()
            }
        }
        findViewById<TextView>(R.id.tv_service_agreement)!!.setOnClickListener {
            // The agreement page opens in the in-app web activity, with the URL passed under
            // IntentKeys.webUrlExtra.
            var intent = Intent(context, YJLHtml5Activity::class.java)
            intent.putExtra(IntentKeys.webUrlExtra, UrlConfig.vinServiceUrl)
            startActivity(intent)
        }
    }

    /**
     * Fills the header from the last cached status before the network answers; a missing cache
     * binds null, which shows the non-member texts.
     */
    private fun restoreCachedVipState() {
        var hasVinServices=PrefsUtil.getObject("HasVinServices",HasVinServices::class.java) as HasVinServices?
        bindVipInfo(hasVinServices)
        selectPayType(0)
    }
    /**
     * Shows the progress dialog and replaces the adapter data when the response has data;
     * selectedPosition is not reset here.
     */
    private fun loadVinServices() {
        showProgressDialog()
        val api=RouteRetrofitClient.getInstance(this).create(VipApi::class.java)
        // Every request reads the token stored under "SP_Token" and falls back to "" when none is
        // stored.
        val token = UserPrefs.getValue(
                StorageUtils.getAppContext(),
                "SP_Token",
                "") as String
        vinServicesCall=api.fetchVinServices(token)
        vinServicesCall?.enqueue(object :Callback<WrapperRspEntity<List<VinServices>>>{
            override fun onResponse(call: retrofit2.Call<WrapperRspEntity<List<VinServices>>>, response: Response<WrapperRspEntity<List<VinServices>>>) {
                dismissProgressDialog()
                if (NetworkHelper.hasData(context,response.body())) {
                    adapter.setNewData(response.body()!!.data)
                    adapter.notifyDataSetChanged()
                }
            }

            override fun onFailure(call: retrofit2.Call<WrapperRspEntity<List<VinServices>>>, t: Throwable) {
               dismissProgressDialog()
                // Requests cancelled in onDestroy end here too, so the error is only reported for
                // real failures.
                if (!call.isCanceled) {
                    NetworkHelper.handleError(context,t)
                }
            }
        })
    }
    /**
     * Runs without a progress dialog, so the cached status stays on screen until this answers.
     */
    private fun loadHasVinServices() {
        var api=RouteRetrofitClient.getInstance(this).create(VipApi::class.java)
        val token = UserPrefs.getValue(
                StorageUtils.getAppContext(),
                "SP_Token",
                "") as String
        hasVinServicesCall=api.fetchVinStatus(token)
        hasVinServicesCall?.enqueue(object :Callback<WrapperRspEntity<HasVinServices>>{

            override fun onResponse(call: retrofit2.Call<WrapperRspEntity<HasVinServices>>, response: Response<WrapperRspEntity<HasVinServices>>) {
                if (NetworkHelper.hasData(context,response.body())) {
                    var vipStatus:HasVinServices?=response.body()!!.data
                    // The cache written here is the one checkPayPreconditions reads to choose
                    // between direct purchase and the renew dialog.
                    PrefsUtil.putObject("HasVinServices",vipStatus);

                    bindVipInfo(vipStatus)
                }
            }

            override fun onFailure(call: retrofit2.Call<WrapperRspEntity<HasVinServices>>, t: Throwable) {
                if (!call.isCanceled) {
                    NetworkHelper.handleError(context, t)
                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun bindVipInfo(vipStatus: HasVinServices?) {
        findViewById<TextView>(R.id.tv_name)!!.setText(vipStatus?.username)
        if(vipStatus!=null&&vipStatus.has){
            findViewById<Button>(R.id.bt_open_now)!!.text="立即续费"
            findViewById<TextView>(R.id.tv_end_date)!!.text="会员到期日："+vipStatus.expireDate
            findViewById<TextView>(R.id.tv_name)!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.label_vip, 0);

        }else{
            findViewById<Button>(R.id.bt_open_now)!!.text="立即购买"
            findViewById<TextView>(R.id.tv_end_date)!!.text="未付费用户"
            findViewById<TextView>(R.id.tv_name)!!.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
    }

    /**
     * Orders one unit (vinCount 1) of the selected package, with serviceType 10. It relies on
     * selectedPosition being a valid index, which checkPayPreconditions ensures on the button
     * path.
     */
    private fun createVinOrder(){
        var data = mutableMapOf<String,Any?>()
        data.put("serviceType", 10)
        val code = (adapter.data.get(adapter.selectedPosition) as VinServices).code
        data.put("vinCode", code)
        data.put("vinCount", 1)
        // Each request shows its own progress dialog and dismisses it in both callbacks, so the
        // dialog is down between order creation and the sign request.
        showProgressDialog(false)
        val api=RouteRetrofitClient.getInstance(this).create(VipApi::class.java)
        val token = UserPrefs.getValue(
                StorageUtils.getAppContext(),
                "SP_Token",
                "") as String
        val created=api.createOrder(token,data)
        created.enqueue(object :Callback<WrapperRspEntity<String>>{
            override fun onResponse(call: retrofit2.Call<WrapperRspEntity<String>>, response: Response<WrapperRspEntity<String>>) {
                dismissProgressDialog()
                if (NetworkHelper.hasData(context, response.body())) {
                    // The returned string becomes the order code used by every later payment step.
                    orderCode = response.body()!!.data
                    requestWxPay()
                }
            }

            override fun onFailure(call: retrofit2.Call<WrapperRspEntity<String>>, t: Throwable) {
                dismissProgressDialog()
                if (!call.isCanceled) {
                    NetworkHelper.handleError(context, t)
                }
            }
        })
    }

    /**
     * Asks the server for a payment signature for orderCode with type "weixin-app". Each PaySign
     * field is copied one to one into a PayReq and sent through YJLApp.wxApi. The outcome comes back
     * through onBroadcastReceived, not through this callback.
     */
    private fun requestWxPay(){
        var data = mutableMapOf<String,Any?>()
        data["orderCode"]=orderCode
        data["type"]= "weixin-app"
        showProgressDialog(false)
        val api= RouteRetrofitClient.getInstance(this).create(VipApi::class.java)
        val token = UserPrefs.getValue(
                StorageUtils.getAppContext(),
                "SP_Token",
                "") as String
        api.payOrder(token!!,data).enqueue(object :Callback<WrapperRspEntity<PaySign>>{
            override fun onResponse(call: retrofit2.Call<WrapperRspEntity<PaySign>>, response: Response<WrapperRspEntity<PaySign>>) {
                dismissProgressDialog()
                if (NetworkHelper.hasData(context,response.body())) {
                    var sign =response.body()!!.data
                    val req = PayReq()
                    req.appId = sign.appid
                    req.partnerId  =sign.partnerid
                    req.prepayId = sign.prepayid
                    req.packageValue = sign.packageValue
                    req.nonceStr = sign.noncestr
                    req.timeStamp = sign.timestamp
                    req.sign = sign.sign
                    YJLApp.wxApi.sendReq(req)
                }
            }

            override fun onFailure(call: retrofit2.Call<WrapperRspEntity<PaySign>>, t: Throwable) {
                dismissProgressDialog()
                if (!call.isCanceled) {
                    NetworkHelper.handleError(context,t)
                }
            }
        })
    }

    /**
     * With 0 or 1 exactly one of the two buttons is marked selected; any other value deselects
     * both but is still stored.
     */
    private fun selectPayType(payType: Int) {
        findViewById<TextView>(R.id.tv_wx_pay)!!.isSelected = payType == 0
        findViewById<TextView>(R.id.tv_alipay)!!.isSelected = payType == 1
        this@VinVipActivity.payType = payType
    }


    /**
     * The local named vinServicesCall holds the selected package, not a network call. The dialog
     * shows the current expiry and the date from ExpireDateUtils.calcRenewDate(expiry, 6, package
     * value). Confirm dismisses the dialog and creates the order; the left button only dismisses
     * it.
     */
    private fun showRenewDialog(vipStatus: HasVinServices?) {
        var vinServicesCall = adapter.data.get(adapter.selectedPosition) as VinServices

        val dialog = MultiButtonDialog(this)
        dialog.setTitleText("提示")
        dialog.setContentText("您当前套餐到期日为" + vipStatus?.expireDate + ','
                + "\n购买后套餐将延期至" + ExpireDateUtils.calcRenewDate(vipStatus?.expireDate, 6, vinServicesCall.value) + ',' + "\n是否立即续费？")
        dialog.setLeftButtonDismiss("取消")
        dialog.setRightButton("确定", object : MultiButtonDialog.ButtonClickListener {
            override fun onClick(dialog: MultiButtonDialog?) {
                dialog?.dismiss()
                createVinOrder()
            }
        })
        dialog.show()
    }


    /**
     * Checks run in order and the first failure shows its toast: a package chosen, a pay type
     * chosen, and for type 0 an installed WeChat client with wxAppSupportAPI of at least
     * 570425345. Last comes the cached membership, which turns the purchase into the renew dialog.
     */
    private fun checkPayPreconditions(): Boolean {
        if (adapter.selectedPosition < 0) {
            showToast("请选择类型")
            return false
        }
        if (this@VinVipActivity.payType < 0) {
            showToast("请选择支付方式")
            return false
        }
        if (this@VinVipActivity.payType == 0) {
            val wxAppApi = YJLApp.wxApi
            if (!wxAppApi.isWXAppInstalled) {
                showToast("请安装微信客户端")
                return false
            }
            if (wxAppApi.wxAppSupportAPI < 570425345) {
                showToast("当前微信版本过低，请先升级微信客户端")
                return false
            }
        }
        //是否已有开通服务
        var hasVinServices=PrefsUtil.getObject("HasVinServices",HasVinServices::class.java) as HasVinServices?
        if (hasVinServices !=null&&hasVinServices.has) {
                showRenewDialog(hasVinServices)
                return false
        }
        return true
    }

    /**
     *支付结果同步
     */
    private fun queryPayResult() {
        var orderPayApi = RouteRetrofitClient.getInstance(this).create(OrderPayApi::class.java)
        val token = UserPrefs.getValue(
                StorageUtils.getAppContext(),
                "SP_Token",
                "") as String
        orderPayApi.getPayResult(token!!, orderCode).enqueue(object : Callback<WrapperRspEntity<Map<String, YJLModelOrderPayResult>>> {
            override fun onResponse(call: retrofit2.Call<WrapperRspEntity<Map<String, YJLModelOrderPayResult>>>, response: Response<WrapperRspEntity<Map<String, YJLModelOrderPayResult>>>) {
                if (NetworkHelper.hasData(context, response.body())) {
                    var statusResult = (response.body()!!.data).get(orderCode);
                    if (statusResult != null) {
                        when (statusResult.status) {
                            1 -> {//支付中
                                // Retrofit delivers these callbacks on the Android main thread, so
                                // this Handler() binds to the main looper and the retry runs
                                // there.
                                Handler().postDelayed({
                                    queryPayResult()
                                }, 1500)
                            }

                            2 -> {//已支付
                                dismissProgressDialog()
                                Intent(this@VinVipActivity, PaySuccessActivity::class.java).also {
                                    startActivity(it)
                                }
                                // Finishing here means that returning from the success screen
                                // skips this one.
                                finish()
                            }

                            else -> {//支付失败
                                dismissProgressDialog()
                                showToast("支付失败")
                            }
                        }
                    }else{
                        Handler().postDelayed({
                            queryPayResult()
                        }, 1500)
                    }
                }else{
                    Handler().postDelayed({
                        queryPayResult()
                    }, 1500)
                }

            }

            override fun onFailure(call: retrofit2.Call<WrapperRspEntity<Map<String, YJLModelOrderPayResult>>>, t: Throwable) {
                Handler().postDelayed({
                    queryPayResult()
                }, 1500)
            }
        })
    }

    /**
     * Makes the status bar transparent and applies the base activity's keyboard setting.
     */
    override fun initImmersionBar() {
        ImmersionBar.with(this).transparentStatusBar()
                .keyboardEnable(isKeyboardEnable).init()
    }
}
