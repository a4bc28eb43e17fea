// Stand-in for com.huawei.hms.aaid.HmsInstanceId (Huawei HMS, served by no registry here): push tokens
// come from HMS Core, which is not here, so asking for one fails.
package com.huawei.hms.aaid;

import android.content.Context;

import com.huawei.hms.api.ConnectionResult;
import com.huawei.hms.common.ApiException;

public class HmsInstanceId {

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId();
    }

    public String getToken(String appId, String scope) throws ApiException {
        throw new ApiException(ConnectionResult.SERVICE_MISSING, "HMS Core is not available");
    }
}
