// Stand-in for Huawei HMS IAP's com.huawei.hms.iap.entity classes (served by no registry here): the
// requests and results of the stand-in IapClient.
package com.huawei.hms.iap.entity

import android.app.Activity
import android.content.Intent
import org.json.JSONObject

class ProductInfoReq {
    var priceType = 0
    var productIds: List<String>? = null
}

class ProductInfo(val productId: String)

class ProductInfoResult(val productInfoList: List<ProductInfo>)

class PurchaseIntentReq {
    var productId: String? = null
    var priceType = 0
}

/** A call's status; its resolution is the screen that carries the call on. */
class Status(private val resolution: Intent?) {
    fun hasResolution() = resolution != null

    fun startResolutionForResult(activity: Activity, requestCode: Int) {
        activity.startActivityForResult(resolution, requestCode)
    }
}

class PurchaseIntentResult(val status: Status)

class ConsumeOwnedPurchaseReq {
    var purchaseToken: String? = null
}

class ConsumeOwnedPurchaseResult

class PurchaseResultInfo(val returnCode: Int, val inAppPurchaseData: String)

/** A purchase's JSON data. */
class InAppPurchaseData(inAppPurchaseData: String) {
    val purchaseToken: String = JSONObject(inAppPurchaseData).optString("purchaseToken")
}
