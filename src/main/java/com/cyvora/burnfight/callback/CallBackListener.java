/*
 * Answer of a request made through RxNoHttpManager.
 */
package com.cyvora.burnfight.callback;

public interface CallBackListener {
    void onSuccess(Object msg);

    void onFailed(String errMsg);
}
