// Stand-in for Huawei HMS IAP's com.huawei.hms.iap.Iap, IapClient and IapApiException (served by no
// registry here). There is no AppGallery here: the products asked for are offered as asked, the
// purchase opens an ACTION_PURCHASE intent that nothing here answers, and the purchase result is read
// from the answer's extras, unpaid unless the answer (a test's own) says otherwise.
package com.huawei.hms.iap

import android.content.Context
import android.content.Intent
import com.huawei.hmf.tasks.Task
import com.huawei.hms.common.ApiException
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseReq
import com.huawei.hms.iap.entity.ConsumeOwnedPurchaseResult
import com.huawei.hms.iap.entity.ProductInfo
import com.huawei.hms.iap.entity.ProductInfoReq
import com.huawei.hms.iap.entity.ProductInfoResult
import com.huawei.hms.iap.entity.PurchaseIntentReq
import com.huawei.hms.iap.entity.PurchaseIntentResult
import com.huawei.hms.iap.entity.PurchaseResultInfo
import com.huawei.hms.iap.entity.Status

object Iap {
    @JvmStatic
    fun getIapClient(context: Context) = IapClient()
}

class IapClient {
    object PriceType {
        const val IN_APP_CONSUMABLE = 0
    }

    fun obtainProductInfo(req: ProductInfoReq) =
        Task(ProductInfoResult(req.productIds.orEmpty().map { ProductInfo(it) }), null)

    fun createPurchaseIntent(req: PurchaseIntentReq) = Task(PurchaseIntentResult(Status(
        Intent(ACTION_PURCHASE).putExtra(EXTRA_PRODUCT_ID, req.productId).putExtra(EXTRA_PRICE_TYPE, req.priceType))), null)

    fun consumeOwnedPurchase(req: ConsumeOwnedPurchaseReq) = Task(ConsumeOwnedPurchaseResult(), null)

    /** Reads EXTRA_RETURN_CODE (0 paid, 60000 cancelled, -1 unpaid when missing) and EXTRA_IN_APP_PURCHASE_DATA. */
    fun parsePurchaseResultInfoFromIntent(data: Intent) = PurchaseResultInfo(
        data.getIntExtra(EXTRA_RETURN_CODE, -1), data.getStringExtra(EXTRA_IN_APP_PURCHASE_DATA).orEmpty())

    companion object {
        const val ACTION_PURCHASE = "com.huawei.hms.iap.PURCHASE"
        const val EXTRA_PRODUCT_ID = "productId"
        const val EXTRA_PRICE_TYPE = "priceType"
        const val EXTRA_RETURN_CODE = "returnCode"
        const val EXTRA_IN_APP_PURCHASE_DATA = "inAppPurchaseData"
    }
}

class IapApiException(statusCode: Int, message: String) : ApiException(statusCode, message)
