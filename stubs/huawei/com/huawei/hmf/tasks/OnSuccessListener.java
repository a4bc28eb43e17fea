// Stand-in for com.huawei.hmf.tasks.OnSuccessListener (Huawei HMS, served by no registry here).
package com.huawei.hmf.tasks;

public interface OnSuccessListener<TResult> {
    void onSuccess(TResult result);
}
