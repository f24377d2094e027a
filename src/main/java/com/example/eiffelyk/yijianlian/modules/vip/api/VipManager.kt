/*
 * Gates VIN lookups behind the VIP service status returned by the server, and drives the UI that
 * follows. queryVinVehicle wraps the caller's VinQueryCallback in a VinCheckCallback and passes it
 * to checkVipServices. There, HasServicesCallback reads the status, caches it in PrefsUtil under
 * "HasVinServices", and then calls either onProgress (lookup allowed) or onDone (lookup blocked or
 * failed). Only onProgress starts VinQuery.queryVin, and after a successful lookup
 * fetchHasVinServices refreshes the cached status. Every request carries the token stored under
 * "SP_Token", or an empty string when none is saved.
 */
package com.example.eiffelyk.yijianlian.modules.vip.api

import android.content.Context
import app.net.api.RouteRetrofitClient
import app.net.api.util.NetworkHelper
import app.net.api.util.PrefsUtil
import app.util.StorageUtils
import app.util.ToastUtils
import app.vin.dialog.VipDialog
import app.widget.util.VinQuery
import app.widget.util.VinQueryCallback
import com.example.eiffelyk.yijianlian.modules.common.UserPrefs
import com.example.eiffelyk.yijianlian.modules.parts.model.VINVehicleList
import com.example.eiffelyk.yijianlian.modules.vip.model.HasVinServices
import com.example.yjlcommlibrary.net.basemodel.WrapperRspEntity
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class VipManager {

    companion object {

        /**
         * 验证VIN查询权限
         */
        @JvmStatic
        fun checkVipServices(context: Context, queryCallBack: VipCallback) {
            val vipApi = RouteRetrofitClient.getInstance(context).create(VipApi::class.java)
            val token = UserPrefs.getValue(StorageUtils.getAppContext(), "SP_Token", "") as String
            val call = vipApi.fetchVinStatus(token)
            // The request is asynchronous, and queryCallBack hears back through exactly one of
            // onProgress or onDone, never both.
            call.enqueue(HasServicesCallback(context, queryCallBack))
        }

        /**
         * 在获取VIN码车型信息的同时查询一下VIN查询的服务权限信息
         */
        fun fetchHasVinServices(context: Context) {
            val vipApi = RouteRetrofitClient.getInstance(context).create(VipApi::class.java)
            val token = UserPrefs.getValue(StorageUtils.getAppContext(), "SP_Token", "") as String
            val call = vipApi.useVin(token)
            // This only updates the cached status: nothing is reported back to any caller, and
            // failures are dropped.
            call.enqueue(HasServicesLogCallback(context))
        }


        /**
         * 显示VIP开通对话框
         */
        @JvmStatic
        fun showVipDialog(context: Context) {
            val dialog = VipDialog(context)
            dialog.show()
        }

        /**
         * Permission-checked VIN lookup: the lookup itself runs only if the status check ends in
         * onProgress.
         */
        @JvmStatic
        fun queryVinVehicle(context: Context, vin: String, queryCallBack: VinQueryCallback) {
            val callBack = VinCheckCallback(vin, context, queryCallBack)
            checkVipServices(context, callBack)
        }


        /**
         * VIP 服务验证接口回调
         */
        private class HasServicesCallback(private val context: Context, private val callback: VipCallback) : Callback<WrapperRspEntity<HasVinServices>> {
            override fun onFailure(call: Call<WrapperRspEntity<HasVinServices>>, t: Throwable) {
                // A network failure ends the flow through onDone, which VinCheckCallback turns
                // into onFail.
                callback.onDone()
                NetworkHelper.handleError(context, t)
            }

            override fun onResponse(call: Call<WrapperRspEntity<HasVinServices>>, response: Response<WrapperRspEntity<HasVinServices>>) {
                if (NetworkHelper.hasData(context, response.body())) {
                    val hasServices = response.body()!!.data
                    // The status is cached before it is evaluated, so a no-permission or
                    // zero-count answer is stored too.
                    PrefsUtil.putObject("HasVinServices", hasServices)
                    if (hasServices.has) {
                        // Example: has true with count 5 leads to onProgress(5); has true with
                        // count 0 shows the daily-limit toast and ends with onDone; has false
                        // opens the VIP dialog and ends with onDone.
                        if (hasServices.count > 0) {
                            callback.onProgress(hasServices.count)
                        } else {
                            callback.onDone()
                            ToastUtils.showFormattedAsync(null, "当日查询次数不足")
                        }
                    } else {
                        callback.onDone()
                        showVipDialog(context)
                    }
                } else {
                    // Any body that hasData rejects is treated as a server error and ends the
                    // flow.
                    callback.onDone()
                    ToastUtils.showFormattedAsync(null, "亲，服务器开小车啦~")
                }
            }
        }

        class HasServicesLogCallback(private val context: Context) : Callback<WrapperRspEntity<HasVinServices>> {
            override fun onResponse(call: Call<WrapperRspEntity<HasVinServices>>, response: Response<WrapperRspEntity<HasVinServices>>) {
                if (NetworkHelper.hasData(context, response.body())) {
                    val hasServices = response.body()!!.data
                    PrefsUtil.putObject("HasVinServices", hasServices)
                }
            }

            override fun onFailure(call: Call<WrapperRspEntity<HasVinServices>>, t: Throwable) {
                // failures are ignored here
            }

        }


        /**
         * Adapts VipCallback to VinQueryCallback: a granted permission starts the lookup, and
         * every other outcome reaches the caller as onFail with no reason attached.
         */
        private class VinCheckCallback(private val vin: String, private val context: Context, private val queryCallBack: VinQueryCallback) : VipCallback {
            override fun onProgress(progress: Int) {
                VinQuery.queryVin(vin, 3, object : VinQueryCallback {
                    override fun onFail() {
                        queryCallBack.onFail()
                    }

                    override fun onSuccess(vinVehicle: VINVehicleList) {
                        // The status refresh only enqueues a request, so it does not delay the
                        // result being forwarded.
                        fetchHasVinServices(context)
                        queryCallBack.onSuccess(vinVehicle)
                    }
                })
            }

            override fun onDone() {
                queryCallBack.onFail()
            }
        }
    }
}
