// Stand-in for com.huawei.hms.push.RemoteMessage (Huawei HMS, served by no registry here): a push
// message, its data a JSON text.
package com.huawei.hms.push;

public class RemoteMessage {

    private final String data;

    public RemoteMessage(String data) {
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
