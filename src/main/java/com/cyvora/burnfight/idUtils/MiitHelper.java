/*
 * Asks the MSA device-id SDK for the device's ids and hands its answer to an AppIdsUpdater: whether
 * ids are supported with the OAID, and the same as one line of text.
 */
package com.cyvora.burnfight.idUtils;

import android.content.Context;
import android.util.Log;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class MiitHelper implements IIdentifierListener {
    private static final String TAG = MiitHelper.class.getSimpleName();
    private AppIdsUpdater _listener;

    public MiitHelper(AppIdsUpdater callback) {
        _listener = callback;
    }

    public void getDeviceIds(Context cxt) {
        int nres = MdidSdkHelper.InitSdk(cxt, true, this);
        Log.d(TAG, "InitSdk: " + nres);
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {
        String oaid = _supplier == null ? "" : _supplier.getOAID();
        if (_listener != null) {
            _listener.onIdsAvaliad(isSupport, oaid);
            _listener.OnIdsAvalid("support: " + isSupport + " OAID: " + oaid);
        }
    }

    public interface AppIdsUpdater {
        void onIdsAvaliad(boolean isSupport, String oaid);

        void OnIdsAvalid(String ids);
    }
}
