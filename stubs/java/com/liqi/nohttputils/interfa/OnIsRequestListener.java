// Small working replacement for NoHttpUtils' OnIsRequestListener (not served by any registry here): request result.
package com.liqi.nohttputils.interfa;

public interface OnIsRequestListener<T> {

    void onNext(T result);

    void onError(Throwable e);
}
