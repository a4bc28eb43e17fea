// Stand-in for com.huawei.hms.common.ResolvableApiException (Huawei HMS, served by no registry here):
// a failed call that the user can mend in the screen its resolution intent opens.
package com.huawei.hms.common;

import android.app.Activity;
import android.content.Intent;

public class ResolvableApiException extends ApiException {

    private final Intent resolution;

    public ResolvableApiException(int statusCode, String message, Intent resolution) {
        super(statusCode, message);
        this.resolution = resolution;
    }

    public void startResolutionForResult(Activity activity, int requestCode) {
        activity.startActivityForResult(resolution, requestCode);
    }
}
