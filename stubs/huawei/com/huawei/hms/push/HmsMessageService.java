// Stand-in for com.huawei.hms.push.HmsMessageService (Huawei HMS, served by no registry here): the
// service HMS Core hands push tokens and messages to. There is no HMS Core here, so only a caller's own
// calls reach it.
package com.huawei.hms.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class HmsMessageService extends Service {

    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage message) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
