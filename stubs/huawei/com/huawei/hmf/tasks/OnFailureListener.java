// Stand-in for com.huawei.hmf.tasks.OnFailureListener (Huawei HMS, served by no registry here).
package com.huawei.hmf.tasks;

public interface OnFailureListener {
    void onFailure(Exception e);
}
