/*
 * Runs in-app payments for a game. It places an order with a server, then either opens a web pay
 * page or runs a Google Play Billing purchase, and reports each finished purchase back to the
 * server. All state lives in the companion object: the context and BillingClient that initPay sets
 * once, plus the server order number and tracking code that placeOrder stores and payCallback
 * later reads. initPay must run first, and placeOrder must get a successful reply before
 * payCallback will report anything, because it refuses to send while the order number is empty.
 * Purchases reach handlePurchase from the billing listener or from queryPurchasesAsync. There they
 * are consumed, packed as base64 JSON, signed, RSA-encrypted and posted on a background thread.
 */
package com.taldador.onesdkbranch.payManager

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ConsumeParams
import com.android.billingclient.api.ConsumeResponseListener
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.taldador.onesdkbranch.R
import com.taldador.onesdkbranch.gameJniHelper.oneSDKBranchGameJniHelper
import com.taldador.onesdkbranch.http.oneSDKBranchHttpManager
import com.taldador.onesdkbranch.oneSDKBranch.oneSDKBranch
import com.taldador.onesdkbranch.playerConfig.oneSDKBranchPlayerConfig
import com.taldador.onesdkbranch.utils.oneSDKBranchLogUtils
import com.taldador.onesdkbranch.utils.oneSDKBranchRSAUtils
import com.taldador.onesdkbranch.utils.oneSDKBranchUtils
import com.taldador.onesdkbranch.view.oneSDKBranchBaseActivity
import com.taldador.onesdkbranch.view.openWeb.oneSDKBranchOpenWeb

import java.security.NoSuchAlgorithmException

import org.json.JSONException
import org.json.JSONObject

/**
 * 功能描述: 支付
 */
class oneSDKBranchPayManager {

    /**
     * All fields are shared by every call in the process, and the order thread and billing
     * callbacks write to them as well as callers.
     */
    companion object{
        private val TAG = "oneSDKBranchPayManager"

        /**
         * Sent as googleBuyStr in the pay log. placeOrder resets it to empty before each new
         * order.
         */
        private var buyStr = ""
        /**
         * Server order number from the last placeOrder reply with code "200". It is written on the
         * order thread, and payCallback stops with a toast while it is empty.
         */
        private var oneSDKOrder = ""
        /**
         * The adPayId of the latest placeOrder call, handed to sendSDKTrack when a purchase is
         * reported.
         */
        private var adjustCode = ""

        /**
         * A non-null value doubles as the "initialized" flag checked by every entry point. pay()
         * also casts it to Activity, so it must be an Activity for the Billing path.
         */
        private var mContext:Context? = null

        private var billingClient: BillingClient? = null

        /**
         * Only an OK result with a non-null list is processed, one purchase at a time. A user
         * cancel and every other response code are dropped without a message.
         */
        private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, list ->
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK
                && list != null) {
                for (purchase in list) {
                    oneSDKBranchLogUtils.d(TAG, "purchasesUpdatedListener getPurchaseToken: ${purchase.purchaseToken}")
                    oneSDKBranchLogUtils.d(TAG, "purchasesUpdatedListener getSignature: ${purchase.signature}")
                    handlePurchase(purchase)
                }
            } else if (billingResult.responseCode == BillingClient.BillingResponseCode.USER_CANCELED) {
            } else {
            }
        }

        /**
         * The first call wins: later calls return at once, even with a different context. The
         * client is built with this listener and pending purchases enabled. The setup result and a
         * disconnect are both ignored, so isReady is the only readiness signal the other methods
         * have.
         */
        fun initPay(context: Context) {

            if (mContext != null) {
                return
            }

            mContext = context

            billingClient = BillingClient.newBuilder(mContext!!)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build()
            billingClient!!.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode ==  BillingClient.BillingResponseCode.OK) {
                    }
                }
                override fun onBillingServiceDisconnected() {
                }
            })

        }

        /**
         * Re-delivers in-app purchases the account still owns, such as ones whose consume failed
         * earlier, through the same handlePurchase path. It returns silently before initPay, and
         * shows a toast if the client is not connected yet.
         */
        fun queryPurchasesAsync() {

            if (null == billingClient) {
                return
            }

            if (!billingClient!!.isReady) {
                oneSDKBranchLogUtils.d(TAG, "BillingClient is not ready")
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(
                    mContext!!, R.string.billingClientNoReady))
                return
            }

            billingClient!!.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder()
                    .setProductType(BillingClient.ProductType.INAPP)
                    .build()
            ) { billingResult, purchases ->

                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    // An empty list or a non-OK result leaves nothing to do, and no message is
                    // shown.
                    if (purchases.size > 0) {
                        for (purchase in purchases) {
                            handlePurchase(purchase)
                        }
                    }
                }

            }
        }

        /**
         * Consumes the purchase by its token, which lets the same product be bought again. Only
         * when the consume call answers OK is the purchase reported to the server. On any other
         * answer nothing is reported here; the purchase stays owned and can come back through
         * queryPurchasesAsync.
         */
        private fun handlePurchase(purchase: Purchase) {

            val consumeParams =
                ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.purchaseToken)
                    .build()

            val listener = ConsumeResponseListener { billingResult, purchaseToken ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    oneSDKBranchLogUtils.d(TAG, "handlePurchase getPurchaseToken: ${purchase.purchaseToken}")
                    oneSDKBranchLogUtils.d(TAG, "handlePurchase getSignature: ${purchase.signature}")
                    acknowledgePurchase(purchase)
                }

            }

            // Without a client the purchase is neither consumed nor reported.
            if (null != billingClient) {
                billingClient!!.consumeAsync(consumeParams, listener)
            }

        }

        /**
         * Builds the pay log from the Billing purchase fields plus buyStr, then base64-encodes the
         * JSON text and passes that string to payCallback. No server call happens in this method
         * itself.
         */
        private fun acknowledgePurchase(purchase: Purchase) {
            val googleToken = purchase.purchaseToken
            val googlePayload = purchase.developerPayload
            val googleOrderId = purchase.orderId
            val googleOriginalJson = purchase.originalJson
            val googlePackageName = purchase.packageName

            val jsonBodyPay = JSONObject()
            jsonBodyPay.put("googleToken", googleToken)
            jsonBodyPay.put("googlePayload", googlePayload)
            jsonBodyPay.put("googleOrderId", googleOrderId)
            jsonBodyPay.put("googleOriginalJson", googleOriginalJson)
            jsonBodyPay.put("googlePackageName", googlePackageName)
            jsonBodyPay.put("googleBuyStr", buyStr)

            payCallback(oneSDKBranchUtils.base64Encode(jsonBodyPay.toString()))
        }

        /**
         * Guards run in this order: context, network, callback URL, order number. Each failure
         * after the first shows its own toast and returns before tracking or sending. Once all
         * four pass, the tracking call runs, the body is signed and encrypted, and the POST is
         * sent.
         */
        @Throws(NoSuchAlgorithmException::class, JSONException::class)
        private fun payCallback(payLog:String) {

            if (null == mContext) {
                return
            }

            if (!oneSDKBranchUtils.isConnectNetwork(mContext!!)) {
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(
                    mContext!!, R.string.nonetwork))
                return
            }

            if (oneSDKBranchPlayerConfig.getInstance().payCallbackFuncName.isEmpty()) {
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(
                    mContext!!, R.string.interfaceNameFailed))
                return
            }

            // A purchase that arrives before any placeOrder reply, or after placeOrder has reset
            // the number, stops here. The consumed purchase is then not reported by this path.
            if (oneSDKOrder.isEmpty()) {
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(
                    mContext!!, R.string.googlepayorderfailed))
                return
            }

            //sdk订单同步计费
            oneSDKBranch.sendSDKTrack(adjustCode)

            // The signature is computed over only the seven fields put before sortAndSHA256 is
            // called. SIGN and version are added afterwards, so version is not covered by the
            // digest.
            val jsonBody = JSONObject()
            jsonBody.put("APPID", oneSDKBranchPlayerConfig.getInstance().appId)
            jsonBody.put("CHANNEL_ID", oneSDKBranchPlayerConfig.getInstance().channelId)
            jsonBody.put("PLATFORM_ID", oneSDKBranchPlayerConfig.getInstance().platformId)
            jsonBody.put("user_id", oneSDKBranchPlayerConfig.getInstance().uid)
            // Here order_sign is the fixed string "android", whereas placeOrder puts the game's
            // own order id in the same key.
            jsonBody.put("order_sign", "android")
            jsonBody.put("sdk_order_id", oneSDKOrder)
            jsonBody.put("pay_log", payLog)//Base64

            /**
            "APPID":"",//游戏appid
            "CHANNEL_ID":"",//渠道id CHANNEL_ID
            "PLATFORM_ID":"",//平台id PLATFORM_ID
            "user_id":"",//平台用户id
            "order_sign":"",
            "pay_log":"", //google支付日志数据,base64编码
            "sdk_order_id":"",//sdk订单号
            */

            val newSign = oneSDKBranchUtils.sortAndSHA256(jsonBody)
            oneSDKBranchLogUtils.d(TAG, "payCallback newSign is $newSign")
            jsonBody.put("SIGN", newSign)
            jsonBody.put("version", oneSDKBranchPlayerConfig.getInstance().version)

            // The outgoing object holds a single "data" key: the RSA-encrypted text of the signed
            // body.
            val json = JSONObject()
            json.put("data", oneSDKBranchRSAUtils.encryptByPublicKey(
                mContext!!, jsonBody.toString()))

            // The POST and its reply handling run on a new thread, so showToastShort and sendPay
            // are called from that thread, not from the caller's.
            Thread {

                val url = oneSDKBranchPlayerConfig.getInstance().payCallbackFuncName
                oneSDKBranchLogUtils.d(TAG, "payCallback url is $url")
                val result = oneSDKBranchHttpManager.post(url, json)
                oneSDKBranchLogUtils.d(TAG, "payCallback result is $result")
                // An empty reply counts as failure. Any other reply is forwarded to the game
                // through sendPay as the raw string, without being parsed here.
                if (result.isEmpty()) {
                    oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(
                        mContext!!, R.string.payFailed))
                    return@Thread
                }

                if (result.isEmpty()) {
                    return@Thread
                }

                oneSDKBranchGameJniHelper.sendPay(result)

            }.start()

        }

        /**
         * Logs every argument, checks context, network and the order URL, then builds a signed,
         * encrypted order request and posts it on a new thread. On a "200" reply it stores the
         * order number and starts payment by package type. The rmb and doller amounts are sent as
         * given; nothing here converts between them.
         */
        fun placeOrder(payCode: String,
                       oid: String,
                       adPayId: String,
                       playerId: String,
                       playerName: String,
                       playerLevel: String,
                       playerVipLevel: String,
                       serverId: String,
                       serverName: String,
                       rmb: Double,
                       doller: Double,
                       orderNumber: Int) {

            oneSDKBranchLogUtils.e(TAG, "placeOrder is called")
            oneSDKBranchLogUtils.e(TAG, "payCode is $payCode")
            oneSDKBranchLogUtils.e(TAG, "oid is $oid")
            oneSDKBranchLogUtils.e(TAG, "adPayId is $adPayId")
            oneSDKBranchLogUtils.e(TAG, "playerId is $playerId")
            oneSDKBranchLogUtils.e(TAG, "playerName is $playerName")
            oneSDKBranchLogUtils.e(TAG, "playerLevel is $playerLevel")
            oneSDKBranchLogUtils.e(TAG, "playerVipLevel is $playerVipLevel")
            oneSDKBranchLogUtils.e(TAG, "serverId is $serverId")
            oneSDKBranchLogUtils.e(TAG, "serverName is $serverName")
            oneSDKBranchLogUtils.e(TAG, "rmb is $rmb")
            oneSDKBranchLogUtils.e(TAG, "doller is $doller")
            oneSDKBranchLogUtils.e(TAG, "orderNumber is $orderNumber")

            // Before initPay, placeOrder returns without any message.
            if (null == mContext) {
                return
            }

            if (!oneSDKBranchUtils.isConnectNetwork(mContext!!)) {
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(
                    mContext!!, R.string.nonetwork))
                return
            }

            // If the order URL is missing, doSDKInterfaceInfo is called after the toast, before
            // returning.
            if (oneSDKBranchPlayerConfig.getInstance().pOrderFuncName.isEmpty()) {
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(
                    mContext!!, R.string.interfaceNameFailed))
                oneSDKBranchBaseActivity.doSDKInterfaceInfo()
                return
            }

            // base64后的game_log
            val jsonBodyLog = JSONObject()
            // Player details become game_log. The object is serialized to text first, and that
            // text is then base64-encoded into the order body.
            jsonBodyLog.put("uid", playerId)
            jsonBodyLog.put("nickname", playerName)
            jsonBodyLog.put("player_level", playerLevel)
            jsonBodyLog.put("player_vip_level", playerVipLevel)
            jsonBodyLog.put("server_id", serverId)
            jsonBodyLog.put("server_name", serverName)

            // The state is cleared before the request so a stale order number can't be paired with
            // a new purchase. Until the new reply arrives, payCallback sees an empty number and
            // rejects.
            buyStr = ""
            oneSDKOrder = ""
            // Stored right away, so the tracking code belongs to this call even if the order later
            // fails.
            adjustCode = adPayId

            val gameData = jsonBodyLog.toString()
            //json添加别的参数
            val jsonBody = JSONObject()
            jsonBody.put("APPID", oneSDKBranchPlayerConfig.getInstance().appId)
            jsonBody.put("CHANNEL_ID", oneSDKBranchPlayerConfig.getInstance().channelId)
            jsonBody.put("PLATFORM_ID", oneSDKBranchPlayerConfig.getInstance().platformId)
            jsonBody.put("user_id", oneSDKBranchPlayerConfig.getInstance().uid)
            jsonBody.put("order_sign", oid)
            jsonBody.put("game_log",  oneSDKBranchUtils.base64Encode(gameData))
            jsonBody.put("type", oneSDKBranchPlayerConfig.getInstance().loginType)
            // "apk" packages send order_type "3". Every other value, "aab" included, sends "1".
            jsonBody.put("order_type",
                if (oneSDKBranchPlayerConfig.getInstance().packageType == "apk") "3" else "1")
            // payCode is base64-encoded only here. pay() and openH5PayInGame use the raw payCode.
            jsonBody.put("product_id", oneSDKBranchUtils.base64Encode(payCode))
            // Amounts use Double.toString, so 6.0 is sent as "6.0", 0.99 as "0.99", and a very
            // small value like 0.0001 as "1.0E-4".
            jsonBody.put("rmb", rmb.toString())
            jsonBody.put("doller", doller.toString())
            // Quantity is sent as decimal text, for example 2 becomes "2".
            jsonBody.put("number", orderNumber.toString())

            /**
             "APPID":"",//游戏appid
             "CHANNEL_ID":"",//渠道id CHANNEL_ID
             "PLATFORM_ID":"",//平台id PLATFORM_ID
             "user_id":"",//平台用户id
             "order_sign":"",//游戏订单号
             "game_log":"", //base64后游戏数据
             "type":"",//登入账户类型
             "order_type":"1"//下单类型
             "product_id":"product_id",//商品ID。需要base64编码 ALL
             "rmb":"",//充值金额，传入人民币 ALL
             "doller":"",//充值金额，传入美元 ALL
             "number":"",//商品数量 ALL
             */

            val newSign = oneSDKBranchUtils.sortAndSHA256(jsonBody)
            oneSDKBranchLogUtils.d(TAG, "placeOrder newSign is $newSign")
            // As in payCallback, SIGN and version are added after the digest and are not part of
            // it.
            jsonBody.put("SIGN", newSign)
            jsonBody.put("version", oneSDKBranchPlayerConfig.getInstance().version)

            val json = JSONObject()
            json.put("data", oneSDKBranchRSAUtils.encryptByPublicKey(
                mContext!!, jsonBody.toString()))
            oneSDKBranchLogUtils.e(TAG, "json is $json")

            // The reply is handled on this thread, so oneSDKOrder is written here and the
            // follow-up payment step is started from here too.
            Thread {

                val url = oneSDKBranchPlayerConfig.getInstance().pOrderFuncName
                oneSDKBranchLogUtils.d(TAG, "placeOrder url is $url")
                val result = oneSDKBranchHttpManager.post(url, json)
                oneSDKBranchLogUtils.d(TAG, "placeOrder result is $result")
                // An empty reply means no order. The toast is the only outcome, and oneSDKOrder
                // stays empty.
                if (result.isEmpty()) {
                    oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(
                        mContext!!, R.string.orderFailed))
                    return@Thread
                }

                //{"code":"","order_number":"","msg":""}
                // A reply that is not JSON, or lacks a key read below, fails like an empty one.
                try {
                    val resultJson = JSONObject(result)
                    val codeResult = resultJson.getString("code")
                    // With org.json, getString converts a numeric code to text, so both 200 and
                    // "200" in the reply match here.
                    if (codeResult == "200") {
                        oneSDKBranchLogUtils.d(TAG, "payCode is $payCode")
                        // The order number is saved before payment starts, so payCallback can
                        // attach it once the purchase completes.
                        oneSDKOrder = resultJson.getString("order_number")
                        // "apk" opens the web pay page and "aab" runs Google Play Billing. Any
                        // other packageType keeps the order number but starts no payment.
                        if (oneSDKBranchPlayerConfig.getInstance().packageType == "apk") {
                            openH5PayInGame(payCode, playerId, serverId, oneSDKOrder)
                        } else if (oneSDKBranchPlayerConfig.getInstance().packageType == "aab") {
                            pay(payCode)
                        }
                    } else {
                        // If code is not "200", the server's msg is shown as is. A reply missing
                        // msg throws and gets the generic order-failed toast instead.
                        val msgResult = resultJson.getString("msg")
                        oneSDKBranchGameJniHelper.showToastShort(msgResult)
                    }
                } catch (e: JSONException) {
                    oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(
                        mContext!!, R.string.orderFailed))
                }

            }.start()

        }

        /**
         * Opens the web pay page for the current SDK user in oneSDKBranchOpenWeb. It runs the same
         * context, network and address guards as the other entry points.
         */
        internal fun openH5PayInSuspension() {

            if (null == mContext) {
                return
            }

            if (!oneSDKBranchUtils.isConnectNetwork(mContext!!)) {
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(
                    mContext!!, R.string.nonetwork))
                return
            }

            if (oneSDKBranchPlayerConfig.getInstance().suspensionPayAddress.isEmpty()) {
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(
                    mContext!!, R.string.interfaceNameFailed))
                oneSDKBranchBaseActivity.doSDKInterfaceInfo()
                return
            }

            // "sdkuid=" is appended directly to the configured address with no separator added, so
            // the address has to end ready for a query parameter. For example, uid 42 makes the
            // URL the address followed by "sdkuid=42".
            val url = oneSDKBranchPlayerConfig.getInstance().suspensionPayAddress
                            .plus("sdkuid=")
                            .plus(oneSDKBranchPlayerConfig.getInstance().uid)

            oneSDKBranchLogUtils.d(TAG, "openH5PayInSuspension url is $url")

            val intent = Intent(mContext, oneSDKBranchOpenWeb::class.java)
            val bundle = Bundle()
            bundle.putString("urlPath", url)
            intent.putExtras(bundle)
            mContext!!.startActivity(intent)

        }

        /**
         * Looks up one in-app product by payCode and starts the Billing purchase screen for it.
         * The purchase outcome arrives later through purchasesUpdatedListener, not through this
         * method.
         */
        private fun pay(payCode: String) {

            if (null == mContext) {
                return
            }

            val productListParams = QueryProductDetailsParams.newBuilder()

            val productList: MutableList<QueryProductDetailsParams.Product> = ArrayList()
            val product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(payCode)
                .setProductType(BillingClient.ProductType.INAPP)
                .build()

            productList.add(product)

            val params = productListParams.setProductList(productList).build()

            // Checked only after the parameters are built. Without a client, nothing is queried
            // and no message is shown.
            if (null == billingClient) {
                return
            }

            billingClient!!.queryProductDetailsAsync(params
            ) { billingResult, productDetailsList ->
                if (productDetailsList.size > 0) {
                    val productDetails = productDetailsList[0]

                    val productDetailsParamsList: MutableList<BillingFlowParams.ProductDetailsParams> = ArrayList()
                    val productDetailsParams =
                        BillingFlowParams.ProductDetailsParams
                            .newBuilder()
                            .setProductDetails(productDetails)
                            .build()

                    productDetailsParamsList.add(productDetailsParams)

                    // The flow is launched with mContext cast to Activity, so initPay must have
                    // received an Activity for this branch to run.
                    val billingFlowParams = BillingFlowParams
                        .newBuilder()
                        .setProductDetailsParamsList(productDetailsParamsList)
                        .build()

                    // Launch the billing flow
                    billingClient!!.launchBillingFlow(mContext as Activity, billingFlowParams)

                } else {

                    oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(
                        mContext!!, R.string.productIDInvalid))

                }
            }
        }

        /**
         * Called from the order thread for "apk" packages, and also public. An empty payCode sends
         * the user to the general suspension page instead of a product page.
         */
        fun openH5PayInGame(payCode: String, playerId: String, serverId: String, txtOrderID:String) {

            if (null == mContext) {
                return
            }

            if (!oneSDKBranchUtils.isConnectNetwork(mContext!!)) {
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(
                    mContext!!, R.string.nonetwork))
                return
            }

            // gamePayAddress is required even when payCode is empty and the suspension page will
            // be used. That path then also checks its own address.
            if (oneSDKBranchPlayerConfig.getInstance().gamePayAddress.isEmpty()) {
                oneSDKBranchGameJniHelper.showToastShort(oneSDKBranchUtils.getValueFromXML(
                    mContext!!, R.string.interfaceNameFailed))
                oneSDKBranchBaseActivity.doSDKInterfaceInfo()
                return
            }

            if (payCode.isEmpty()) {
                openH5PayInSuspension()
            } else {
                // Values are appended as-is. For example, playerId "p1", serverId "s2", payCode
                // "gold" and order "o3" give the address followed by
                // "txtGameAccount=p1&txtServerID=s2&product_id=gold&txtOrderID=o3".
                val url = oneSDKBranchPlayerConfig.getInstance().gamePayAddress
                    .plus("txtGameAccount=")
                    .plus(playerId)
                    .plus("&")
                    .plus("txtServerID=")
                    .plus(serverId)
                    .plus("&")
                    .plus("product_id=")
                    .plus(payCode)
                    .plus("&")
                    .plus("txtOrderID=")
                    .plus(txtOrderID)

                oneSDKBranchLogUtils.d(TAG, "openH5PayInGame url is $url")

                val intent = Intent(mContext, oneSDKBranchOpenWeb::class.java)
                val bundle = Bundle()
                bundle.putString("urlPath", url)
                // Besides the URL, the server order number goes to the web activity as the "oid"
                // extra.
                bundle.putString("oid", txtOrderID)
                intent.putExtras(bundle)
                mContext!!.startActivity(intent)

            }

        }

    }

}
